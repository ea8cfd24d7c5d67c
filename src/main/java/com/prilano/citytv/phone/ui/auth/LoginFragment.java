/*
 * Shows the list of providers for sign-in and reports the outcome through two callbacks. On first
 * creation it builds a LoginPresenter from the AuthenticationManager's Details, and the presenter
 * pushes providers back through onProvidersUpdate. Row taps arrive from ProviderAdapter and go to
 * the presenter, and a completed sign-in calls authenticationCompleted and then destroy. The
 * signedIn flag set on completion decides whether tearing down the view counts as a cancel.
 */
package com.prilano.citytv.phone.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Devices;
import com.prilano.library.util.Dialogs;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment implements LoginPresenter.View, ProviderAdapter.ProviderOnClickListener {

	public static final String NAME = LoginFragment.class.getSimpleName();

	/**
	 * Wires the callbacks before the fragment is attached: onLoginSuccess fires on a completed
	 * sign-in, and onCancel fires when the view is torn down without one.
	 */
	public static LoginFragment create(Dialogs dialogs, Channel channel, OnEventListener onLoginSuccess, OnEventListener onCancel) {

		LoginFragment fragment = new LoginFragment();

		fragment.setDialogs(dialogs);
		fragment.setOnCancelListener(onCancel);
		fragment.setOnLoginSuccessListener(onLoginSuccess);

		return fragment;
	}

	public class Model {

		Provider provider;

		Model(Provider provider) {

			this.provider = provider;
		}
	}

	private LoginPresenter presenter;

	private View			rootView;
	private RecyclerView	recyclerView;
	private TextView		header, footer;

	private Dialogs					dialogs;
	private OnEventListener onLoginSuccessListener;
	private OnEventListener onCancelListener;
	/**
	 * Set only by authenticationCompleted and read in onDestroyView to tell a finished sign-in
	 * from a cancel.
	 */
	private boolean signedIn;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater	inflater,
								   		 ViewGroup		container,
								   		 Bundle			savedInstanceState) {

		rootView = inflater.inflate(R.layout.login_fragment, container, false);

		header = rootView.findViewById(R.id.subtitle);
		footer = rootView.findViewById(R.id.description);
		
		recyclerView = rootView.findViewById(R.id.recyclerView);

 		return rootView;
	}







	@Override
	public void onDestroyView() {
		// Leaving without signing in is a cancel.
		if (!signedIn && onCancelListener != null) {
			onCancelListener.onEvent();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// On a restored instance init is skipped, so presenter stays null and provider taps are
		// ignored by the null check in onProviderClick.
		if (savedInstanceState == null) {

			init();
		}
	}

	/**
	 * Requires AuthenticationManager.init to have run, since the presenter reads providers and
	 * channels from its Details.
	 */
	private void init() {

		Details details = AuthenticationManager.getInstance().getDetails();
		
		// The presenter constructor already calls back onProvidersUpdate, so recyclerView must be
		// bound from onCreateView before this line runs.
		presenter = new LoginPresenter(this, details);

		recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
		
		ApplicationActivity	activity	= (ApplicationActivity) getActivity();
		if (Activities.isValid(activity)) {

			// Configuration prompts replace the layout's text only when they are non-empty.
			if (!TextUtils.isEmpty(activity.getAdb().header_prompt)) {

				header.setText(activity.getAdb().header_prompt);
			}

			if (!TextUtils.isEmpty(activity.getAdb().footer_prompt)) {

				footer.setText(activity.getAdb().footer_prompt);
			}
		}
	}







	@Override
	public void onProvidersUpdate(List<Provider> providers) {

		List<Model> modelList = new ArrayList<>();
		
		for (Provider provider : providers) {

			modelList.add(new Model(provider));
		}

		// Each update installs a new adapter, and the cache size equals the provider count so that
		// every row can stay cached.
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(modelList.size());
		recyclerView.setAdapter(new ProviderAdapter(modelList, this));
	}

	@Override
	public void onProviderClick(Provider provider) {
		
		Logs.w(NAME, "onProviderClick | " + provider.json);
		
		if (presenter != null) {
			
			presenter.onProviderClicked(getActivity(), provider);
		}
	}


	@Override
	public void authenticationCompleted() {
		
		Logs.i(NAME, "authenticationCompleted | notifying 'onLoginSuccessListener.onEvent()'");
		// Set before the listener runs and before the presenter calls destroy, so onDestroyView
		// does not also fire the cancel listener.
		signedIn = true;
		
		if (onLoginSuccessListener != null) {

			onLoginSuccessListener.onEvent();
		}
	}
	







	public void setDialogs(Dialogs dialogs) {
		
		this.dialogs = dialogs;
	}
	
	public void setOnCancelListener(OnEventListener onCancelListener) {
		
		this.onCancelListener = onCancelListener;
	}

	public void setOnLoginSuccessListener(OnEventListener onLoginSuccessListener) {
		
		this.onLoginSuccessListener = onLoginSuccessListener;
	}







	/**
	 * Pops the back stack up to and including the LoginFragment.NAME entry, then removes this
	 * fragment. getActivity must be non-null.
	 */
	@Override
	public void destroy() {
		
		Logs.i(NAME, "destroy | removing " + this.toString() + " from fragmentHistory");

		// Hides the keyboard before the fragment transactions below.
		Devices.hideKeyboard(getActivity(), true);
		
		if (getActivity().getSupportFragmentManager().findFragmentByTag(LoginFragment.NAME)!=null)
		{
			getActivity().getSupportFragmentManager().popBackStackImmediate(LoginFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Removes this fragment even when no back stack entry carried its tag.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		
		
		
	}

}
