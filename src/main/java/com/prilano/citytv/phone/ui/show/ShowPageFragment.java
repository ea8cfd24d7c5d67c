/*
 * Builds a show's page inside a bare FrameLayout that setupFragment empties and refills. It reads
 * the show id and season from the arguments, gets the show from the activity, and loads its
 * artwork with Glide. It then fills a vertical RecyclerView through ShowPageAdapter with a title
 * row, episode or clip rows, an ad row, a header row and a description row. setupFragment runs
 * from onCreateView and again on each authentication state change, observed from onViewCreated
 * until onDestroyView. showSeasonSelector stacks a SeasonSelectionFragment over the page.
 */
package com.prilano.citytv.phone.ui.show;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.VideoModelJava;
import com.prilano.citytv.phone.ui.auth.AuthenticationManager;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.citytv.phone.ui.viewmodel.ViewModelData;
import com.prilano.library.util.Devices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java9.util.Optional;

/**
 * Fragment class for show pages
 */
public class ShowPageFragment extends Fragment {

    /** CONSTANTS */
    public static final String NAME = ShowPageFragment.class.getSimpleName();
    /**
     * These are row type keys passed into ShowPageModel. The header and description rows both use
     * DESCRIPTION and differ only by layout.
     */
    public static final String TITLE = "TITLE";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String EPISODE = "EPISODE";
    /**
     * Season sentinels: 0 stands for the show's latest season and -1 for the clip list.
     * updateShowPageList and showSeasonSelector resolve them.
     */
    public static final int FLAG_LATEST_SEASON = 0;
    public static final int FLAG_CLIPS = -1;
    public static final String CLIP = "CLIP";
    public static final String AD = "AD";
    /**
     * setupFragment reads these argument keys on every run. A missing season reads as
     * FLAG_LATEST_SEASON.
     */
    public static final String ARGS_SHOW_ID = "SHOW_ID";
    public static final String ARGS_SEASON = "SEASON_NUMBER";

    /** FIELDS */
    protected FrameLayout rootView;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected ShowPageAdapter adapter;
    protected List<ShowPageModel> showPageList;
    private int showId;
    /**
     * Holds the season from the arguments, which may still be a sentinel (0 or -1) rather than a
     * real season number.
     */
    public int season;
    private WeakReference<ApplicationActivity> activityWeakReference;
    protected ShowModel show;
    /**
     * Captured when the fragment is created, so the observer can ignore deliveries that repeat it.
     * LiveData hands its current value to a newly registered observer, and an unchanged value
     * triggers no rebuild.
     */
    protected AuthenticationState authState = AuthenticationManager.getInstance().getAuthState();

    protected MediaRouteButton mediaRouteButton;
    private CastContext castContext;
    private CastStateListener castStateListener;

    private LayoutInflater inflater;

    protected ImageView image;

    /**
     * The season handed to the selector: FLAG_CLIPS is kept as is, and 0 is replaced by the show's
     * latest season.
     */
    private int selectedSeason;

    /**
     * A real change stores the new state and rebuilds the whole page.
     */
    private Observer<AuthenticationState> authObserver = state -> {
        if (state != authState) {
            authState = state;
            setupFragment();
        }
    };

    /** CONSTRUCTOR */
    public ShowPageFragment() {
    }

