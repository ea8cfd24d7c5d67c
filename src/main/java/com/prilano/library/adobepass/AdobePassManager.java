/*
 * Wraps the AccessEnabler SDK to run a pay-TV sign-in flow. init registers a requestor;
 * authentication then resolves a Provider from Details and marks which of its channels are
 * preauthorized, either by checking an existing session or through a remote login with a provider
 * web dialog; authorization fetches a token for one channel. Each operation installs its own
 * delegate through the static AccessEnabler.setDelegate, replacing the one set before, and results
 * reach listeners as posts on a main-looper Handler. The fields currentProvider, state and the
 * pending listeners are shared by all operations, and clearResources drops queued posts and the
 * login dialog before each new one. Until init has succeeded, the check methods report
 * ERROR_INIT_ACCESS_ENABLER synchronously.
 */
package com.prilano.library.adobepass;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AdobePassManager {

	public static final String NAME = AdobePassManager.class.getSimpleName();

	/**
	 * Internal progress markers; a successful web login only goes on to request an authentication
	 * token while state is STATE_AUTH_N or STATE_AUTH_Z.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_AUTH_N = 1;
	private static final int STATE_AUTH_Z = 2;
	/**
	 * Codes handed to the authN and authZ listeners; NO_ERROR marks success and every other value
	 * comes with Provider.EMPTY or an empty token.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_INIT_ACCESS_ENABLER = 1;
	public static final int ERROR_MVPD_NOT_FOUND = 2;
	public static final int ERROR_PROVIDER_NOT_FOUND = 3;
	public static final int ERROR_BAD_CREDENTIALS_WITHOUT_PROVIDER_DIALOG = 4;
	public static final int ERROR_BAD_CREDENTIALS_WITH_PROVIDER_DIALOG = 5;
	public static final int ERROR_CHANNEL_NOT_FOUND = 6;
	public static final int ERROR_CHANNEL_NOT_ALLOWED = 7;
	public static final int ERROR_AUTH_Z_TOKEN_FAILURE = 8;
	public static final int ERROR_SERVER_ERROR = 9;

	public static final String ENVIRONMENT_PRODUCTION = "sp.auth.adobe.com/adobe-services";
	public static final String ENVIRONMENT_STAGING = "sp.auth-staging.adobe.com/adobe-services";

	/**
	 * Shared delegate installed after init succeeds and on logout and destroy, so later SDK
	 * callbacks no longer run this manager's flow logic.
	 */
	private static final AccessEnablerDelegate emptyDelegate = new AccessEnablerDelegate();

	/**
	 * Session GUID taken from the last authorization token; kept across token callbacks that lack
	 * the tags and reset to empty only by logout.
	 */
	private String adobePassId= "";
	private AccessEnabler accessEnablerOptional = null;
	private Details details = Details.empty();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Held weakly so the manager does not keep a dialog, or the context it was built with, alive;
	 * cleared each time the dialog is dismissed.
	 */
	private WeakReference<Dialog> providerLoginDialogReference = new WeakReference<>(null);
	/**
	 * Pending listeners shared across calls: a check method given null keeps the previous one, and
	 * a success result is delivered once and then cleared.
	 */
	private OnAuthNListener onAuthNListenerOptional = null;
	private OnAuthZListener onAuthZListenerOptional = null;
	private String environment = ENVIRONMENT_PRODUCTION;
	private Provider currentProvider = Provider.EMPTY;
	private int state = STATE_IDLE;

	/**
	 * Any environment other than the two constants falls back to production, so "dev" becomes
	 * ENVIRONMENT_PRODUCTION. Listeners hear the outcome later on the main thread from the
	 * requestor callback, or at once on the caller's thread if setup throws.
	 */
	public void init(Context context, String environment, Details details, List<OnInitListener> onInitListeners,
	                 String appId, String key) {

		clearResources();

		this.details = details;
		this.environment = ENVIRONMENT_PRODUCTION.equals(environment) || ENVIRONMENT_STAGING.equals(environment) ? environment : ENVIRONMENT_PRODUCTION;
		boolean error = false;

		final List<String> environmentsList = new ArrayList<String>(1);
		environmentsList.add(this.environment);

		try{
			// The SDK instance is created with the application context rather than the caller's.
			final AccessEnabler accessEnabler = AccessEnabler.Factory.getInstance(context.getApplicationContext(), appId, key);
			accessEnabler.setRequestor(this.details.getRequestorId(), environmentsList);
			// Stored before the requestor result arrives, so isInitReady is already true while
			// registration is pending and only turns false if the callback reports failure.
			this.accessEnablerOptional = accessEnabler;

			AccessEnabler.setDelegate(new AccessEnablerDelegate() {

				@Override
				public void setRequestorComplete(final int id) {
					// Any value but ACCESS_ENABLER_STATUS_SUCCESS is treated as failure.
					final boolean success = AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS == id;
					final String message = NAME + ".init() :: %s requestorId=" + details.getRequestorId();

					if(success) {
						Log.w(NAME, String.format(message, "success"));
					} else {
						Log.e(NAME, String.format(message, "error"));
						accessEnablerOptional = null;
					}

					// An empty listener list returns here, which also skips the delegate reset
					// below.
					if(onInitListeners.isEmpty()) {
						return;
					}

					// Listeners are always called on the main thread, whatever thread delivers the
					// SDK callback.
					handler.post(() -> {
						for(OnInitListener onInitListener : onInitListeners) {
							onInitListener.onInit(success);
						}
					});

					// On success the init delegate is swapped for emptyDelegate; on failure
					// accessEnablerOptional is already null, so this delegate stays installed.
					if(isInitReady()) {
						AccessEnabler.setDelegate(emptyDelegate);
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
			accessEnablerOptional = null;
			error = true;
		}

		// The exception path notifies every listener with false synchronously, on the caller's
		// thread.
		if(error) {
			for(OnInitListener onInitListener : onInitListeners) {
				onInitListener.onInit(false);
			}
		}
	}

	/**
	 * Checks an existing session without UI: checkAuthentication leads to setAuthenticationStatus,
	 * then getSelectedProvider to selectedProvider, then checkPreauthorizedResources to
	 * preauthorizedResources, which reports the provider. A failure at any step posts an error
	 * code with Provider.EMPTY.
	 */
	public void checkAuthNLocally(final OnAuthNListener onAuthNListener) {
		currentProvider = Provider.EMPTY;
		state = STATE_AUTH_N;

		if(isInitReady()) {
			onAuthNListenerOptional = null == onAuthNListener ? onAuthNListenerOptional : onAuthNListener;

			// Removes queued results of earlier operations, so a stale post cannot reach the
			// listener just set.
			clearResources();

			if(isInitReady()) {
				// Captured in a final local so the delegate's callbacks keep calling this same SDK
				// instance.
				final AccessEnabler accessEnabler = accessEnablerOptional;

				AccessEnabler.setDelegate(new AccessEnablerDelegate() {

					@Override
					public void setAuthenticationStatus(final int status, final String error) {
						final boolean success = AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS == status;

						if(success) {
							Log.w(NAME, NAME + ".checkAuthNLocally() -> setAuthenticationStatus() :: success : call accessEnabler.getSelectedProvider()");
							accessEnabler.getSelectedProvider();
						} else {
							Log.e(NAME, NAME + ".checkAuthNLocally() -> setAuthenticationStatus() :: status=" + status + " : error=" + error);

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_BAD_CREDENTIALS_WITHOUT_PROVIDER_DIALOG, "");
								}
							});
						}
					}

					@Override
					public void selectedProvider(final Mvpd mvpd) {
						if(null == mvpd || TextUtils.isEmpty(mvpd.getDisplayName())) {
							Log.e(NAME, NAME + ".checkAuthNLocally() -> selectedProvider() :: mvpd=" + mvpd + " not found");
							state = STATE_IDLE;

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_MVPD_NOT_FOUND, "");
								}
							});

							return;
						}
						// The lookup result is tested through its isEmpty flag rather than against
						// null.
						final Provider provider = details.findProviderById(mvpd.getId());

						if(provider.isEmpty) {
							Log.e(NAME, NAME + ".checkAuthNLocally() -> selectedProvider() :: provider=" + mvpd.getId() + " not found");
							state = STATE_IDLE;

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_PROVIDER_NOT_FOUND, "");
								}
							});

							return;
						}
						Log.w(NAME, NAME + ".checkAuthNLocally() -> selectedProvider() :: mvpd=" + mvpd.getDisplayName() + " : calling 'accessEnabler.checkPreauthorizedResources()'");
						currentProvider = provider;
						// The SDK receives a copy of the provider's channel ids, not the
						// provider's own collection.
						accessEnabler.checkPreauthorizedResources(new ArrayList<>(currentProvider.channelIds));
					}

					@Override
					public void preauthorizedResources(ArrayList<String> resourceIds) {
						if(null == resourceIds) {
							resourceIds = new ArrayList<>(0);
						}

						// Every channel is disabled first, then enabled only if a returned id
						// equals its id and is listed in channelIds. With channels A, B, C all in
						// channelIds and a result of [B, X], only B ends enabled and X is ignored.
						for(Channel channel : currentProvider.channels) {
							channel.setEnabled(false);

							for(String resourceId : resourceIds) {
								if(channel.id.equals(resourceId) && currentProvider.channelIds.contains(resourceId)) {
									channel.setEnabled(true);
								}
							}
						}
						Log.w(NAME, NAME + ".checkAuthNLocally() -> preauthorizedResources() :: allowedResourceIds=" + resourceIds);
						state = STATE_IDLE;

						// The listener is called once and cleared, so a later callback with no new
						// listener reports nothing.
						handler.post(() -> {
							if(null != onAuthNListenerOptional) {
								onAuthNListenerOptional.onAuthN(currentProvider, NO_ERROR, "");
								onAuthNListenerOptional = null;
							}
						});
					}
				});

				accessEnabler.checkAuthentication();
			}
		} else {
			// Without an SDK instance the listener is called directly on the caller's thread, not
			// posted.
			if(null != onAuthNListener) {
				onAuthNListener.onAuthN(currentProvider, ERROR_INIT_ACCESS_ENABLER, "");
			}
			state = STATE_IDLE;
		}
	}

	/**
	 * Same callback chain as checkAuthNLocally, but it starts with setSelectedProvider and
	 * getAuthentication, and the SDK may also ask for the provider list or a login URL. Errors
	 * from a failed authentication status use ERROR_BAD_CREDENTIALS_WITH_PROVIDER_DIALOG.
	 */
	public void checkAuthNRemotely(final Context context, final Providers providers, final Provider provider, final OnAuthNListener onAuthNListener) {
		state = STATE_AUTH_N;

		if(isInitReady()) {
			currentProvider = provider;
			onAuthNListenerOptional = null == onAuthNListener ? onAuthNListenerOptional : onAuthNListener;

			clearResources();

			if(isInitReady()) {
				final AccessEnabler accessEnabler = accessEnablerOptional;
				// Posted rather than called, so it runs on the main thread after this method
				// returns; it is still removed if another operation calls clearResources first.
				handler.post(() -> openProviderLoginDialogCustomTabs(context, providers));

				AccessEnabler.setDelegate(new AccessEnablerDelegate() {

					@Override
					public void setAuthenticationStatus(final int status, final String error) {
						final boolean success = AccessEnabler.ACCESS_ENABLER_STATUS_SUCCESS == status;

						if(success) {
							Log.w(NAME, NAME + ".checkAuthNRemotely() -> setAuthenticationStatus() :: success : call accessEnabler.getSelectedProvider()");
							accessEnabler.getSelectedProvider();
						} else {
							Log.w(NAME, NAME + ".checkAuthNRemotely() -> setAuthenticationStatus() :: status=" + status + " : error=" + error);

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_BAD_CREDENTIALS_WITH_PROVIDER_DIALOG, "");
								}
							});
						}
					}

					@Override
					public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
						if(null == mvpds) {
							mvpds = new ArrayList<>(0);
						}
						Log.w(NAME, NAME + ".checkAuthNRemotely() -> displayProviderDialog() :: mvpds=" + mvpds);

						// Keeps configured providers whose id matches a non-null Mvpd id, in the
						// configured order. Configured [p1, p2, p3] with mvpds [p3, p1] gives [p1,
						// p3].
						final List<Provider> allProviders = new ArrayList<>(details.getProviders());

						for(final Iterator<Provider> pIterator = allProviders.iterator(); pIterator.hasNext(); ) {
							boolean exists = false;
							final Provider p = pIterator.next();

							for(Mvpd mvpd : mvpds) {
								if(null == mvpd) {
									continue;
								}

								if(p.id.equals(mvpd.getId())) {
									exists = true;
									break;
								}
							}

							if(!exists) {
								pIterator.remove();
							}
						}

						handler.post(() -> providers.onUpdate(allProviders));
					}

					@Override
					public void navigateToUrl(final String url) {
						// Only URLs containing "/authenticate/saml" open the login dialog; all
						// other navigation requests are ignored.
						if(null == url || !url.contains("/authenticate/saml")) {
							return;
						}
						Log.w(NAME, NAME + ".checkAuthNRemotely() :: navigateToUrl() :: login : url=" + url);

						handler.post(() -> openProviderLoginDialog(context, providers, url));
					}

					@Override
					public void selectedProvider(final Mvpd mvpd) {
						if(null == mvpd || TextUtils.isEmpty(mvpd.getDisplayName())) {
							Log.e(NAME, NAME + ".checkAuthNRemotely() -> selectedProvider() :: mvpd=" + mvpd + " not found");
							state = STATE_IDLE;

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_MVPD_NOT_FOUND, "");
								}
							});

							return;
						}
						final Provider provider = details.findProviderById(mvpd.getId());

						if(provider.isEmpty) {
							Log.e(NAME, NAME + ".checkAuthNRemotely() -> selectedProvider() :: provider=" + mvpd.getId() + " not found");
							state = STATE_IDLE;

							handler.post(() -> {
								if(null != onAuthNListenerOptional) {
									onAuthNListenerOptional.onAuthN(Provider.EMPTY, ERROR_PROVIDER_NOT_FOUND, "");
								}
							});

							return;
						}
						Log.w(NAME, NAME + ".checkAuthNRemotely() -> selectedProvider() :: mvpd=" + mvpd.getId() + " : calling 'accessEnabler.checkPreauthorizedResources()'");
						currentProvider = provider;
						accessEnabler.checkPreauthorizedResources(new ArrayList<>(currentProvider.channelIds));
					}

					@Override
					public void preauthorizedResources(ArrayList<String> resourceIds) {
						if(null == resourceIds) {
							resourceIds = new ArrayList<>(0);
						}

						for(Channel channel : currentProvider.channels) {
							channel.setEnabled(false);

							for(String resourceId : resourceIds) {
								if(channel.id.equals(resourceId) && currentProvider.channelIds.contains(resourceId)) {
									channel.setEnabled(true);
								}
							}
						}
						Log.w(NAME, NAME + ".checkAuthNRemotely() -> preauthorizedResources() :: allowedResourceIds=" + resourceIds);
						state = STATE_IDLE;

						handler.post(() -> {
							if(null != onAuthNListenerOptional) {
								onAuthNListenerOptional.onAuthN(currentProvider, NO_ERROR, "");
								onAuthNListenerOptional = null;
							}
						});
					}
				});

				// An empty provider id is passed as null, clearing the SDK's selection instead of
				// selecting "".
				accessEnabler.setSelectedProvider(!TextUtils.isEmpty(provider.id) ? provider.id : null);
				accessEnabler.getAuthentication();
			}
		} else {
			if(null != onAuthNListener) {
				onAuthNListener.onAuthN(Provider.EMPTY, ERROR_INIT_ACCESS_ENABLER, "");
			}
			state = STATE_IDLE;
		}
	}

	/**
	 * Requests a token for channel.id; setToken records the session GUID and reports the token,
	 * while tokenRequestFailed reports ERROR_AUTH_Z_TOKEN_FAILURE with the SDK's code and
	 * description.
	 */
	public void checkAuthZLocally(final Channel channel, final OnAuthZListener onAuthZListener) {
		state = STATE_AUTH_Z;

		if(!isInitReady()) {
			Log.e(NAME, NAME + ".checkAuthZLocally() :: AccessEnabler is not valid - null");
			state = STATE_IDLE;

			if(null != onAuthZListener) {
				onAuthZListener.onAuthZ(currentProvider, channel, "", ERROR_INIT_ACCESS_ENABLER, "");
			}

			return;
		}

		onAuthZListenerOptional = null == onAuthZListener ? onAuthZListenerOptional : onAuthZListener;

		clearResources();

		if(isInitReady()) {
			final AccessEnabler accessEnabler = accessEnablerOptional;

			AccessEnabler.setDelegate(new AccessEnablerDelegate() {

				@Override
				public void setToken(String token, final String resourceId) {
					// A null token is treated as empty, so the tag search below finds nothing.
					token = null == token ? "" : token;
					// The session GUID sits between <sessionGUID> tags inside the token
                    int start= token.indexOf("<sessionGUID>")+13;
					int end=token.indexOf("</sessionGUID>");
					// indexOf returns -1 when the opening tag is missing, which makes start 12, so
					// start >= 13 means the tag was found; end >= start requires the closing tag
					// after it. For "<sessionGUID>ab</sessionGUID>", start is 13 and end is 15,
					// giving "ab".
					if(start >= 13 && end >= start) {
						adobePassId=token.substring(start,end);
					}
					Log.w(NAME,NAME+"ADOBE PASS ID ="+adobePassId);
					Log.w(NAME, NAME + ".checkAuthZLocally() :: setToken() :: token received");
					state = STATE_IDLE;

					// The lambda needs an effectively final variable, and token was reassigned
					// above.
					final String tokenCopy = token;

					handler.post(() -> {
						if(null != onAuthZListenerOptional) {
							onAuthZListenerOptional.onAuthZ(currentProvider, channel, tokenCopy, NO_ERROR, "");
							onAuthZListenerOptional = null;
						}
					});
				}

				@Override
				public void tokenRequestFailed(String function, String errorCode, String errorDescription) {
					final String error = "errorCode=" + errorCode + " : errorDescription=" + errorDescription;
					Log.e(NAME, NAME + ".checkAuthZLocally() :: tokenRequestFailed() :: " + error);
					state = STATE_IDLE;

					// Registers the requestor again, in the chosen environment, before the failure
					// reaches the listener.
					accessEnabler.setRequestor(details.getRequestorId(), Collections.singletonList(environment));

					handler.post(() -> {
						if(null != onAuthZListenerOptional) {
							onAuthZListenerOptional.onAuthZ(currentProvider, channel, "", ERROR_AUTH_Z_TOKEN_FAILURE, error);
							onAuthZListenerOptional = null;
						}
					});

				}
			});

			// channel must be non-null here; only the not-initialized path above can accept a null
			// channel.
			accessEnabler.checkAuthorization(channel.id);
		}
	}

	/**
	 * Chains the two steps: remote authN first, then local authZ on success. An authN error is
	 * forwarded to the authZ listener with its code and message, and no token is requested.
	 */
	public void checkAuthZRemotely(final Context context, final Providers providers, final Provider provider,
	                               final Channel channel, final OnAuthZListener onAuthZListener) {
		state = STATE_AUTH_Z;

		if(!isInitReady()) {
			Log.e(NAME, NAME + "checkAuthZRemotely() :: AccessEnabler is not valid - null");
			state = STATE_IDLE;

			if(null != onAuthZListener) {
				onAuthZListener.onAuthZ(currentProvider, channel, "", ERROR_INIT_ACCESS_ENABLER, "");
			}

			return;
		}

		onAuthZListenerOptional = null == onAuthZListener ? onAuthZListenerOptional : onAuthZListener;

		clearResources();

		// onAuthZListenerOptional is read when the authN result arrives, not when this call is
		// made; checkAuthNRemotely runs clearResources once more.
		checkAuthNRemotely(context, providers, provider, (provider1, errorCode, error) -> {
			if(NO_ERROR == errorCode) {
				// Installs the authZ delegate, replacing the authN one that delivered this result.
				checkAuthZLocally(channel, onAuthZListenerOptional);
			} else {
				if(null != onAuthZListenerOptional) {
					onAuthZListenerOptional.onAuthZ(provider1, channel, "", errorCode, error);
				}
			}
		});
	}

	/**
	 * Clears both the SDK's provider selection and the locally cached provider.
	 */
	public void resetSelectedProvider() {
		if(isInitReady()) {
			accessEnablerOptional.setSelectedProvider(null);
		}
		currentProvider = Provider.EMPTY;
	}

	/**
	 * The delegate is detached before the SDK logout, so logout callbacks do not reach the
	 * delegate of an earlier check.
	 */
	public void logout(final Context context) {
		adobePassId ="";
		clearResources();

		if(isInitReady()) {
			AccessEnabler.setDelegate(emptyDelegate);
			accessEnablerOptional.logout();
		}

		currentProvider = Provider.EMPTY;
	}

	/**
	 * Removes every pending post on the handler, including queued listener results, and dismisses
	 * the login dialog only if it is still showing.
	 */
	public void clearResources() {
		handler.removeCallbacksAndMessages(null);

		if(null != providerLoginDialogReference.get()) {
			final Dialog dialog = providerLoginDialogReference.get();

			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		providerLoginDialogReference.clear();
	}

	/**
	 * After destroy, isInitReady is false and Details is empty, so init must run again before any
	 * check does work.
	 */
	public void destroy() {
		clearResources();

		details = Details.empty();

		if(isInitReady()) {
			AccessEnabler.setDelegate(emptyDelegate);
		}
		accessEnablerOptional = null;
	}

	public boolean isInitReady() {
		return null != accessEnablerOptional;
	}
	public String getAdobePassId(){
      return adobePassId;
	}
	/**
	 * Channel should be present. If not then open an authN dialog
	 */
	public void onProviderClick(final Context context, final Providers providers, final Provider provider, final Channel channel) {
		// A non-empty channel runs the full authN-then-authZ flow; otherwise only authN runs. Both
		// reuse whichever listeners are pending.
		if(!channel.isEmpty()) {
			checkAuthZRemotely(context, providers, provider, channel, onAuthZListenerOptional);
		} else {
			checkAuthNRemotely(context, providers, provider, onAuthNListenerOptional);
		}
	}

	/**
	 * Dismisses any stored dialog, clears its reference and tells providers that provider
	 * authentication has completed.
	 */
	private void openProviderLoginDialogCustomTabs(final Context context, final Providers providers) {
		final Dialog dialog = providerLoginDialogReference.get();
		final WeakReference<Providers> providersWeakReference = new WeakReference<>(providers);

		if(null != dialog) {
			dialog.dismiss();
		}
		Log.w(NAME,NAME+"ADOBE PASS ID ="+adobePassId);
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		providerLoginDialogReference.clear();

		final Providers strongRefProviders = providersWeakReference.get();

		if(null != strongRefProviders) {
			strongRefProviders.onProviderAuthenticationCompleted();
			providersWeakReference.clear();
		}

		Log.w(NAME, NAME + ".openProviderLoginDialog() :: calling accessEnabler.getAuthenticationToken()");

	}

	/**
	 * Shows the login URL in a WebView dialog with JavaScript enabled. Success dismisses it,
	 * notifies providers and asks the SDK for the authentication token; a load error or a user
	 * cancel clears the SDK's selected provider.
	 */
	private void openProviderLoginDialog(final Context context, final Providers providers, final String urlLogin) {
		final Dialog dialog = providerLoginDialogReference.get();
		final WeakReference<Providers> providersWeakReference = new WeakReference<>(providers);

		if(null != dialog) {
			dialog.dismiss();
		}

		final WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlLogin);
		webView.setWebViewClient(new ProviderLoginWebViewClient() {

			@Override
			protected void onSuccess() {
				final Dialog dialog = providerLoginDialogReference.get();

				if(null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				providerLoginDialogReference.clear();

				final Providers strongRefProviders = providersWeakReference.get();

				if(null != strongRefProviders) {
					strongRefProviders.onProviderAuthenticationCompleted();
					providersWeakReference.clear();
				}
				Log.w(NAME, NAME + ".openProviderLoginDialog() :: calling accessEnabler.getAuthenticationToken()");

				// Once a result has set STATE_IDLE, a late login success only logs and requests no
				// token.
				if(STATE_AUTH_N == state || STATE_AUTH_Z == state) {

					if(isInitReady()) {
						accessEnablerOptional.getAuthenticationToken();
					}

				} else {
					Log.e(NAME, NAME + ".openProviderLoginDialog() :: 'state=STATE_IDLE'. Only 'STATE_AUTH_N' or 'STATE_AUTH_Z' are allowed");
				}
			}

			@Override
			public void onError(final Object object, final String error) {
				Log.e(NAME, NAME + ".openProviderLoginDialog() :: error : " + error);

				if(isInitReady()) {
					accessEnablerOptional.setSelectedProvider(null);
				}
			}
		});
		// On touch down the view is scrolled by one pixel and back, and focus is requested on down
		// and up; returning false lets the WebView still handle the touch.
		webView.setOnTouchListener((v, event) -> {
			switch(event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					final int yOffset = v.getScrollY();
					v.scrollTo(v.getScrollX(), v.getScrollY() + 1);
					v.scrollTo(v.getScrollX(), yOffset);

					if(!v.hasFocus()) {
						v.requestFocus();
					}
					break;

				case MotionEvent.ACTION_UP:
					v.requestFocus();
					break;
			}

			return false;
		});

		// The dialog is cancelable, so the back key fires the cancel listener below.
		final Dialog newDialog = new Dialog(context, R.style.ProviderDialog);
		newDialog.setContentView(webView);
		newDialog.setCancelable(true);
		newDialog.setOnCancelListener(dialogInterface -> {
			Log.w(NAME, NAME + ".openProviderDialog() :: Dialog cancelled : calling 'accessEnabler.setSelectedProvider(null)'");

			if(isInitReady()) {
				accessEnablerOptional.setSelectedProvider(null);
			}
		});
		newDialog.show();

		// Stored after show, so clearResources and the next dialog opening can dismiss it.
		providerLoginDialogReference = new WeakReference<>(newDialog);
	}
}
