/*
 * Turns a list of ShowPageModel rows into the cells of a show page, using each row's layoutId both
 * as the view type and as the layout to inflate. Title, header, description and ad cells are
 * filled directly in onBindViewHolder. VOD cells are filled by an EpisodeRunnable posted on the
 * show page fragment's view 100 ms after the bind. The activity is held weakly, and every bind,
 * runnable and click looks it up again and stops when it is gone. The constructor requests a
 * sponsor ad and a banner ad asynchronously, stores each in a field when it arrives and notifies
 * the affected row, so the next bind of that row attaches the ad.
 */
package com.prilano.citytv.phone.ui.show

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.util.Log
import com.google.android.gms.ads.AdListener
import com.prilano.citytv.phone.Application
import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.R
import com.prilano.citytv.phone.model.ImageModel
import com.prilano.citytv.phone.model.ShowModel
import com.prilano.citytv.phone.model.UserFavShows
import com.prilano.citytv.phone.model.VideoCmsJava
import com.prilano.citytv.phone.model.VideoModelJava
import com.prilano.citytv.phone.ui.allshows.AllShowsFragment
import com.prilano.citytv.phone.ui.auth.AuthenticationManager
import com.prilano.citytv.phone.ui.auth.AuthenticationState
import com.prilano.citytv.phone.ui.font.NovaLightTextView
import com.prilano.citytv.phone.ui.font.NovaSemiBoldTextView
import com.prilano.citytv.phone.ui.font.NovaTextView
import com.prilano.citytv.phone.ui.viewmodel.ViewModelData
import com.prilano.citytv.phone.util.extensions.fetchAiredDate
import com.prilano.citytv.phone.util.extensions.getOnlineEndDate
import com.prilano.library.ad.AdsManager
import com.prilano.library.ad.adsmanager.Ad
import com.prilano.library.ad.dfp.MoatProperties
import com.prilano.library.util.Activities
import com.prilano.library.util.Devices
import com.prilano.library.util.Fragments
import com.prilano.library.util.Intents
import com.prilano.library.util.Logs

import io.reactivex.observers.DisposableSingleObserver

import java.lang.ref.WeakReference
import java.util.Locale

import java9.util.function.Consumer

import org.threeten.bp.Clock

/**
 * A simple `RecyclerView` adapter for loading most of the content in the Show Page
 */
