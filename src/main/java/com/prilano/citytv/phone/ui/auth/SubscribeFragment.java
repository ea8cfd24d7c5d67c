/*
 * Shows a subscribe prompt with an optional provider logo, a close action and a link to ordering
 * details. newInstance stores the logo URI in the arguments, and onCreateView either loads it with
 * Glide or hides the image. onViewCreated wires the two buttons while holding the activity only
 * weakly. Close pops the back stack down to and including the entry named NAME and then releases
 * the activity, after which the details link does nothing.
 */
package com.prilano.citytv.phone.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.prilano.citytv.phone.Application;
import com.prilano.citytv.phone.ApplicationActivity;
import com.prilano.citytv.phone.R;
import com.prilano.library.util.Activities;

import java.lang.ref.WeakReference;

public class SubscribeFragment extends Fragment
{

    /**
     * Back-stack name that destroy pops to, inclusive of the entry itself.
     */
    public static final String NAME = SubscribeFragment.class.getSimpleName();

    private static final String ARGS_PROVIDER_IMAGE_URI = "PROVIDER_IMAGE";

    private ImageView providerImage;
    private View rootView;
    private TextView close;
    private TextView details;

    private WeakReference<ApplicationActivity> activityWeakReference;

    public static SubscribeFragment newInstance(final String providerImageUri)
    {
        final Bundle args = new Bundle();
        final SubscribeFragment fragment = new SubscribeFragment();
        args.putString(ARGS_PROVIDER_IMAGE_URI, providerImageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.subscribe_fragment, container, false);
        providerImage = rootView.findViewById(R.id.providerImage);
        details = rootView.findViewById(R.id.details);
        close = rootView.findViewById(R.id.subscribe_close);

        String providerImageUrl="";
        // A missing argument and an empty string both leave providerImageUrl empty, which hides
        // the image below.
        if(getArguments().getString(ARGS_PROVIDER_IMAGE_URI)!=null)
        {
            providerImageUrl = getArguments().getString(ARGS_PROVIDER_IMAGE_URI,"");
        }
        if(!TextUtils.isEmpty(providerImageUrl))
        {
            Glide.with(getActivity()).load(providerImageUrl)
                    .apply(Application.newGlideRequestOptions().dontTransform()).into(providerImage);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the image's space in the layout.
            providerImage.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final ApplicationActivity activity = (ApplicationActivity) getActivity();
        // The activity is held weakly so the click listeners do not keep it alive after it is
        // destroyed.
        if( Activities.isValid(activity))
        {
            activityWeakReference = new WeakReference<>(activity);
            close.setOnClickListener(view1 -> {
                destroy();
            });

            details.setOnClickListener(view1 -> {
                String newUrl ="https://www.tvnetwork.example/toronto/how-to-order/";
                // After close has released the activity there is nothing to open it in.
                if (activityWeakReference.get() != null) activityWeakReference.get().onUrlClick(newUrl);
            });
        }
        else
        {
            destroy();
        }
    }

    private void destroy()
    {
        // Nothing to pop when no valid activity was ever held or it is already gone
        final ApplicationActivity activity = activityWeakReference != null ? activityWeakReference.get() : null;
        if (activity == null)
        {
            return;
        }
        // POP_BACK_STACK_INCLUSIVE removes the entry named NAME together with every entry above
        // it.
        activity.getSupportFragmentManager().popBackStack(SubscribeFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Clearing the reference turns later close or details taps into no-ops.
        activityWeakReference.clear();
    }
}
