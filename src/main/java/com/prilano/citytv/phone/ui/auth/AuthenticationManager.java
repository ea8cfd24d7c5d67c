/*
 * Keeps one process-wide sign-in state for the app's two live channels and connects it to the
 * AdobePassManager. init builds provider entries from the configuration JSON and passes them, with
 * the channel list, to the manager. It also registers its own listener, so a successful load runs
 * checkAuthentication. checkAuthentication and logout post AuthenticationState values into one
 * shared live data object and keep the signed-in provider id in the app's private preferences, and
 * the entitlement queries read the current value from that same object. init must run before
 * checkAuthentication, because it stores the context that method casts to ApplicationActivity.
 */
package com.prilano.citytv.phone.ui.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.citytv.phone.model.AdbModelJava;
import com.prilano.citytv.phone.model.BduModelJava;
import com.prilano.library.adobepass.AdobePassManager;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.OnInitListener;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Activities;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
public class AuthenticationManager {

	public static final String NAME = AuthenticationManager.class.getSimpleName();
	public static final String	KEY_AUTHENTICATION	= "PREFS_AUTHENTICATION";
	public static final String	KEY_PROVIDER_ID		= "PREFS_PROVIDER_ID";
	
	public static String userUpStreamID;

	private static AuthenticationManager instance = null;

	// Double-checked lazy creation: the second null test inside the class lock stops two threads
	// that both saw null from each building an instance.
	public static AuthenticationManager getInstance() {

		if (instance == null) {

			synchronized (AuthenticationManager.class) {

				if (instance == null) {

					instance = new AuthenticationManager();
				}
			}
		}

		return instance;
	}



	private final String REQUESTOR_ID = "";

	private final String IMAGE_URL = "https://lh3.googleusercontent.com/VOx-xmv_wYE1XkcGAelBmgiEkLnfONH2CGevSXAmYSPWY3vd-BAIdcLADPOI2L8k1Q=w300";

	private final String CHANNEL_ID_CITY    = "cityvideolive";
	private final String CHANNEL_NAME_CITY  = "CityVideo";

	private final String CHANNEL_ID_NOW   = "cityvideoliveplus";
	private final String CHANNEL_NAME_NOW = "CityVideoNow";

	public final Channel	CHANNEL_CITY	= new Channel(CHANNEL_ID_CITY, CHANNEL_NAME_CITY, IMAGE_URL, true);
	public final Channel	CHANNEL_PLUS 	= new Channel(CHANNEL_ID_NOW, CHANNEL_NAME_NOW, IMAGE_URL, true);

	// NoAuthentication also copies this list, so its order and contents shape the signed-out
	// channel list.
	private final List<Channel>			CHANNEL_LIST	= Arrays.asList(CHANNEL_CITY, CHANNEL_PLUS);
	// Ids of the two channels in list order; every provider built in this class gets this id list
	// and CHANNEL_LIST, so each provider offers both channels.
	private final List<String>			CHANNEL_ID_LIST = Arrays.asList(CHANNEL_LIST.get(0).id, CHANNEL_LIST.get(1).id);
	private final Provider				ROGERS					= new Provider("Rogers", "Rogers", "https://assets.example/wp-content/uploads/2015/03/provider-logo-a.png", CHANNEL_ID_LIST, CHANNEL_LIST);
	private final Provider				ELASTIC_SSO				= new Provider("ElasticSSO", "ElasticSSO", "https://assets.example/wp-content/uploads/2012/07/provider-logo-b.jpg", CHANNEL_ID_LIST, CHANNEL_LIST);

	// Used by init only when the configuration yields no providers.
	private final List<Provider>		PROVIDER_LIST_FALLBACK	= Arrays.asList(ROGERS, ELASTIC_SSO);
	
	private										Details		adobePassDetails;
	private AdbModelJava adbModel;

	// Filled by init from the configuration; each init call appends to it.
	private										List<Provider>	PROVIDER_LIST	= new ArrayList<>();

	// Added first to init's listener list; a successful load runs checkAuthentication, and a
	// failed one does nothing here.
	private final OnInitListener	initListener	= loaded -> {

		if (loaded) {

			checkAuthentication();
		}
	};

