/*
 * Binds a list of menu models to RecyclerView rows, and each model's layoutId serves as both its
 * view type and the layout to inflate. Primary rows register with the default EventBus when
 * created. A click on one posts an OnMenuClickEvent that every registered primary holder receives
 * on the main thread, and each then turns red if its category matches the clicked one or white
 * otherwise. The adapter keeps each primary holder it creates so that detaching can unregister
 * them. Secondary rows open a Play Store page, the version row toggles a "test" ad key value that
 * disableTestValues later resets, and primary clicks also send a page-section analytics map.
 */
package com.prilano.citytv.phone.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.analytics.Analytics;
import com.prilano.citytv.phone.model.UserFavShows;
import com.prilano.citytv.phone.ui.auth.AuthenticationManager;
import com.prilano.citytv.phone.ui.auth.AuthenticationState;
import com.prilano.library.ad.AdsManager;
import com.prilano.library.util.Intents;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Menu entries list RecyclerView.Adapter
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuItemViewHolder> {

	// data
	private final List<MenuModel> menuItems;

	/**
	 * Created once from the constructor's context and reused for every row inflated.
	 */
	private final LayoutInflater layoutInflater;

	// every primary holder made, each registered with EventBus until the adapter is detached
	private final List<PrimaryMenuItemViewHolder> primaryHolders = new ArrayList<>();

	// time of the last toggle of the 'test' ad key value
	private static long testTimestamp;

	/**
	 * Resets the "test" ad network key value to "no" once more than 2 hours have passed since it was last toggled.
	 */
	public static void disableTestValues() {
		final long currentTimestamp = System.currentTimeMillis();
		final long expiredTimestamp = currentTimestamp - 2 * 60 * 60 * 1000;  // 2 hours ago
		// testTimestamp is static and starts at zero, so a call before any toggle in the process
		// always writes "no". Example: toggled at time T, a call at T + 1h gives expiredTimestamp
		// T - 1h, which is not greater than T, so the value is kept; at T + 3h it gives T + 1h and
		// the value is reset.
		if (expiredTimestamp > testTimestamp) {
			AdsManager.getSetupParameters().addAdMobNetworkKeyValue("test", "no");
		}
	}

	/**
	 * Creates a new menu list adapter.
	 *
	 * @param context  A context.
	 * @param items    The initial items.
	 */
	public MenuAdapter(@NonNull final Context context, @Nullable final List<MenuModel> items) {
		// A null list becomes an immutable empty list, so getItemCount returns 0; a non-null list
		// is kept by reference, so later changes to it show on the next bind.
		this.menuItems = items == null ? Collections.<MenuModel>emptyList() : items;
		this.layoutInflater = LayoutInflater.from(context);
		// The stable ids come from getItemId, which hands back the position.
		setHasStableIds(true);   // for better RecyclerView's performance
	}

	@Override
	public MenuItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// viewType is the layout resource id returned by getItemViewType, so it can be inflated
		// directly.
		final View view = this.layoutInflater.inflate(viewType, parent, false);
		// Only the primary list cell layout gets the primary holder; every other layout, including
		// the secondary and version cells, gets the base holder.
		final MenuItemViewHolder holder = viewType == R.layout.menu_primary_list_cell ? new PrimaryMenuItemViewHolder(view) : new MenuItemViewHolder(view);
		// The holder has already registered with EventBus in its constructor; keeping it here is
		// what lets onDetachedFromRecyclerView unregister it.
		if (holder instanceof PrimaryMenuItemViewHolder) this.primaryHolders.add((PrimaryMenuItemViewHolder) holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MenuItemViewHolder holder, final int position) {
		// update replaces the holder's model, so a recycled holder drops the model of the row it
		// showed before.
		holder.update(this.menuItems.get(position));
	}

	@Override
	public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);

		// remove EventBus subscription of every primary holder made, whether laid out, cached or
		// pooled
		for (final PrimaryMenuItemViewHolder viewHolder : this.primaryHolders) {
			viewHolder.destroy();
		}
		// Emptying the list means a later detach only unregisters holders created after this one.
		this.primaryHolders.clear();
	}

	@Override
	public int getItemCount() {
		return this.menuItems.size();
	}

	@Override
	public int getItemViewType(final int position) {
		return this.menuItems.get(position).layoutId;
	}

	/**
	 * @return full list of menu items
	 */
	public List<MenuModel> getMenuItems() {
		return this.menuItems;
	}

	/**
	 * Because ids equal positions, they stay tied to an item only while items are not inserted,
	 * removed or moved.
	 */
	@Override
	public long getItemId(final int position) {
        //Note: the position is used as the ID of this menu item
		return position;
	}

	/**
	 * The {@link MenuItemViewHolder} based model holder.
	 */
	public static final class MenuModel {

		/**
		 * layoutId 0 makes this model empty; it is the default model for holders, for null binds
		 * and for events built from null.
		 */
		public static final MenuModel EMPTY = new MenuModel(0, "", "", 0, 0, "");

		// data
		public final int layoutId;
		public final String category;
		public final String title;
		public final int imageResId;
		public final int redImageResId;
		public final String extraInfo;

		/**
		 * The only mutable state of a model; the selection event sets it and doUpdate reads it,
		 * and since it lives on the model in the adapter's list, a later rebind keeps the colour.
		 */
		private boolean isSelected;
		public final boolean isEmpty;

		/**
		 * Default constructor.
		 *
		 * @param layoutId   A PRIMARY / SECONDARY menu layoutId.
		 * @param category   A menu category.
		 * @param title   A menu title.
		 * @param imageResId A default resId of a menu image.
		 * @param redImageResId A red resId of a menu image.
		 * @param extraInfo	 An extra info regarding this menu (for example - the Play Store app page to be opened).
		 */
		public MenuModel(final int layoutId, final String category, final String title, final int imageResId, final int redImageResId, final String extraInfo) {
			this.layoutId = layoutId;
			this.category = category;
			this.title = title;
			this.imageResId = imageResId;
			this.redImageResId = redImageResId;
			this.extraInfo = extraInfo;
			// Any layoutId of 0 or below counts as empty, and empty models are skipped by clicks
			// on base rows, by binding and by selection events.
			this.isEmpty = layoutId < 1;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof MenuModel)) {
				return false;
			}
			final MenuModel that = (MenuModel) o;
			// Title, category, extraInfo and selection are ignored, so two models with the same
			// layout and default image compare equal; hashCode uses the same two fields, which
			// keeps the two methods consistent.
			return that.layoutId == this.layoutId && that.imageResId == this.imageResId;
		}

		@Override
		public int hashCode() {
			return this.layoutId ^ this.imageResId;
		}

		public boolean isSelected() {
			return this.isSelected;
		}

		public MenuModel setIsSelected(final boolean isSelected) {
			this.isSelected = isSelected;
			return this;
		}
	}

	/**
	 * The base {@link RecyclerView.ViewHolder} for a single menu entry.
	 */
	static /*non-private*/ class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		// ui
		public final TextView menuTitle;
		public final ImageView menuImage;

		// data
		protected MenuModel model = MenuModel.EMPTY;

		/**
		 * Colours are resolved once per holder: grey for base rows, red and white for selected and
		 * unselected primary rows.
		 */
		private final int grey;
		protected final int red;
		protected final int white;

		private MenuItemViewHolder(@NonNull final View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			this.menuTitle = itemView.findViewById(R.id.menuTitle);
			this.menuImage = itemView.findViewById(R.id.menuImage);

			final Resources res = itemView.getContext().getResources();
			this.grey = res.getColor(R.color.city_grey);
			this.red = res.getColor(R.color.city_red);
			this.white = res.getColor(R.color.city_white);
		}

		@Override
		public void onClick(final View view) {
                final Context context = view.getContext();

                // ignore if we have nothing to offer
                if (this.model.isEmpty) {
                    return;
                }

                // secondary cells open a Play Store page, the version cell toggles the 'test' ad key value
                if (this.model.layoutId == R.layout.menu_secondary_list_cell) {
                    final String url = this.model.extraInfo;
                    // The null check means no activity is started when no Play Store intent can be
                    // built from extraInfo.
                    final Intent intent = Intents.playStore(context, Intents.PlayStorePlace.APP_PAGE, url);
                    if (intent != null) {
                        context.startActivity(intent);
                    }

                } else if (this.model.layoutId == R.layout.version_text_cell) {
                    final String testValue = (String) AdsManager.getSetupParameters().getAdMobNetworkKeyValues().get("test");
                    // A missing, empty or "yes" value becomes "no", and any other value, including
                    // "no", becomes "yes"; for example null gives "no" and "no" gives "yes".
                    String keyVal = TextUtils.isEmpty(testValue) || testValue.equals("yes") ? "no" : "yes";
					AdsManager.getSetupParameters().addAdMobNetworkKeyValue("test", keyVal);

					// in any case save the timestamp when the value was toggled
					final long currentTimestamp = System.currentTimeMillis();
					// This static write starts the two-hour window that disableTestValues checks.
					MenuAdapter.testTimestamp = currentTimestamp;

					Logs.a("MenuAdapter.onCreateView() :: 'hidden' was clicked :: AdOps value used from now on: test=" + keyVal);
                }
		}

		protected void update(@Nullable final MenuModel model) {
			// A null model binds EMPTY, and for an empty model the text and colour from the row's
			// previous binding are left in place.
			final MenuModel newModel = model == null ? MenuModel.EMPTY : model;
			this.model = newModel;
			if (this.model.isEmpty) {
				return;
			}

			this.menuTitle.setText(this.model.title);
			this.menuTitle.setTextColor(this.grey);
		}
	}

	@SuppressWarnings("ConstantConditions")
	public static class PrimaryMenuItemViewHolder extends MenuItemViewHolder {

        /**
         * Reused across clicks of this holder; every click puts the same set of keys, so no value
         * from an earlier click is left unreplaced.
         */
        public HashMap<String, Object> analyticsData = new HashMap<>();

		private PrimaryMenuItemViewHolder(@NonNull final View itemView) {
			super(itemView);
			// Registration happens at creation and is undone only by destroy, which the adapter
			// calls on detach.
			EventBus.getDefault().register(this);
		}

		@Override
		protected void update(@Nullable final MenuAdapter.MenuModel model) {
			super.update(model);
			// Runs after the base update so red or white replaces the grey it set, and the icon
			// follows the model's selection flag.
			doUpdate();
		}

		@Override
		public void onClick(final View view) {
            ApplicationActivity appActivity = null;
            // When the view's context is not an ApplicationActivity the cast throws, appActivity
            // stays null, the event is still posted and analytics are skipped.
            try {
                appActivity = (ApplicationActivity) view.getContext();
            } catch (ClassCastException e) { }

			// The post also reaches this holder, which is how the clicked row turns red while rows
			// of other categories turn white.
			EventBus.getDefault().post(new OnMenuClickEvent(this.model));

            // Analytics
            if (appActivity != null && appActivity.getAnalytics() != null) {
				// The category is lowercased and prefixed, so "all shows" gives "city : all
				// shows".
				final String nowString = "city : " + this.model.category.toLowerCase();
				final String currentMenuString = "city : " + this.model.category.toLowerCase();
				final String currentPagesString = currentMenuString != null ? currentMenuString : "city : " + this.model.category.toLowerCase();
				String fullUserFavs = UserFavShows.getUserFavourites(appActivity);
				// The placeholder keeps the later toLowerCase call from running on null.
				if (fullUserFavs == null) {
					fullUserFavs = "no favourites";
				}

				String section = nowString;
				String subSection = currentMenuString;
				String subSection2 = "na";
				String contentName = "na";
				String category = "";
				String pages = currentPagesString;
				String bduProvider = "na";
				String pageType = "";
				String authenticationType = "na";
				String contentType = "non-content";
				// currentMenu changes only when it does not already contain the category, so
				// clicking the same menu again keeps previousMenu. Example: currentMenu "city :
				// home", click "schedule", and previousMenu becomes "city : home" while
				// currentMenu becomes "city : schedule".
				if (!Analytics.currentMenu.contains(this.model.category)) {
					Analytics.previousMenu = Analytics.currentMenu;
					Analytics.currentMenu = "city : " + this.model.category.toLowerCase();
				}

				// The four known categories each replace section, category, pageType and
				// subSection, and any other category keeps the defaults above. With AdobePass
				// authentication the provider title, lowercased, becomes bduProvider; otherwise
				// authenticationType and bduProvider are "na". The home branch leaves
				// appActivity.isAuthenticated as it was, while the other three set it from the
				// auth state.
				if (this.model.category.equals("home")) {
				authenticationType = "tv_subscriber_login";
				if(appActivity.authState instanceof AuthenticationState.AdobePassAuthentication){
					final AuthenticationState.AdobePassAuthentication adobeState = (AuthenticationState.AdobePassAuthentication)(appActivity.authState);
					bduProvider = adobeState.provider.title.toLowerCase();
				}else{
					authenticationType = bduProvider = "na";
				}
					section = "city : home";
					category = "homepage";
						pageType = "homepage";
						subSection = "na";
				} else if (this.model.category.equals("all shows")) {
				authenticationType = "tv_subscriber_login";
				if(appActivity.authState instanceof AuthenticationState.AdobePassAuthentication){
					final AuthenticationState.AdobePassAuthentication adobeState = (AuthenticationState.AdobePassAuthentication)(appActivity.authState);
					bduProvider = adobeState.provider.title.toLowerCase();
					appActivity.isAuthenticated = true;
				}else{
					appActivity.isAuthenticated = false;
					authenticationType = bduProvider = "na";
				}
					section = "city : all shows";
					category = "shows";
						pageType = "navigation";
						subSection = "na";
				} else if (this.model.category.equals("schedule")) {
				authenticationType = "tv_subscriber_login";
				if(appActivity.authState instanceof AuthenticationState.AdobePassAuthentication){
					final AuthenticationState.AdobePassAuthentication adobeState = (AuthenticationState.AdobePassAuthentication)(appActivity.authState);
					bduProvider = adobeState.provider.title.toLowerCase();
					appActivity.isAuthenticated = true;
				}else{
					appActivity.isAuthenticated = false;
					authenticationType = bduProvider = "na";
				}
					section = "city : schedule";
					category = "schedule";
						pageType = "other";
						subSection = "na";
				} else if (this.model.category.equals("settings")) {
				authenticationType = "tv_subscriber_login";
				if(appActivity.authState instanceof AuthenticationState.AdobePassAuthentication){
					final AuthenticationState.AdobePassAuthentication adobeState = (AuthenticationState.AdobePassAuthentication)(appActivity.authState);
					bduProvider = adobeState.provider.title.toLowerCase();
					appActivity.isAuthenticated = true;
				}else{
					appActivity.isAuthenticated = false;
					authenticationType = bduProvider = "na";
				}
					section = "city : settings";
					category = "selfserve";
						pageType = "other";
						subSection = "na";
				}


				analyticsData.put("section", section);
				analyticsData.put("subSection", subSection);
				analyticsData.put("subSection2", subSection2);
				analyticsData.put("contentName", contentName);
				analyticsData.put("contentType", contentType);
				analyticsData.put("category", category);
				// Read after the branches so it reflects the flag they may have just set.
				analyticsData.put("authenticationStatus", (appActivity.isAuthenticated ? "authenticated" : "not-authenticated"));
				analyticsData.put("pages", pages);
				analyticsData.put("devApp", appActivity.devApp);
				analyticsData.put("bduProvider", bduProvider);
				analyticsData.put("pageType", pageType);
				analyticsData.put("entitlementStatus", "entitled");
				analyticsData.put("authenticationType", authenticationType);
				analyticsData.put("notificationType", "na");
				analyticsData.put("previousString", Analytics.previousMenu);
				analyticsData.put("notificationPermissions", appActivity.analytics.getNotificationStatus(appActivity) ? "granted" : "denied");
				analyticsData.put("casting", "false");
				analyticsData.put("location", appActivity.getLocation().region);
				analyticsData.put("authenticationID", AuthenticationManager.getAuthID());
				analyticsData.put("userFavourites", fullUserFavs.toLowerCase());
				analyticsData.put(Analytics.VISITTIMEINFO_KEY, Analytics.visitInfo());

				// The resolved section is passed as the page name along with the whole map.
				appActivity.analytics.trackPageSection(section, analyticsData);
            }
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEventBusEvent(@Nullable final OnMenuClickEvent event) {
			// An empty event never changes selection, and empty holders ignore every event.
			if (this.model.isEmpty || event == null || event.model.isEmpty) {
				return;
			}

			// Selection is by category string equality, so every row sharing the clicked category
			// becomes selected and all others are cleared.
			this.model.setIsSelected(event.model.category.equals(this.model.category));
			doUpdate();
		}

        private void doUpdate() {
            if (this.model.isSelected) {
				this.menuTitle.setTextColor(this.red);
                this.menuImage.setImageResource(this.model.redImageResId);
            } else {
				this.menuTitle.setTextColor(this.white);
				this.menuImage.setImageResource(this.model.imageResId);
            }
        }

		private void destroy() {
			// Must run before the holder is dropped, since the default EventBus holds a reference
			// to each registered subscriber.
			EventBus.getDefault().unregister(this);
		}
	}
}
