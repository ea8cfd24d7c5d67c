/*
 * Builds the home screen as one vertical RecyclerView whose rows come from a list of HomeModel
 * entries read off the host ApplicationActivity. onCreateView wraps everything in a bare
 * FrameLayout and calls setupFragment, which reinflates the layout, rebuilds homeModelList from
 * scratch and attaches a new HomeAdapter. The auth observer repeats that whenever the
 * authentication state changes. Rows are added in a fixed order (featured, continue watching,
 * live, my list, latest), and a section is skipped when its source list is null or empty. The
 * observer is registered with observeForever, so onDestroyView has to remove it.
 */
package com.prilano.citytv.phone.ui.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilano.citytv.phone.ApplicationActivity
import com.prilano.citytv.phone.R
import com.prilano.citytv.phone.model.BroadcastScheduleJava
import com.prilano.citytv.phone.model.LiveModel
import com.prilano.citytv.phone.model.ShowModel
import com.prilano.citytv.phone.model.Spotlightjava
import com.prilano.citytv.phone.model.VideoModelJava
import com.prilano.citytv.phone.model.WatchedContent
import com.prilano.citytv.phone.model.WatchedShow
import com.prilano.citytv.phone.ui.auth.AuthenticationManager
import com.prilano.citytv.phone.ui.auth.AuthenticationState
import com.prilano.library.util.Activities

/*
 * Home page listing featured, continue watching, live, my list and latest rows.
 */