	private final AdobePassManager			adobePassManager	= new AdobePassManager();
	private AuthenticationStateLiveData	authenticationStateLiveData;
	
	private Context activityContext;

	
	// Each BDU becomes a provider whose id and title are both the BDU id and whose logo is its
	// url. For example, a configuration with no BDUs leaves PROVIDER_LIST empty, so Details gets
	// the two fallback providers. The caller's listener, if any, is added after initListener in
	// the list handed to the manager.
	public void init(Context context, JSONObject adb, OnInitListener listener) {
		adbModel = new AdbModelJava(adb);
		for (BduModelJava bdu : adbModel.listBdus){
			String id = bdu.id;
			String url = bdu.url;
			PROVIDER_LIST.add(new Provider(id, id, url, CHANNEL_ID_LIST, CHANNEL_LIST));
		}

		// fall back to the built-in providers when the configuration lists none
		List<Provider> providers = PROVIDER_LIST.isEmpty() ? PROVIDER_LIST_FALLBACK : PROVIDER_LIST;

		adobePassDetails = Details.of(context, this.adbModel.requestor_id, CHANNEL_LIST, providers, R.raw.city_tv_adobe_pass, "ADOBE_PASS_KEYSTORE_PASSWORD");

		ArrayList<OnInitListener> initListeners = new ArrayList<>();
		initListeners.add(initListener);
		
		if (listener != null) {
			
			initListeners.add(listener);
		}

		String softwareStatement = AdbModelJava.software_statement;
		String redirectUri = context.getResources().getString(R.string.redirect_uri);
		adobePassManager.init(context, "sp.auth.adobe.com/adobe-services", adobePassDetails, initListeners, softwareStatement, redirectUri);

		// Stored only after the manager is initialised; checkAuthentication reads it and casts it
		// to ApplicationActivity.
		activityContext = context;
	}

	private AuthenticationManager() {

		super();
		// Created once here, so every observer and query shares the same state object for the life
		// of the process.
		authenticationStateLiveData = new AuthenticationStateLiveData();
	}

	// Runs the manager's local sign-in check and turns its result into a posted state plus a
	// stored provider id, with the loading indicator shown around the check. It returns early with
	// nothing posted when the stored activity is no longer valid.
	public void checkAuthentication() {

		ApplicationActivity	activity	= (ApplicationActivity) activityContext;

		if (! Activities.isValid(activity)) {

			return;
		}

		// The second argument turns the progress display on; the callback below turns it off with
		// false on both outcomes.
		activity.displayLoadingAndProgress(activity.isPreLoaderContainerShown(), true);

		SharedPreferences	preferences	= activity.getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);