    public static ShowPageFragment newInstance(Bundle args) {
        ShowPageFragment fragment = new ShowPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** LIFE CYCLE */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activityWeakReference = new WeakReference<>((ApplicationActivity) getActivity());
        rootView = new FrameLayout(activityWeakReference.get());

        this.inflater = inflater;

        setupFragment();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // observeForever is not tied to the view lifecycle, hence the matching removeObserver in
        // onDestroyView.
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().observeForever(authObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The navigation drawer stays locked closed while the page is visible, and onStop unlocks
        // it.
        activityWeakReference.get().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onStop() {
        super.onStop();
        activityWeakReference.get().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDestroyView() {
        AuthenticationManager.getInstance().getAuthenticationStateLiveData().removeObserver(authObserver);
        // Clearing the field after removal means a later setupFragment has no old listener to
        // remove.
        if (castStateListener != null) castContext.removeCastStateListener(castStateListener);
        castStateListener = null;

        final View view = getView();
        // Any posting of the adapter's episode runnable still queued on this view is dropped, so
        // it cannot run after the view is gone.
        Runnable runnable = adapter != null ? adapter.getEpisodeRunnable() : null;
        if (view != null && runnable != null) {
            view.removeCallbacks(runnable);
        }

        super.onDestroyView();
    }

    public void setupFragment() {

        // Returns until onCreateView has stored both the root and the inflater, so calls made
        // before the view exists do nothing.
        if (rootView == null || inflater == null) {
            return;
        }

        // Removing the old children makes each rebuild replace the page instead of stacking a
        // second layout.
        rootView.removeAllViews();

        /** bind views to variables */
        inflater.inflate(R.layout.showpagefragment, rootView);

        recyclerView = rootView.findViewById(R.id.showPagePortrait);
        image = rootView.findViewById(R.id.image);

        castContext = CastContext.getSharedInstance(getContext());
        mediaRouteButton = rootView.findViewById(R.id.media_route_button);

        // The listener reports later cast state changes. The button's current visibility is set
        // just below from getCastState(). The listener of an earlier setup is replaced.
        if (castStateListener != null) castContext.removeCastStateListener(castStateListener);
        castStateListener = newState -> {
            if (newState == CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.GONE);
            } else {
                mediaRouteButton.setVisibility(View.VISIBLE);
            }
        };
        castContext.addCastStateListener(castStateListener);

        mediaRouteButton.setVisibility(
                castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);

        CastButtonFactory.setUpMediaRouteButton(getContext(), mediaRouteButton);

        // The previous artwork is cleared first, so a rebuild does not keep showing it when no new
        // image is loaded.
        image.destroyDrawingCache();
        image.setImageDrawable(null);

        /* getting data from arguments */
        showId = getArguments().getInt(ARGS_SHOW_ID);
        show = activityWeakReference.get().getShow(showId);
        // Both values are reread from the arguments on every rebuild.
        season = getArguments().getInt(ARGS_SEASON, FLAG_LATEST_SEASON);

        // An empty image list is used when the show is missing.
        List<ImageModel> imageList = show != null ? show.imageList : new ArrayList<>();

        if (!Devices.isTabletScreen(activityWeakReference.get())) {

            // Phones use the phone_portrait image. getUrl returns null when that type is absent,
            // and TextUtils.isEmpty treats that like an empty string, so the background turns
            // black. A failed load also ends in black through the error drawable.
            String url = "";
            if (show != null && !TextUtils.isEmpty(getUrl(imageList,"phone_portrait"))){
                url = getUrl(imageList,"phone_portrait");
            }

            if(!TextUtils.isEmpty(url)) {
                Glide.with(activityWeakReference.get())
                        .load(url)
                        .apply(Application.newGlideRequestOptions().fitCenter()
                                .error(new ColorDrawable(Color.BLACK)))
                        .into(image);
            }else{
                image.setBackgroundColor(Color.BLACK);
            }
        } else {
            // Tablets pick tablet_portrait or tablet_landscape from the current orientation. With
            // no show the URL stays empty and the background turns black. Unlike the phone path,
            // no error drawable is set.
            String url = "";
            if (show == null){

            }else if (Devices.isPortrait(activityWeakReference.get()))
                url = getUrl(imageList,"tablet_portrait");
            else{
                url = getUrl(imageList,"tablet_landscape");
            }
            if (!TextUtils.isEmpty(url)) {

                Glide.with(activityWeakReference.get())
                        .load(url)
                        .apply(Application.newGlideRequestOptions().fitCenter())
                        .into(image);
            }else{
                image.setBackgroundColor(Color.BLACK);
            }
        }

        /* preparing data for ShowPageAdapter */
        showPageList = new ArrayList<>();

        updateShowPageList();

        /* preparing recyclerView */
        layoutManager = new LinearLayoutManager(activityWeakReference.get(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        // Every row is kept in the view cache. There are four rows plus one per episode or clip,
        // so 3 episodes give 7.
        recyclerView.setItemViewCacheSize(showPageList.size());

        adapter = new ShowPageAdapter(activityWeakReference.get(), showPageList);
        recyclerView.setAdapter(adapter);

        activityWeakReference.get().displayLoadingAndProgress(
                activityWeakReference.get().isPreLoaderContainerShown(), false);

        // NOTE: Need to hide Toolbar on show page.
        activityWeakReference.get().setToolbarVisible(false);
    }

    private String getUrl(List<ImageModel> imageList, String type){
        // Returns the URL of the image of the given type, or null when the list has none.
        ImageModel model = ImageModel.Companion.getElement(imageList,type);

        if(model != null){
            return model.getUrl();
        }
        return null;
    }

    /* prepare items in showPageList */
    private void updateShowPageList() {

        /* title cell */
        showPageList.add(new ShowPageModel(
                R.layout.showpage_title_cell,
                TITLE,
                new VideoModelJava(null),
                show,
                season));

        // In clip mode, rows come from the shared clip list, filtered to this show and its latest
        // season.
        if (season == FLAG_CLIPS) {

            int position = 1;
            // Without a show there are no clips of it to list, as on the other paths.
            if (!ViewModelData.listofclip.isEmpty() && show != null) {

                // Here season is always -1, so clips are filtered to the show's latest season.
                // The field keeps FLAG_CLIPS, so showSeasonSelector still marks the clips row.
                int clipSeason = season;
                if (clipSeason <= FLAG_LATEST_SEASON) { //user choose 'clips', give latest season from clips
                    clipSeason = show.latestSeason;
                }

                // Clip seasons are strings, so the number is compared as text. Matching clips are
                // numbered from 1 in list order, and the number is written into the shared clip
                // objects. For example, with latest season 4 and clips of seasons "4", "3", "4",
                // the two season-4 clips get positions 1 and 2.
                for (VideoModelJava video : ViewModelData.listofclip) {
                    if (video.show_id == show.show_id && String.valueOf(clipSeason).equals(video.season)) {
                        video.position = position;
                        showPageList.add(new ShowPageModel(
                                R.layout.showpage_vod_cell,
                                CLIP,
                                video,
                                show,
                                clipSeason));
                        position += 1;
                    }
                }
            }
        } else {
            // Season 0 resolves to the latest season, and a missing show gives an empty list.
            // Episode rows are numbered from 1 and all carry FLAG_LATEST_SEASON as their season
            // value.
            List<VideoModelJava> episodeList = Optional.ofNullable(show)
                    .map(showModel -> showModel.getEpisodesForSeason(season == 0 ? show.latestSeason : season))
                    .orElse(Collections.emptyList());

            if (!episodeList.isEmpty()) {

                int position = 1;
                for (VideoModelJava video : episodeList) {
                    video.position = position;
                    showPageList.add(new ShowPageModel(
                            R.layout.showpage_vod_cell,
                            EPISODE,
                            video,
                            show,
                            FLAG_LATEST_SEASON));
                    position += 1;
                }
            }
        }

        /* ad_container cell */
        showPageList.add(new ShowPageModel(
                R.layout.ad_container,
                AD,
                new VideoModelJava(null),
                show,
                FLAG_LATEST_SEASON));

        // Like the ad row before them, the header and description rows come last in every mode,
        // after any video rows.
        showPageList.add(new ShowPageModel(
                R.layout.showpage_header_cell,
                DESCRIPTION,
                new VideoModelJava(null),
                show,
                FLAG_LATEST_SEASON));

        /* description cell */
        showPageList.add(new ShowPageModel(
                R.layout.showpage_grey_text_cell,
                DESCRIPTION,
                new VideoModelJava(null),
                show,
                FLAG_LATEST_SEASON));
    }

    /**
     * Returns the id read by the last setupFragment. The season selector reads it to reopen this
     * show in the chosen season.
     */
    public Integer getShowId(){
        return showId;
    }

    protected void showSeasonSelector(){

        // Any selector already present is removed first, so at most one is stacked.
        Fragment fragment = activityWeakReference.get().getSupportFragmentManager().findFragmentByTag(SeasonSelectionFragment.NAME);

        if (fragment != null){
            activityWeakReference.get().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        // NOTE: Passing in copy of show seasons.
        ArrayList<Integer> list = new ArrayList<>(show.seasons);
        // Expects show to be loaded, since its seasons and id are read directly. One FLAG_CLIPS
        // entry is appended when any clip belongs to this show, and clips with show id -1 never
        // count.
        for (VideoModelJava model: ViewModelData.listofclip){
            if (model.show_id != -1 && model.show_id == show.show_id){
                list.add(FLAG_CLIPS);
                break;
            }
        }

        // For example, season 0 with latest season 5 selects 5, while -1 stays -1 so the clips row
        // is marked.
        selectedSeason =
                season == FLAG_CLIPS ? FLAG_CLIPS :
                        season == FLAG_LATEST_SEASON ? show.latestSeason :
                                season;
        SeasonSelectionFragment seasonSelection = SeasonSelectionFragment.newInstance(list, selectedSeason, list.contains(FLAG_CLIPS));

        // The selector's destroy() pops this back stack entry, named SeasonSelectionFragment.NAME,
        // inclusively to close itself.
        activityWeakReference.get().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.in_up,R.anim.out_down,R.anim.in_up,R.anim.out_down)
                .add(R.id.content, seasonSelection, SeasonSelectionFragment.NAME)
                .addToBackStack(SeasonSelectionFragment.NAME)
                .commit();
    }
}
