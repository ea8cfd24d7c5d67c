/*
 * Text view that renders in the app's light Nova face. All constructors funnel into the
 * three-argument one. That constructor lets NovaTextView set the regular face first, then replaces
 * it with novaLight from the Application's shared custom fonts.
 */
package com.prilano.citytv.phone.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.prilano.citytv.phone.Application;

/**
 * Light text view extends NovaTextView
 */
public class NovaLightTextView extends NovaTextView {
    private static final String NAME = NovaLightTextView.class.getSimpleName();

    private final Typeface lightStyle;

    public NovaLightTextView(final Context context) {
        this(context, null);
    }

    public NovaLightTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovaLightTextView(final Context context, final AttributeSet attrs, final int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // The application context must be the app's Application class, or this cast throws
        // ClassCastException.
        lightStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaLight;
        setTypeface(lightStyle);
    }
}
