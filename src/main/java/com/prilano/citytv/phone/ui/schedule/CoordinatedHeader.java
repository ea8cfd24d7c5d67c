package com.prilano.citytv.phone.ui.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * The schedule's header, which keeps for each page how far its list has scrolled it.
 */
public class CoordinatedHeader extends View {

    private final SparseArray<Float> coordinates = new SparseArray<>();

    public CoordinatedHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void storeCoordinate(final int page, final float y) {
        coordinates.put(page, y);
    }
}
