/*
 * TextView that loads four Nova typefaces from the Application's shared custom fonts when it is
 * constructed, and starts in the regular one. setStyle switches among them by style code and
 * returns the view so calls can be chained. The bold, light and semi-bold subclasses run this
 * constructor first and then apply their own face.
 */
package com.prilano.citytv.phone.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilano.citytv.phone.Application;

/**
 * Normal text view extends TextView with the custom regular Nova font
 */
public class NovaTextView extends TextView {
    private static final String NAME = NovaTextView.class.getSimpleName();

    private final Typeface normalStyle;
    private final Typeface boldStyle;
    private final Typeface semiBoldStyle;
    private final Typeface italicStyle;

    public NovaTextView(final Context context) {
        this(context, null);
    }

    public NovaTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovaTextView(final Context context, final AttributeSet attrs, final int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // Each lookup casts the application context to the app's Application class, so any other
        // context class makes construction throw ClassCastException.
        normalStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaRegular;
        semiBoldStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaSemiBold;
        boldStyle = ((Application) context.getApplicationContext()).getCustomFonts().novaBold;
        italicStyle =   ((Application) context.getApplicationContext()).getCustomFonts().novaRegularItalic;
        setTypeface(normalStyle);
    }

    /**
     * Maps BOLD, ITALIC and NORMAL to the matching Nova face and the value 3 to semi-bold; any
     * other value falls back to regular. Passing NORMAL as the second argument clears synthetic
     * bolding or skew, so each face renders as it was loaded.
     */
    public NovaTextView setStyle(int style) {
        switch (style) {
            case Typeface.BOLD:
                setTypeface(boldStyle, Typeface.NORMAL);
                break;
            case Typeface.ITALIC:
                setTypeface(italicStyle, Typeface.NORMAL);
                break;
            case Typeface.NORMAL:
                setTypeface(normalStyle, Typeface.NORMAL);
                break;
            case 3:
                setTypeface(semiBoldStyle, Typeface.NORMAL);
                break;
            default:
                setTypeface(normalStyle, Typeface.NORMAL);
                break;
        }

        return this;
    }
}
