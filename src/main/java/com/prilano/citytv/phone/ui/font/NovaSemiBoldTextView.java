/*
 * Text view that renders in the app's semi-bold Nova face. All constructors funnel into the
 * three-argument one. That constructor lets NovaTextView set the regular face first, then replaces
 * it with novaSemiBold from the Application's shared custom fonts.
 */
package com.prilano.citytv.phone.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.prilano.citytv.phone.Application;

/**
 * Semi bold text view extends NovaTextView
 */
public class NovaSemiBoldTextView extends NovaTextView {
    private static final String NAME = NovaSemiBoldTextView.class.getSimpleName();

    private final Typeface semiBoldStyle;

    public NovaSemiBoldTextView(final Context context) {
        this(context, null);
    }

    public NovaSemiBoldTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovaSemiBoldTextView(final Context context, final AttributeSet attrs, final int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // The application context must be the app's Application class, or this cast throws
        // ClassCastException.
        semiBoldStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaSemiBold;
        setTypeface(semiBoldStyle);
    }
}
