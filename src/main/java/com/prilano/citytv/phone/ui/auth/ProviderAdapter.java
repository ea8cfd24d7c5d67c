/*
 * Binds a list of provider models to rows that show a logo or, lacking one, the provider's title,
 * and passes row taps to a ProviderOnClickListener. Every row uses the same cell layout and takes
 * its position as its stable id.
 */
package com.prilano.citytv.phone.ui.auth;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.R;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Logs;

import java.util.List;

public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ViewHolder> {

	public final static String NAME		= ProviderAdapter.class.getSimpleName();



	
	interface ProviderOnClickListener {

		public void onProviderClick(Provider provider);

	}

	private         List<LoginFragment.Model>  modelList;
	private ProviderOnClickListener providerClickHandler;



	public ProviderAdapter(List<LoginFragment.Model> modelList, ProviderOnClickListener providerClickHandler) {
		
		super();
		
		this.modelList            = modelList;
		this.providerClickHandler = providerClickHandler;

		setHasStableIds(true);
	}

	/**
	 * Position serves as the stable id, which holds because LoginFragment installs a new adapter
	 * for each provider list.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {

		return R.layout.provider_cell;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// getItemViewType always returns the cell layout, so the plain View branch is not reached
		// through this adapter's own types.
		View container = (viewType == R.layout.provider_cell) ?

				LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false) :

				new View(parent.getContext());

		return new ViewHolder(container);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		Uri imageUri = modelList.get(position).provider.imageUri;
		// A provider without a logo is named by its title; with a logo the title stays empty.
		boolean hasLogo = imageUri != null && !imageUri.toString().isEmpty();
		holder.text.setText(hasLogo ? "" : modelList.get(position).provider.title);

		// Visibility is set only here; for a null uri the image keeps whatever visibility the
		// layout or an earlier bind left.
		if (imageUri != null) {
			
			holder.image.setVisibility(View.VISIBLE);
			
			Glide.with(holder.itemView.getContext()).load(imageUri).apply(Application.newGlideRequestOptions()).into(holder.image);
		}
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {

		// Clears the logo so a reused row does not briefly show the previous provider's image.
		holder.image.setImageDrawable(null);
	}





	@Override
	public int getItemCount() {

		return modelList.size();
	}






	/**
	 * An inner class, so the click handler can read the adapter's modelList and
	 * providerClickHandler.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		ImageView	image;
		TextView	text;

		public ViewHolder(final View container) {

			super(container);

			image	= container.findViewById(R.id.image);
			text	= container.findViewById(R.id.title);



			container.setOnClickListener(view -> {

				Logs.w(NAME, "ViewHolder onClickListener");

				// Looks up the model at click time through getAdapterPosition rather than
				// capturing it at bind time.
				providerClickHandler.onProviderClick(modelList.get(getAdapterPosition()).provider);
			});
		}
	}
}
