/*
 * Shows a show's seasons, plus an extra-clips row when the list holds -1, as a panel over the show
 * page, with the current season highlighted and check-marked. Arguments stored by newInstance are
 * turned into row models in onCreateView and handed to SeasonsAdapter. Tapping a different row
 * asks the activity to open that season of the show whose id the show page fragment reports, then
 * destroy() pops this fragment. Tapping the current row, the close label or the area above the
 * panel only pops it. The activity is held weakly, and the reference is cleared once the pop is
 * requested.
 */
package com.prilano.citytv.phone.ui.show;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.ui.font.NovaTextView;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Fragments;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeasonSelectionFragment extends Fragment {

    /** FIELDS */
    public static final String NAME = SeasonSelectionFragment.class.getSimpleName();

    /**
     * These are argument keys. The season list may include ShowPageFragment.FLAG_CLIPS (-1) for
     * the clips row.
     */
    private static final String ARGS_SEASON = "SEASONS";
    private static final String ARGS_SELECTED_SEASON = "SELECTED_SEASON";
    private static final String ARGS_CONTAINS_CLIPS = "SHOW_HAS_CLIPS";
    /**
     * Set in onViewCreated only when the activity is valid, and read by destroy() and
     * setSelectedSeason.
     */
    private WeakReference<ApplicationActivity> activityWeakReference;

    private View rootView, topContainer;
    private RelativeLayout seasonContainer;

    private NovaTextView close;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<SeasonsAdapter.ViewHolder> adapter;

    /** CONSTRUCTOR */
    public SeasonSelectionFragment() { }

    /** PUBLIC METHODS */
    public static SeasonSelectionFragment newInstance(ArrayList<Integer> arrList, int selectedSeason, boolean clips){

        Bundle args = new Bundle();
        args.putIntegerArrayList(ARGS_SEASON, arrList);
        args.putInt(ARGS_SELECTED_SEASON, selectedSeason);
        args.putBoolean(ARGS_CONTAINS_CLIPS, clips);

        SeasonSelectionFragment fragment = new SeasonSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seasonselectionfragment, container, false);

        recyclerView = rootView.findViewById(R.id.seasons_rv);
        topContainer = rootView.findViewById(R.id.seasons_container_top);
        seasonContainer = rootView.findViewById(R.id.seasons_container_bottom);
        close = seasonContainer.findViewById(R.id.seasons_close);

        ArrayList<Integer> list;

        // A missing list yields an empty selector with no rows.
        if (getArguments().containsKey(ARGS_SEASON)){
            list = getArguments().getIntegerArrayList(ARGS_SEASON);
        } else {
            list = new ArrayList<>();
        }

        // Without a selected season the default 0 matches no positive season number, so no row is
        // highlighted.
        int selectedSeason = getArguments().getInt(ARGS_SELECTED_SEASON, ShowPageFragment.FLAG_LATEST_SEASON);

        ArrayList<ViewModel> vmList = new ArrayList<>();
        // Each season becomes one row, selected when it equals selectedSeason. For example, [1, 2,
        // 3, -1] with 3 selected gives four rows with only the third marked. A duplicated season
        // number would be marked on each of its rows.
        for (Integer season: list) {
            vmList.add(new ViewModel(season == selectedSeason, season));
        }

        adapter = new SeasonsAdapter(vmList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ApplicationActivity currentActivity = (ApplicationActivity) getActivity();

        // When the activity is not valid, no tap listeners are attached at all.
        if (Activities.isValid(currentActivity)) {
            activityWeakReference = new WeakReference<>(currentActivity);
        } else {
            destroy();
            return;
        }

        topContainer.setOnClickListener(v -> {
            destroy();
        });

        close.setOnClickListener(v -> {
            destroy();
        });

        // The empty listener makes the bottom panel clickable, so taps on it outside a row or the
        // close label are consumed by the panel rather than passed to views behind it.
        seasonContainer.setOnClickListener(v ->{

        });
    }

    /*
    * Pops this fragment off the back stack and releases the activity reference.
    * */
    private void destroy(){
        ApplicationActivity activity = activityWeakReference == null ? null : activityWeakReference.get();
        // Nothing to pop once a first tap released the reference, or when the activity was not
        // valid.
        if (activity == null) return;
        activity.getSupportFragmentManager().popBackStack(NAME,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        activityWeakReference.clear();
    }

    /**
     * Binds ViewModel rows to cells and handles row taps. Selection is changed in place on the
     * ViewModel objects in dataSet.
     */
    private class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {
        ArrayList<ViewModel> dataSet;

        public SeasonsAdapter(ArrayList<ViewModel> dataSet) {
            this.dataSet = dataSet;
            setHasStableIds(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.seasonselection_cell,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Selected rows get the light grey background, blue title and visible checkmark. Every
            // other row is reset explicitly, because a recycled holder keeps the styling of the
            // row it showed before.
            holder.title.setText(dataSet.get(position).getTitle());
            if (dataSet.get(position).isSelected){
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.city_light_grey));
                holder.title.setTextColor(getResources().getColor(R.color.city_blue));
                holder.checkmark.setVisibility(View.VISIBLE);
            }else{
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.title.setTextColor(Color.WHITE);
                holder.checkmark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        /**
         * Stops unless both the activity and the show page fragment found under
         * ShowPageFragment.NAME are valid, since the show id to open comes from that fragment.
         */
        private void setSelectedSeason(int position){
            if (!Activities.isValid(activityWeakReference.get())){
                return;
            }
            final ShowPageFragment showPageFragment = (ShowPageFragment)
                    ((ApplicationActivity) (activityWeakReference.get())).getSupportFragmentManager().findFragmentByTag(ShowPageFragment.NAME);

            if (!Fragments.isValid(showPageFragment)){
                return;
            }

            // Tapping an unselected row moves the single selection to it, redraws, opens that
            // season through onShowClick (the clips row passes -1) and closes. Tapping the
            // selected row only closes.
            if (!dataSet.get(position).isSelected){
                for (ViewModel model:dataSet){
                    model.isSelected = false;
                }
                dataSet.get(position).isSelected = true;
                notifyDataSetChanged();

                ((ApplicationActivity) (activityWeakReference.get())).onShowClick(showPageFragment.getShowId(),dataSet.get(position).season);
                destroy();
            }else{
                destroy();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            View itemView;
            NovaTextView title;
            ImageView checkmark;

            ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                title = itemView.findViewById(R.id.season_title);
                checkmark = itemView.findViewById(R.id.season_checked);
                // The position is read at tap time, so it follows whatever row this holder is
                // bound to then.
                this.itemView.setOnClickListener(v ->{
                    setSelectedSeason(getAdapterPosition());
                });
            }
        }
    }

    private class ViewModel {
        boolean isSelected = false;
        int season;

        ViewModel(boolean isSelected, int season) {
            this.isSelected = isSelected;
            this.season = season;
        }

        /**
         * Positive numbers read as a season, so 3 gives "SEASON 3". Zero and FLAG_CLIPS (-1) both
         * give "EXTRA CLIPS".
         */
        protected String getTitle() {
            if (season > 0) {
                return "SEASON " + String.valueOf(season);
            } else {
                return "EXTRA CLIPS";
            }
        }
    }
}
