/* Stand-in for Brightcove's cast plug-in: wires the menu's route button to the cast receiver. */
package com.brightcove.cast;

import android.content.Context;
import android.view.Menu;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.framework.CastButtonFactory;

public final class GoogleCastComponent {
    private GoogleCastComponent() {
    }

    public static void setUpMediaRouteButton(Context context, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (MenuItemCompat.getActionProvider(menu.getItem(i)) instanceof MediaRouteActionProvider) {
                ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(menu.getItem(i)))
                        .setRouteSelector(CastButtonFactory.selector(context));
            }
        }
    }
}
