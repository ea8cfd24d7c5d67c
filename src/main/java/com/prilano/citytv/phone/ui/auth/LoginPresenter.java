/*
 * Connects the login view to a Providers object bound to the AdobePassManager and the first
 * channel of the given Details. It holds the provider picked most recently, clears it on cancel,
 * and forwards provider lists, taps and completion between the two sides. The constructor feeds
 * the Details providers straight into onUpdate, so the view receives its first list before the
 * constructor returns.
 */
package com.prilano.citytv.phone.ui.auth;

import android.content.Context;

import com.prilano.library.adobepass.Channel;
import com.prilano.library.adobepass.Details;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.adobepass.Providers;
import com.prilano.library.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter {

    public static final String NAME = LoginPresenter.class.getSimpleName();

    private final View view;
    private final Details details;
    private final Providers providers;
    private       Provider provider;

    interface View {

        void onProvidersUpdate(List<Provider> providers);

        void authenticationCompleted();

        void destroy();
    }

    LoginPresenter(View view, Details details) {

        super();

        this.view    = view;
        this.details = details;
        this.provider = null;

        List<Provider> providers = this.details.getProviders();

        // Details must hold at least one channel, since get(0) picks the channel the Providers
        // object works with.
        this.providers = new Providers(AuthenticationManager.getInstance().getAdobePassManager(), this.details.getChannels()
                .get(0)) {

            @Override
            public void onUpdate(List<Provider> providers) {

                // The logged count is taken before duplicates are removed.
                Logs.i(LoginPresenter.NAME, "providers.onUpdate | notifying interface of " + String.valueOf(providers
                        .size()) + " valid providers");

                // Drops duplicates by equals while keeping first-seen order; for example, A, B, A
                // gives A, B.
                List<Provider> validProviders = new ArrayList<>();

                for (Provider provider : providers) {

                    if (!validProviders.contains(provider)) {

                        validProviders.add(provider);
                    }
                }

                view.onProvidersUpdate(validProviders);
            }

            @Override
            public void onProviderAuthenticationCompleted() {

                Logs.i(LoginPresenter.NAME, "providers.onAuthenticationCompleted");

                // authenticationCompleted runs before destroy, so the fragment records the sign-in
                // before its view is torn down.
                view.authenticationCompleted();
                view.destroy();
            }

            @Override
            public void onProviderClick(android.content.Context context, Provider provider) {

                Logs.i(LoginPresenter.NAME, "providers.onProviderClick | calling super.onProviderClick");

                // Recorded before super runs, so the choice is already set while the library
                // handles the tap; onCancel clears it.
                LoginPresenter.this.provider = provider;

                super.onProviderClick(context, provider);
            }

            @Override
            public void onCancel() {

                LoginPresenter.this.provider = null;

                super.onCancel();
            }
        };

        this.providers.onUpdate(providers);
    }

    public void onProviderClicked(Context context, Provider provider) {

        Logs.i(NAME, "onProviderClicked | provider = " + provider.toString());

        providers.onProviderClick(context, provider);
    }


}