class HomeFragment : Fragment() {
    private var homepageView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Set to the manager's state when the fragment is constructed; the observer compares against
     * it so that an unchanged state does not rebuild the page.
     */
    @JvmField
    var authState: AuthenticationState = AuthenticationManager.getInstance().authState
    private var applicationActivity: ApplicationActivity? = null
    private var homeModelList: MutableList<HomeModel>? = null
    private var liveModel: LiveModel? = null
    private var showList: MutableList<ShowModel>? = null
    private var continueWatching: MutableList<WatchedContent>? = null
    private var homeAdapter: HomeAdapter? = null
    /**
     * Plain container that setupFragment empties and refills, so the page can be rebuilt without
     * replacing the fragment's view.
     */
    private var rootView: FrameLayout? = null
    private var inflater: LayoutInflater? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        applicationActivity = (requireActivity() as ApplicationActivity)
        rootView = FrameLayout(applicationActivity!!)
        this.inflater = inflater
        setupFragment()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // observeForever is not tied to the view lifecycle, so this registration lasts until
        // onDestroyView removes it.
        AuthenticationManager.getInstance().authenticationStateLiveData.observeForever(authObserver)
    }

    /**
     * authState is updated before the rebuild, so a repeated delivery of the same state is
     * ignored.
     */
    private val authObserver = Observer<AuthenticationState> { newState ->
        if (newState != authState) {
            authState = newState
            setupFragment()
        }
    }

    override fun onDestroyView() {
        AuthenticationManager.getInstance().authenticationStateLiveData.removeObserver(
            authObserver
        )
        // Drops any pending episodeRunnable queued on the root view so that it does not run after
        // the view is destroyed.
        if (view != null && homeAdapter != null && homeAdapter!!.episodeRunnable != null) {
            requireView().removeCallbacks(homeAdapter!!.episodeRunnable!!)
        }
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row in place without rebuilding homeModelList.
        homepageView?.adapter?.notifyDataSetChanged()
    }

    fun setupFragment() {
        // Until onCreateView has stored rootView and inflater, a call here does nothing.
        if (rootView != null && inflater != null) {
            rootView?.removeAllViews()
            // attachToRoot is true, so after removeAllViews the inflated layout becomes the
            // FrameLayout's only child.
            inflater?.inflate(R.layout.homepagefragment, rootView, true)
            rootView!!.tag = NAME
            homepageView = rootView?.findViewById<View>(R.id.homepageView) as RecyclerView
            // A new list and a new adapter are made on each call, so rows built for an earlier
            // auth state are never reused.
            homeModelList = ArrayList()
            updateHomeModelList()
            homeAdapter = HomeAdapter(this, homeModelList)
            layoutManager = LinearLayoutManager(rootView!!.context)
            homepageView?.layoutManager = layoutManager
            homepageView?.adapter = homeAdapter
            // With no item view cache, rows scrolled back into view are rebound instead of being
            // reused as they were.
            homepageView?.setItemViewCacheSize(0)
            homepageView?.setHasFixedSize(false)
        }
    }

    /*
     * Form homeModelList with a specific order
     */

    private fun updateHomeModelList() {
        // If the activity is no longer valid, homeModelList stays empty and the adapter shows no
        // rows.
        val currentActivity = getApplicationActivity() ?: return
        val playlistKeys = currentActivity.vodPlaylists.keys.toTypedArray()
        // Uses the last playlist key
        var playlistKey = ""
        // Keeps whichever key the map's iteration yields last.
        for (key in playlistKeys) {
            playlistKey = key
        }
        val videoList = currentActivity.vodPlaylists[playlistKey]
        // Both lists are reset here and filled by updateSavedShowsAndVideos, so that call must
        // come before any section below reads them.
        showList = ArrayList()
        continueWatching = ArrayList()
        val spotlightModelList = Spotlightjava.spotlightModelList
        val liveScheduleList = currentActivity.liveScheduleList
        liveModel = currentActivity.live

        // Position 1: Update show and continue watching list
        updateSavedShowsAndVideos()

        // Position 2: FEATURED
        if (spotlightModelList != null && !spotlightModelList.isEmpty()) {
            // Featured is the only section added without a header row. For example, if only
            // continue watching and latest have data, homeModelList holds four entries: header,
            // continue-watching cell, header, grid.
            updateHomeModelList(R.layout.homepagefragment_title, FEATURED, spotlightModelList)
        }

        // Position 3: CONTINUE_WATCHING
        if (continueWatching != null && continueWatching!!.isNotEmpty()) {
            updateHomeModelList(R.layout.header_cell, CONTINUE_WATCHING)
            updateHomeModelList(
                layoutId = R.layout.homepagefragment_continue_watching_cell,
                title = CONTINUE_WATCHING,
                continueWatchingList = continueWatching!!
            )
        }

        // Position 4: LIVE ON CITY
        if (liveScheduleList != null && !liveScheduleList.isEmpty()) {
            updateHomeModelList(R.layout.header_cell, LIVE_ON_CITY)
            updateHomeModelList(
                R.layout.homepagefragment_live_cell,
                LIVE_ON_CITY,
                liveScheduleList = liveScheduleList,
                live = liveModel
            )
        }

        // Position 5: MY LIST
        if (showList != null && !showList!!.isEmpty()) {
            updateHomeModelList(R.layout.header_cell, MY_LIST)
            updateHomeModelList(
                R.layout.homepagefragment_mylist_cell,
                MY_LIST,
                showList = showList
            )
        }

        // Position 6: LATEST
        if (videoList != null && !videoList.isEmpty()) {
            updateHomeModelList(R.layout.header_cell, LATEST)
            updateHomeModelList(
                R.layout.homepagefragment_grid_layout,
                LATEST,
                episodeList = videoList
            )
        }
    }

    /**
     * Each call appends one HomeModel, and arguments left out stay null, so a header row carries
     * only its layout id and title.
     */
    private fun updateHomeModelList(
        layoutId: Int,
        title: String,
        spotlightList: List<Spotlightjava>? = null,
        showList: List<ShowModel>? = null,
        episodeList: List<VideoModelJava>? = null,
        continueWatchingList: List<WatchedContent>? = null,
        liveScheduleList: List<BroadcastScheduleJava>? = null,
        live: LiveModel? = null
    ) {
        homeModelList?.add(
            HomeModel(
                layoutId,
                title,
                spotlightList,
                showList,
                episodeList,
                continueWatchingList,
                liveScheduleList,
                live
            )
        )
    }

    private fun updateSavedShowsAndVideos() {
        if (getApplicationActivity() == null) return
        // Collects the watched-show map's values and drops keys that map to null.
        val watchedShowList: MutableList<WatchedShow> = ArrayList(
            getApplicationActivity()?.watchedShowMap?.keys?.mapNotNull {
                getApplicationActivity()!!.watchedShowMap!![it]
            } ?: emptyList()
        )
        // Liked shows first, then the rest by most recently watched
        watchedShowList.sortWith(Comparator { lhs, rhs ->
            if (lhs.like == 0) {
                if (rhs.like == 0) {
                    if (lhs.lastWatch == rhs.lastWatch) {
                        0
                    } else if (lhs.lastWatch < rhs.lastWatch) {
                        1
                    } else {
                        -1
                    }
                } else {
                    1
                }
            } else if (rhs.like == 0) {
                -1
            } else {
                0
            }
        })
        for (watchedShow in watchedShowList) {
            // Watched shows with no matching entry in showModelMap are left out of the My list
            // row.
            val showModel = getApplicationActivity()?.showModelMap?.get(watchedShow.showId)
            if (showModel != null) {
                showList!!.add(showModel)
            }
        }
        val watchedContentMap = getApplicationActivity()?.watchedContentMap
        if (watchedContentMap != null) {
            for ((_, watchedContent) in watchedContentMap) {
                // Entries whose progress is Int.MIN_VALUE never reach the continue watching row.
                if (watchedContent.progress != Int.MIN_VALUE) {
                    continueWatching!!.add(watchedContent)
                }
            }
        }
        // Most recently watched first
        continueWatching?.sortWith(Comparator { lhs, rhs ->
            if (lhs.lastWatchedMillis == rhs.lastWatchedMillis) {
                0
            } else if (lhs.lastWatchedMillis < rhs.lastWatchedMillis) {
                1
            } else {
                -1
            }
        })
    }

    /**
     * Returns null once Activities.isValid rejects the stored activity; callers here then return
     * early or skip through safe calls.
     */
    private fun getApplicationActivity(): ApplicationActivity? {
        return if (Activities.isValid(applicationActivity)) {
            applicationActivity
        } else null
    }

    companion object {
        /**
         * Row titles stored in each HomeModel next to its layout id.
         */
        const val CONTINUE_WATCHING = "CONTINUE_WATCHING"
        const val MY_LIST = "MY_LIST"
        const val LATEST = "LATEST"
        const val LIVE_ON_CITY = "LIVE_ON_CITY"
        const val FEATURED = "FEATURED"
        @JvmField
        val NAME: String = HomeFragment::class.java.simpleName
    }
}