		adobePassManager.checkAuthNLocally((provider, authenticationStatus, message) -> {

			// Only a non-empty provider with NO_ERROR counts as signed in; any other result clears
			// the stored provider id.
			if (!provider.isEmpty && (authenticationStatus == AdobePassManager.NO_ERROR)) {

				// postValue hands the value to the main thread later, so getValue read straight
				// after this call can still return the old state.
				authenticationStateLiveData.postValue(new AuthenticationState.AdobePassAuthentication(provider, Channel.EMPTY, ""));

				// Same key as KEY_PROVIDER_ID; an empty string marks that no provider is signed
				// in.
				preferences.edit().putString("PREFS_PROVIDER_ID", provider.id).apply();

			} else {

				authenticationStateLiveData.postValue(new AuthenticationState.NoAuthentication());

				preferences.edit().putString("PREFS_PROVIDER_ID", "").apply();
			}

			activity.displayLoadingAndProgress(activity.isPreLoaderContainerShown(), false);
		});
	}

	// getValue substitutes a NoAuthentication when nothing has been posted, so before the first
	// check every channel is a disabled copy and this returns false.
	public boolean isChannelEnabled(String id) {

		if (authenticationStateLiveData.getValue() != null) {

			List<Channel>	channels	= authenticationStateLiveData.getValue().channels;

			for (Channel channel : channels) {

				if (channel.id.equals(id) && channel.isEnabled()) {

					return true;
				}
			}
		}

		return false;
	}

	// Returns a new list on each call, in the order the current state holds its channels; it is
	// empty while signed out, since NoAuthentication disables every copy.
	public List<Channel> getEnabledEntitlements() {

		List<Channel>	enabledEntitlements	= new ArrayList<>();

		if (authenticationStateLiveData.getValue() != null) {

			List<Channel>	channels	= authenticationStateLiveData.getValue().channels;

			for (Channel channel : channels) {

				if (channel.isEnabled()) {

					enabledEntitlements.add(channel);
				}
			}
		}

		return enabledEntitlements;
	}

	// Same check as isChannelEnabled, using the id of CHANNEL_PLUS.
	public boolean isPlusEnabled() {

		if (authenticationStateLiveData.getValue() != null) {

			List<Channel>	channels	= authenticationStateLiveData.getValue().channels;

			for (Channel channel : channels) {

				if (channel.id.equals("cityvideoliveplus") && channel.isEnabled()) {

					return true;
				}
			}
		}

		return false;
	}

	// Clears the manager's session, posts a signed-out state and blanks the stored provider id;
	// the context must be an ApplicationActivity because of the cast.
	public void logout(Context context) {

		adobePassManager.logout(context);

		authenticationStateLiveData.postValue(new AuthenticationState.NoAuthentication());

		SharedPreferences	preferences	= ((ApplicationActivity) context).getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);

		preferences.edit().putString("PREFS_PROVIDER_ID", "").apply();
	}

	public AuthenticationStateLiveData getAuthenticationStateLiveData() {

		return authenticationStateLiveData;
	}

	// Never null: the live data returns a fresh NoAuthentication when no value has been set.
	public AuthenticationState getAuthState() {

		return authenticationStateLiveData.getValue();
	}

	@SuppressWarnings("unused")
	public List<Channel> getChannelList() {

		return CHANNEL_LIST;
	}

	@SuppressWarnings("unused")
	public Details getDetails() {

		return adobePassDetails;
	}

	@SuppressWarnings("unused")
	public AdobePassManager getAdobePassManager() {

		return adobePassManager;
	}

	//region Save functions


	/**
	 * Function to save data to application preference
	 * @param key key of relevant data
	 * @param data value to be saved, saving null with remove data
	 */
	public static void save(String key , String data){

		SharedPreferences.Editor    editor = UAirship.getApplicationContext().getSharedPreferences("com.prilano.citytv.phone",Context.MODE_PRIVATE).edit();

		editor.putString(key, data);
		editor.apply();


	}

	/**
	 * Function to retrieve data from application preferences
	 * @param key key of data to to be retrieve
	 * @return value of the given key
	 */
	public static String retrive( String key){

		SharedPreferences preferences	= UAirship.getApplicationContext().getSharedPreferences("com.prilano.citytv.phone", Context.MODE_PRIVATE);

		// Returns the stored string, or null when the key is absent.
		return (preferences.getString(key,null)!=null)?preferences.getString(key,null):null;
	}

	/**
	 * Function to remove data from application preferences
	 * @param key key of data to to be removed
	 */
	public static void remove(String key){

		SharedPreferences.Editor    editor = UAirship.getApplicationContext().getSharedPreferences("com.prilano.citytv.phone",Context.MODE_PRIVATE).edit();

		editor.remove(key);

		editor.apply();

	}

	// Returns null when the key is absent or the read throws.
	public static String getLoginUserID(){
		String id=null;
		try {
			id = retrive("LoginUserId");
		}

		catch (Exception e){

			e.printStackTrace();
		}
		return id;
	}

	// Maps a missing or empty stored id to "na"; for example, a stored "" yields "na" while a
	// stored "u42" yields "u42". If the read throws, the method returns null.
	public static String getAuthID(){
		String id=null;
		try {
			id = retrive("LoginUserId");

			id = (id == null || id.equals("")) ? "na" : id;
		}

		catch (Exception e){

			e.printStackTrace();
		}
		return id;
	}








	//endregion



}
