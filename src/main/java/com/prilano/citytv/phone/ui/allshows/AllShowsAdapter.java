/*
 * Binds a list of shows to grid cells. Each cell shows the "mobile_show_art" image, the show name,
 * and a heart when the show is a favourite. Binding stores the show id in the holder, and the
 * holder's click listener passes it to the hosting activity's onShowClick. When a cell is
 * recycled, its pending Glide image load is cleared. Both the item id and the view type are equal
 * to the position.
 */
package com.prilano.citytv.phone.ui.allshows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.analytics.Analytics;
import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.citytv.phone.model.ShowModel;
import com.prilano.citytv.phone.model.UserFavShows;
import com.prilano.citytv.phone.ui.font.NovaTextView;

import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter for the grid of all shows
 */
public class AllShowsAdapter extends RecyclerView.Adapter<AllShowsAdapter.ViewHolder> {

    private static final String NAME = AllShowsAdapter.class.getSimpleName();

    private List<ShowModel> dataSet;


    public AllShowsAdapter(List<ShowModel> dataSet) {
        // A null list is replaced by an empty list, so getItemCount returns 0 instead of throwing.
        this.dataSet = null == dataSet ? Collections.<ShowModel>emptyList() : dataSet;
        // The stable ids come from getItemId, which returns the position.
        setHasStableIds(true);
    }

    @Override
    public AllShowsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allshowsfragment_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The cell's context is cast to ApplicationActivity, so the cast throws if the adapter is
        // hosted anywhere else.
        ApplicationActivity activity = (ApplicationActivity) holder.title.getContext();
        ShowModel show = dataSet.get(position);
        String imageUrl = getUrl(show.imageList, "mobile_show_art");
        String title = show.name;
        try {
            // When there is no art URL, the image view is set to INVISIBLE rather than GONE. It
            // keeps its layout space, so the title stays in the same place in every cell.
            if (imageUrl != null ) {
                Glide.with(holder.image.getContext()).load(imageUrl).apply(Application.newGlideRequestOptions()).into(holder.image);

            } else {
                holder.image.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        holder.title.setText(title);
        holder.showId = show.show_id;
        // The heart is shown only when favourite returns 1. Any other return value hides it with
        // GONE.
        if (UserFavShows.favourite(activity, show.show_id, false) == 1) {
            holder.favouriteHeartImage.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteHeartImage.setVisibility(View.GONE);
        }

    }



    /**
     * Looks up the image with the given name through ImageModel's helper. Returns its URL, or null
     * when no image matches.
     */
    private String getUrl(List<ImageModel> list, String name) {
        String url = null;
        ImageModel model = ImageModel.Companion.getElement(list, name);
            if (null != model) {
                url = model.getUrl();
            }

            return url;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.image != null) {
            Glide.with(holder.itemView.getContext()).clear(holder.image);
        }
    }



    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Because each position is its own view type, RecyclerView's view pool only reuses a holder
     * for items at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * RecyclerView view holder for a single show cell
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final NovaTextView title;
        public final ImageView favouriteHeartImage;
        /**
         * Set on every bind, and read by the click listener at click time.
         */
        private int showId;


        public ViewHolder(View itemView) {
            super(itemView);
            // Every new holder resets Analytics.sequenceCounter to 0.
            Analytics.sequenceCounter = 0;

            // The listener reads showId when the click happens, so it opens whichever show was
            // bound to this holder most recently.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationActivity activity = (ApplicationActivity) v.getContext();
                    activity.onShowClick(showId, 0);
                }
            });

            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            favouriteHeartImage = itemView.findViewById(R.id.favoriteHeartImage);
        }
    }



}
