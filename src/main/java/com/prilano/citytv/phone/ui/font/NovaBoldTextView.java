/*
 * Text view that renders in the app's bold Nova face. All constructors funnel into the
 * three-argument one. That constructor lets NovaTextView set the regular face first, then replaces
 * it with novaBold from the Application's shared custom fonts.
 */
package com.prilano.citytv.phone.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.prilano.citytv.phone.Application;

/**
 * Bold text view extends NovaTextView
 */
public class NovaBoldTextView extends NovaTextView {
    private static final String NAME = NovaBoldTextView.class.getSimpleName();

    private final Typeface boldStyle;

    public NovaBoldTextView(final Context context) {
        this(context, null);
    }

    public NovaBoldTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovaBoldTextView(final Context context, final AttributeSet attrs, final int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // The application context must be the app's Application class, or this cast throws
        // ClassCastException.
        boldStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaBold;
        setTypeface(boldStyle);
    }
}