class ShowPageAdapter(activityContext: Context,
                      dataSet: List<ShowPageModel>?) :
    RecyclerView.Adapter<ShowPageAdapter.ViewHolder>() {
    // Member Variables
    val activityWeakReference: WeakReference<ApplicationActivity>
    /**
     * Holds the most recently posted EpisodeRunnable; each VOD bind overwrites it, so with several
     * VOD rows only the last one posted stays reachable from outside.
     */
    var episodeRunnable: Runnable? = null
        private set
    /**
     * Fixed at construction and never replaced, which is what keeps position-based item ids
     * stable; a null data set becomes an empty list.
     */
    private val showList: List<ShowPageModel>
    /**
     * Null until the "showSponsor" request returns an ad that is not empty; only title-cell binds
     * read it.
     */
    private var sponsorAd: Ad? = null
    /**
     * Null until the "show" request returns an ad that is not empty; only ad_container binds read
     * it.
     */
    private var bannerAd: Ad? = null
    /**
     * Clock of the user's preferred city, read once at construction; used only to turn an
     * episode's online end date into expiry text.
     */
    private val userClock: Clock?

    override fun onViewRecycled(holder: ViewHolder) {
        // Cancels pending Glide loads into this holder's images, so a load that finishes late does
        // not land in a holder already reused for another row.
        if (holder.image != null) {
            Glide.with(holder.itemView.context).clear(holder.image)
        }
        if (holder.titleLogo != null) {
            Glide.with(holder.itemView.context).clear(holder.titleLogo)
        }
    }

    /**
     * Returning the layout resource id lets onCreateViewHolder inflate it directly, and rows with
     * the same layout share recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        return showList[position].layoutId
    }

    /**
     * Private helper method for looking up an image URL in the JSON image descriptors
     *
     * @param imageModelList descriptors of the show images
     * @param type           type of the image
     * @return the URL of the image of that type, or null if there is none
     */
    private fun getUrl(imageModelList: List<ImageModel>, type: String): String? {
        // Yields null both when no descriptor has that type and when the matching descriptor has
        // no URL.
        return ImageModel.getElement(imageModelList, type)?.url
    }

    /**
     * Ids stay stable under setHasStableIds(true) only because showList never changes after
     * construction.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShowPageAdapter.ViewHolder {
        // A bare View is the fallback for an unknown view type, so the holder still builds but all
        // of its view lookups come back null.
        var view = View(viewGroup.context)
        when (viewType) {
            R.layout.showpage_vod_cell -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.showpage_vod_cell, viewGroup, false)
            }
            R.layout.showpage_header_cell -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.showpage_header_cell, viewGroup, false)
            }
            R.layout.showpage_title_cell -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.showpage_title_cell, viewGroup, false)
            }
            R.layout.showpage_grey_text_cell -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.showpage_grey_text_cell, viewGroup, false)
            }
            R.layout.ad_container -> {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.ad_container, viewGroup, false)
            }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // When the activity is gone or invalid, the holder keeps whatever content it showed
        // before.
        val activity = activityWeakReference.get()
        if (!Activities.isValid(activity)) {
            return
        }
        val model = showList[position]
        when (model.layoutId) {
            R.layout.showpage_title_cell -> {
                if (viewHolder.title != null) {
                    viewHolder.title.text = model.show?.name?.toUpperCase(Locale.ROOT)
                }
                // The text title starts hidden and becomes visible below only when the show has no
                // logo URL for the current screen class.
                viewHolder.title?.visibility = View.GONE
                val show = model.show
                if (show != null) {
                    val imageModels = show.imageList
                    // Use the appropriate ShowPage logo
                    if (!Devices.isTabletScreen(activity!!)) {
                        if (getUrl(imageModels, "phone_logo") != null) {
                            Glide.with(activity)
                                    .load(getUrl(imageModels, "phone_logo"))
                                    .apply(Application.newGlideRequestOptions())
                                    .into(viewHolder.titleLogo!!)
                        } else {
                            viewHolder.title?.visibility = View.VISIBLE
                        }
                    } else {
                        if (getUrl(imageModels, "tablet_logo") != null) {
                            Glide.with(activity)
                                    .load(getUrl(imageModels, "tablet_logo"))
                                    .apply(Application.newGlideRequestOptions())
                                    .into(viewHolder.titleLogo!!)
                        } else {
                            viewHolder.title?.visibility = View.VISIBLE
                        }
                    }
                }
                activity!!.getSharedPreferences("com.prilano.citytv.phone",
                        Context.MODE_PRIVATE).getString("CURRENT_CITY", "")
                // Called with false, UserFavShows.favourite only reads the state; a result of 1
                // selects the filled favourite icon.
                if (show != null && UserFavShows.favourite(activity, show.show_id, false) == 1) {
                    viewHolder.favourite?.setImageResource(R.drawable.icon_favourite_showpage)
                } else {
                    viewHolder.favourite?.setImageResource(R.drawable.icon_favourite_unfilled)
                }
                // Called with true, favourite returns the new state. A result of 1 stores the add
                // time, title and "mobile_show_art" URL under keys suffixed with the show id; any
                // other result removes the entry for that id. With no show, isFav stays 0, so the
                // unfilled branch runs.
                viewHolder.favourite?.setOnClickListener {
                    var isFav = 0
                    if (show != null) {
                        isFav = UserFavShows.favourite(activity, show.show_id, true)
                        activity.favourite(show.show_id, true)
                    }
                    val showId = show?.show_id
                    if (isFav == 1) {
                        viewHolder.favourite!!.setImageResource(R.drawable.icon_favourite_showpage)
                        // Save the Show ID and the time it was added
                        UserFavShows.set(activity, "timestamp_" + showId,
                                System.currentTimeMillis().toString())
                        // Save the Program Title and image
                        UserFavShows.set(activity, "title_" + showId, show?.name)
                        UserFavShows.set(activity, "image_" + showId, ShowModel.getImageUrl(show?.imageList, "mobile_show_art"))
                    } else {
                        viewHolder.favourite!!.setImageResource(R.drawable.icon_favourite_unfilled)
                        UserFavShows.remove(activity, showId.toString())
                    }
                    // If the all-shows fragment is in the manager, its list is redrawn so its
                    // favourite marks match the change made here.
                    val allShowsFragment = activity.supportFragmentManager.findFragmentByTag(AllShowsFragment.NAME) as AllShowsFragment?
                    if (allShowsFragment != null) {
                        allShowsFragment.recyclerViewAdapter?.notifyDataSetChanged()
                    }
                }
                // Handle the Share Button
                viewHolder.share?.setOnClickListener(object : View.OnClickListener {
                    /**
                     * Adds a handler for capturing the share button click to use with the
                     * built-in Android content sharing functionality
                     */
                    override fun onClick(v: View) {
                        // The subject and body come from string templates filled with the show
                        // name. The body also gets the row's vm permalink on a new line, and vm
                        // must be non-null. No activity is started if socialChooser returns null.
                        val context = v.context
                        val subject = String.format(
                                context.getString(R.string.share_subject_line),
                                model.show?.name)
                        val body = String.format(context.getString(R.string.share_body),
                                model.show?.name) +
                                "\n" + model.vm!!.permalink
                        val chooserIntent = Intents.socialChooser(
                                context, context.getString(R.string.share), subject, body)
                        if (chooserIntent != null) {
                            activity.startActivity(chooserIntent)
                        }
                    }
                })
                // Determine the correct icon to use for the Notify Button
                if (getNotify(show?.show_id)) {
                    viewHolder.notify?.setImageResource(R.drawable.icon_notify_pressed)
                } else {
                    viewHolder.notify?.setImageResource(R.drawable.icon_notify)
                }
                // Adds a click handler for the Notify button
                viewHolder.notify?.setOnClickListener {
                    if (show != null) {
                        activity.onNotifyClick(show.show_id, viewHolder.notify)
                    }
                }
                val seasonText: String
                // A season value of -1 gives "EXTRA CLIPS", 0 gives the show's latest season and
                // anything else is used as is. For example, 3 gives "SEASON 3".
                seasonText = if (model.season == -1) {
                    "EXTRA CLIPS"
                } else if (model.season == 0) {
                    "SEASON " + show?.latestSeason
                } else {
                    "SEASON " + model.season
                }
                viewHolder.seasons?.text = seasonText
                // Initialize the loop variable for clip count
                var clipCount = 1
                // Create the clips list
                val allClipList = java.util.ArrayList<VideoModelJava>()
                // Iterate through the clip list
                for (videoModel in ViewModelData.listofclip) {
                    val videoShowId = videoModel.show_id
                    if (show != null && videoShowId == show.show_id) {
                        videoModel.position = clipCount++
                        allClipList.add(videoModel)
                    }
                }
                // INVISIBLE keeps the label's space in the layout while hiding it. This branch
                // runs only for a known show that has neither seasons nor clips.
                if (show != null && show.seasons.isEmpty() && allClipList.isEmpty()) {
                    viewHolder.seasons?.visibility = View.INVISIBLE
                    viewHolder.seasonsArrow?.visibility = View.GONE
                } else {
                    viewHolder.seasons?.visibility = View.VISIBLE
                    viewHolder.seasonsArrow?.visibility = View.VISIBLE
                    val seasonCount = show?.seasons?.size ?: 0
                    // Since && binds tighter than ||, the selector opens with two or more seasons,
                    // or with one season and no clips. For example, one season plus clips leaves
                    // the label shown but hides the arrow and adds no click handler.
                    if (seasonCount >= 1 && allClipList.isEmpty() ||
                            seasonCount >= 2) {
                        viewHolder.seasons?.setOnClickListener { showSeasonSelector() }
                        viewHolder.seasonsArrow?.setOnClickListener { showSeasonSelector() }
                    } else {
                        viewHolder.seasonsArrow?.visibility = View.GONE
                    }
                }
                // The local copy lets the captured ad be used in the lambda without a null check.
                // The isLoaded check means later binds do not start another load, and a failed
                // load destroys the ad view.
                val sponsorAd = this.sponsorAd
                if (sponsorAd != null && viewHolder.sponsorAdViewContainer != null && !sponsorAd.isLoaded) {
                    sponsorAd.setAdView(activity, Consumer { setViewProperties ->
                        setViewProperties.setParent(viewHolder.sponsorAdViewContainer)
                                .setMoatProperties(MoatProperties()
                                        .setSlicer1(activity.getString(R.string.application_name))
                                        .setSlicer2(sponsorAd.adId))
                                .setAdListener(object : AdListener() {
                                    override fun onAdFailedToLoad(errorCode: Int) {
                                        sponsorAd.destroyAdView()
                                    }
                                })
                    })
                    sponsorAd.load()
                }
            }
            // The header text is chosen by a substring of the category; any other category leaves
            // the text that was inflated or recycled.
            R.layout.showpage_header_cell -> if (model.category.contains("CLIP")) {
                viewHolder.headerTitle?.setText(R.string.showpage_clips)
            } else if (model.category.contains("DESCRIPTION")) {
                viewHolder.headerTitle?.setText(R.string.showpage_about)
            }
            // With hideOnEmpty false, an empty description leaves the text view exactly as it was.
            R.layout.showpage_grey_text_cell -> if (model.category.contains("DESCRIPTION")) {
                if (model.show != null) {
                    val description = model.show.description
                    viewHolder.setDescriptionText(description, false)
                }
            }
            // Nothing is bound here. If the show page fragment or its view is missing, no runnable
            // is posted and the cell keeps its recycled content.
            R.layout.showpage_vod_cell -> {
                val showPageFragment = activity
                        ?.supportFragmentManager
                        ?.findFragmentByTag(ShowPageFragment.NAME) as ShowPageFragment?
                if (showPageFragment != null) {
                    if (showPageFragment.view != null) {
                        episodeRunnable = EpisodeRunnable(model, viewHolder)
                        showPageFragment.view!!.postDelayed(episodeRunnable, 100)
                    }
                }
            }
            // The banner uses the whole cell as its parent. The isLoaded check loads it only once,
            // and a failed load destroys its view.
            R.layout.ad_container -> {
                val bannerAd = this.bannerAd
                if (bannerAd != null
                        && !bannerAd.isLoaded
                        && viewHolder.itemView is ViewGroup) {
                    bannerAd.setAdView(activity!!, Consumer { setViewProperties ->
                        setViewProperties.setParent(viewHolder.itemView as ViewGroup?)
                                .setMoatProperties(MoatProperties()
                                        .setSlicer1(activity.getString(R.string.application_name))
                                        .setSlicer2(bannerAd.adId))
                                .setAdListener(object : AdListener() {
                                    override fun onAdFailedToLoad(errorCode: Int) {
                                        bannerAd.destroyAdView()
                                    }
                                })
                    })
                    bannerAd.load()
                }
            }
            else -> Log.i(NAME, "Invalid layout ID")
        }
    }

    /**
     * Asks the show page fragment to open its season selector
     */
    private fun showSeasonSelector() {
        // The fragment is looked up by tag on every call instead of being kept, and nothing
        // happens when the lookup fails or the fragment is not valid.
        val activity = activityWeakReference.get()
        val showPageFragment = activity
                ?.supportFragmentManager
                ?.findFragmentByTag(ShowPageFragment.NAME) as ShowPageFragment?
        if (Fragments.isValid(showPageFragment)) {
            showPageFragment!!.showSeasonSelector()
        }
    }

    override fun getItemCount(): Int {
        return showList.size
    }

    inner class EpisodeRunnable
    /**
     * Initialize model and view holder that this runnable will reference in `run`
     *
     * @param model      data used to populate the cell
     * @param viewHolder UI used to display the cell
     */
    internal constructor(model: ShowPageModel?,
                         viewHolder: ViewHolder) : Runnable {
        // A weak reference, so a pending post does not keep the holder alive; calls made with ?.
        // are skipped once it is cleared.
        private val viewHolderWeakReference: WeakReference<ViewHolder> = WeakReference(viewHolder)
        private val model: ShowPageModel

        // Runs on the thread of the view it was posted to. Only VOD rows are handled: CLIP
        // categories are checked first, and EPISODE rows also need vm to be a VideoModelJava.
        override fun run() {
            val viewHolder = viewHolderWeakReference.get()
            if (!Activities.isValid(activityWeakReference.get())) {
                return
            }
            if (model.layoutId == R.layout.showpage_vod_cell) {
                if (model.category.contains("CLIP")) {

                    val videoModel = model.vm
                    // Any NullPointerException while resolving the thumbnail only prints a stack
                    // trace and leaves the image as it was.
                    try {
                        if (videoModel!!.thumbnailmodel.url != null) {
                            Glide.with(viewHolder!!.image!!.context)
                                    .load(videoModel.thumbnailmodel.url)
                                    .apply(Application.newGlideRequestOptions())
                                    .into(viewHolder.image!!)
                        } else {
                            viewHolder!!.image!!.setImageDrawable(null)
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                    if (!TextUtils.isEmpty(videoModel!!.title)) {
                        viewHolder?.title?.visibility = View.VISIBLE
                        viewHolder?.title?.text = videoModel.title
                    } else {
                        viewHolder?.title?.visibility = View.GONE
                    }
                    // Duration is in milliseconds and shown as whole minutes. For example,
                    // 2,700,000 ms gives 2,700,000 / 60,000 = 45, so "45 min".
                    if (videoModel.duration > 0) {
                        viewHolder?.subtitle?.visibility = View.VISIBLE
                        viewHolder?.subtitle?.text = "" + videoModel
                                .duration / (1000 * 60) % 60 + " min"
                    } else {
                        viewHolder?.subtitle?.visibility = View.GONE
                    }
                    viewHolder?.setDescriptionText(videoModel.description, true)
                    // The same play handler is attached to both the play icon and the image.
                    viewHolder?.setOnClickHandler(View.OnClickListener {
                        // Adds a click handler for playing the clip
                        val activity = activityWeakReference.get()
                        activity?.onVideoClipClick(videoModel)
                    })

                    // Clips have no expiry, so any text left from an episode that used this holder
                    // is cleared.
                    viewHolder?.expiry?.text = ""
                } else if (model.vm is VideoModelJava && model.category.contains("EPISODE")) {
                    val videoModel = model.vm
                    try {
                        if (viewHolder?.image?.context != null && videoModel?.thumbnailmodel?.url != null) {
                            Glide.with(viewHolder!!.image!!.context)
                                    .load(videoModel!!.thumbnailmodel.url)
                                    .apply(Application.newGlideRequestOptions())
                                    .into(viewHolder.image!!)
                        } else {
                            viewHolder?.image?.setImageDrawable(null)
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                    // Builds "episode. title". For example, episode "4" and title "Pilot" give "4.
                    // Pilot"; a title alone gives "Pilot"; neither hides the title view.
                    var title = ""
                    if (videoModel!!.episode != null && !videoModel.episode.isEmpty()) {
                        title += videoModel.episode + ". "
                    }
                    if (videoModel.title != null && !videoModel.title.isEmpty()) {
                        title += videoModel.title
                    }
                    if (!title.isEmpty()) {
                        viewHolder?.title?.visibility = View.VISIBLE
                        viewHolder?.title?.text = title
                    } else {
                        viewHolder!!.title?.visibility = View.GONE
                    }
                    // For example, 1,320,000 ms with no air date gives "22 min,". With an air
                    // date, " Aired : " and the date follow the comma.
                    if (videoModel.duration > 0) {
                        var airedText: String
                        val airdate = videoModel.tv_air_date?.fetchAiredDate() ?: ""
                        if (!TextUtils.isEmpty(airdate)) {
                            airedText = " Aired : " + airdate
                        } else {
                            airedText = ""
                        }
                        viewHolder?.subtitle?.visibility = View.VISIBLE
                        viewHolder?.subtitle?.text = "" + videoModel.duration /
                                (1000 * 60) + " min," + airedText
                    } else {
                        viewHolder?.subtitle?.visibility = View.GONE
                    }
                    viewHolder?.setDescriptionText(videoModel.description, true)
                    viewHolder?.setOnClickHandler(View.OnClickListener {
                        val activity = activityWeakReference.get()
                        activity?.onVideoEpisodeClick(videoModel)
                    })

                    // Update the expiry text for this episode
                    var expiryText: String? = ""
                    // For CITYTVE, a signed-out user sees subscribe_signed_out. An Adobe Pass user
                    // with no entitlements sees subscribe_no_entitlement. Tier "cityvideoliveplus"
                    // without its channel shows subscribe_signed_in, and "cityvideolive" without
                    // plus shows the online end date. For CITYDRM, only signed-out users see the
                    // end date; all other cases give empty text.
                    val instance = AuthenticationManager.getInstance()
                    val authenticationState = instance.authState

                    val accountId = videoModel.account_id
                    if (VideoCmsJava.CITYTVE == accountId) {
                        if (authenticationState is AuthenticationState.NoAuthentication) {
                            val signedOutText = viewHolder?.itemView?.resources?.getString(R.string.subscribe_signed_out)
                            if (signedOutText != null) {
                                expiryText = signedOutText
                            }

                        } else if (authenticationState is AuthenticationState.AdobePassAuthentication) {

                            val tier = videoModel.tier
                            if (instance.enabledEntitlements.isEmpty()) {
                                expiryText = viewHolder?.itemView?.resources?.getString(R.string.subscribe_no_entitlement) ?: ""
                            } else if (TextUtils.equals(tier, "cityvideoliveplus")) {
                                if (!AuthenticationManager.getInstance().isChannelEnabled(tier)) {
                                    expiryText = viewHolder?.itemView?.resources?.getString(R.string.subscribe_signed_in) ?: ""
                                }
                            } else if (TextUtils.equals(tier, "cityvideolive")) {

                                if (!AuthenticationManager.getInstance().isPlusEnabled) {
                                    expiryText = videoModel.online_end_datetime.getOnlineEndDate(
                                            userClock)
                                }
                            }
                        }
                    } else if (VideoCmsJava.CITYDRM == accountId && authenticationState
                            is AuthenticationState.NoAuthentication) {
                        expiryText = videoModel.online_end_datetime.getOnlineEndDate(
                                userClock)
                    }
                    viewHolder?.expiry?.text = expiryText
                    if (viewHolder?.expiry != null) {
                        // The colour is set on every bind, whichever text was chosen above.
                        viewHolder.expiry.setTextColor(viewHolder.expiry.resources.getColor(R.color.city_cyan))
                    }
                    val activity = activityWeakReference.get()
                    val watchedContentMap = activity
                            ?.watchedContentMap
                    // The watched-content map is keyed by the episode's referenceid. The earlier
                    // activity check is what allows the !! here.
                    val watchedContent = watchedContentMap!![videoModel.referenceid]
                    // A recycled cell drops the grey of the episode it showed before.
                    (viewHolder?.itemView as? ViewGroup)?.overlay?.clear()
                    // A progress value of Integer.MIN_VALUE is handled on its own: the cell is
                    // greyed and the bar hidden. Other values show their percentage, and episodes
                    // missing from the map hide the bar.
                    if (watchedContent != null) {
                        if (watchedContent.progress == Integer.MIN_VALUE) {
                            if (viewHolder != null) {
                                // Grey out the whole cell once it is laid out, then stop listening
                                val listener = object : ViewTreeObserver.OnGlobalLayoutListener { override fun onGlobalLayout() {
                                    val view = viewHolder.itemView
                                    // The listener is removed first so it runs on one layout pass
                                    // only. The drawable's bounds use the laid-out size, which is
                                    // not known before layout.
                                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val colour = view.resources.getColor(R.color.city_light_grey)
                                    val colourDrawable = ColorDrawable(colour)
                                    colourDrawable.setBounds(0, 0, view.width, view.height)
                                    val overlay = (view as ViewGroup).overlay
                                    // Cleared again so several passes on the same holder leave a
                                    // single grey layer.
                                    overlay.clear()
                                    overlay.add(colourDrawable)
                                } }
                                viewHolder.itemView.viewTreeObserver?.addOnGlobalLayoutListener(listener)
                            }

                            viewHolder
                                    ?.progress(0)
                        } else {
                            viewHolder
                                    ?.progress(watchedContent.progressPercentage)
                        }
                    } else {
                        viewHolder?.progress(0)
                    }
                }
            }
        }

        /**
         * Saves the `ShowPageModel` to use for this `View`
         *
         * @param model the `ShowPageModel` to save for this `View`
         */
        init {
            // A null model is replaced by an empty placeholder whose layoutId of 0 makes run do
            // nothing.
            this.model = model ?: ShowPageModel(0, "", null, null, 0)
        }
    }

    /**
     * An intermediate `RecyclerView.ViewHolder` implementation for transferring data to and from the source
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        // get the view IDs by findViewById
        val image: ImageView? = v.findViewById(R.id.image)
        /**
         * A lookup is null when the inflated layout lacks that id, so one holder class serves all
         * five layouts and every caller reaches views through ?. or !!.
         */
        val title: NovaSemiBoldTextView? = v.findViewById(R.id.title)
        val subtitle: NovaTextView? = v.findViewById(R.id.subtitle)
        private val info: NovaTextView? = v.findViewById(R.id.info)
        val expiry: NovaTextView? = v.findViewById(R.id.expiry)
        internal val description: NovaTextView? = v.findViewById(R.id.description)
        val headerTitle: NovaLightTextView? = v.findViewById(R.id.headerTitle)
        /**
         * The background's width is the full length that progress percentages are scaled against.
         */
        private val progressBackground: View? = v.findViewById(R.id.progressBackground)
        private val progressLine: View? = v.findViewById(R.id.progressLine)
        private val playIcon: View? = v.findViewById(R.id.play)
        val favourite: ImageView? = v.findViewById(R.id.favourite)
        val notify: ImageView? = v.findViewById(R.id.notify)
        val share: ImageView? = v.findViewById(R.id.share)
        val sponsorAdViewContainer: ViewGroup? = v.findViewById(R.id.sponsorAdViewContainer)
        val titleLogo: ImageView? = v.findViewById(R.id.titleLogo)
        val seasons: NovaTextView? = v.findViewById(R.id.seasons)
        val seasonsArrow: ImageView? = v.findViewById(R.id.seasonsDropdown)

        /**
         * Shows the watched progress line, or hides it when nothing was watched
         *
         * @param progress the percentage of the video watched and the width of the line to fill
         */
        fun progress(progress: Int) {
            // Any value other than 0, including a negative one, shows the bar. The width is set on
            // the next global layout of the root view, when the background's width is known, and
            // the listener then removes itself.
            if (progress != 0) {
                val viewTreeObserver = progressLine?.rootView?.viewTreeObserver
                viewTreeObserver?.addOnGlobalLayoutListener(
                        object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                progressBackground?.visibility = View.VISIBLE
                                progressLine!!.visibility = View.VISIBLE
                                // Multiply before dividing so integer math keeps precision: a 300
                                // px line at 40 gives 300 * 40 / 100 = 120 px, while 40 / 100
                                // first would give 0. The full width is the background's, as a
                                // rebound line may already be shortened.
                                val percentage = progressBackground!!.width * progress / 100
                                progressLine.layoutParams.width = percentage
                                progressLine.requestLayout()
                                progressLine.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        })
            } else {
                // INVISIBLE rather than GONE keeps the cell's height the same whether or not a bar
                // is shown.
                progressBackground?.visibility = View.INVISIBLE
                progressLine?.visibility = View.INVISIBLE
            }
        }

        /**
         * Set click handlers for this view holder
         */
        fun setOnClickHandler(clickHandler: View.OnClickListener) {
            // Either the play icon or the thumbnail starts the video.
            playIcon?.setOnClickListener(clickHandler)
            image?.setOnClickListener(clickHandler)
        }

        /**
         * Helper method used to set the text for the description TextView
         *
         * @param text        the text to use for the TextView
         * @param hideOnEmpty whether to hide the TextView when the text is empty
         */
        fun setDescriptionText(text: String?, hideOnEmpty: Boolean) {
            // Non-empty text shows the view and waits for layout to see whether the last visible
            // line was ellipsized. Empty text hides the view only when hideOnEmpty is set;
            // otherwise the view is left unchanged.
            if (!TextUtils.isEmpty(text)) {
                description?.visibility = View.VISIBLE
                description?.text = text
                val observer = description?.viewTreeObserver
                observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // If there is no layout yet or it has no lines, the listener stays
                        // registered and checks again on a later pass.
                        val layout = description!!.layout
                        if (layout != null) {
                            val lines = layout.lineCount
                            if (lines > 0) {
                                val ellipsisCount = layout.getEllipsisCount(lines - 1)
                                if (ellipsisCount > 0) {
                                    // A tap lifts the line limit.
                                    description.setOnClickListener { description.maxLines = Integer.MAX_VALUE }
                                }
                                // One check per bind, once the text is laid out.
                                description.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        }
                    }
                })
            } else if (hideOnEmpty) {
                description?.visibility = View.GONE
            }
        }
    }

    /**
     * Saves data source and activity context and initializes member variables
     *
     * @param activityContext A reference to the `Activity` context (`Fragment` context doesn't work)
     * @param dataSet         a list containing all of the data for this `RecyclerView`
     */
    init {

        // A null data set gives an empty adapter, so getItemCount returns 0.
        showList = dataSet ?: emptyList()
        setHasStableIds(true) // Cells need to maintain their identity
        // Hold the activity through a WeakReference
        activityWeakReference = WeakReference(activityContext as ApplicationActivity)

        // Cache the clock of the user's preferred city
        val activity = activityWeakReference.get()
        // Read once at construction; it stays null when the activity is already gone.
        userClock = activity?.userPreferredCityClock

        // Get the sponsor and banner ads
        AdsManager.getScreenAds("showSponsor").subscribe(object : DisposableSingleObserver<SparseArray<Ad>>() {

            override fun onSuccess(ads: SparseArray<Ad>) {
                // ads[0] fetches the ad stored under key 0, so an array without that key gives no
                // ad.
                val ad = if (ads.size() > 0) ads[0] else null
                if (ad?.isEmpty == false) {
                    // The ad arrives asynchronously, so the title cell (in its own holder, the
                    // payload keeps it) is bound again to show it.
                    sponsorAd = ad
                    // The adapter does not override the payload form of onBindViewHolder, so the
                    // payload still leads to a full bind of row 0.
                    notifyItemChanged(0, ad)
                }
            }

            override fun onError(exception: Throwable) {
                Logs.printStackTrace(exception)
            }
        })

        AdsManager.getScreenAds("show").subscribe(object : DisposableSingleObserver<SparseArray<Ad>>() {

            override fun onSuccess(ads: SparseArray<Ad>) {
                val ad = if (ads.size() > 0) ads[0] else null
                if (ad?.isEmpty == false) {
                    // As with the sponsor ad, the ad cell is bound again to show it.
                    bannerAd = ad
                    // Targets the first ad_container row; indexOfFirst yields -1 when the list has
                    // no such row.
                    notifyItemChanged(showList.indexOfFirst { it.layoutId == R.layout.ad_container }, ad)
                }
            }

            override fun onError(exception: Throwable) {
                Logs.printStackTrace(exception)
            }
        })
    }

    /**
     * Provides a boolean value to determine whether a Program should be subjected to the
     * Notification functionality or not
     *
     * @param showId - Program Identifier
     * @return true or false
     */
    private fun getNotify(showId: Int?): Boolean {
        // With no show id there is nothing to look up, so the answer is false.
        if (showId == null) {
            return false
        }
        var sPref: SharedPreferences? = null
        val activity = activityWeakReference.get()
        if (activity != null) {
            sPref = activity.getSharedPreferences(
                    activity.getString(R.string.preference_notification_identity),
                    Context.MODE_PRIVATE)
        }
        // The current city is read from the app's shared preferences file, defaulting to an empty
        // string.
        val currentCity = activity?.getSharedPreferences(ApplicationActivity.SHARED_PREF_KEY, Context.MODE_PRIVATE)?.getString("CURRENT_CITY", "")
        // SharedPreferences keys for the reminder, next and expired episode
        val currentEpisode = "episode$currentCity$showId"
        val nextEpisode = "schedule$currentCity$showId"
        val expireEpisode = "expire$currentCity$showId"
        // When the activity is gone, no notification preferences are read and the answer is false.
        if (sPref == null) {
            return false
        }
        // True as soon as any of the three flags is set, checked in the order episode, schedule,
        // expire; flags that are not saved read as false.
        if (sPref.getBoolean(currentEpisode, false)) {
            return true
        } else return if (!sPref.getBoolean(nextEpisode, false)) {
            sPref.getBoolean(expireEpisode, false)
        } else {
            true
        }
    }

    companion object {
        // Logging Information
        private val NAME = ShowPageAdapter::class.java.simpleName
    }
}
