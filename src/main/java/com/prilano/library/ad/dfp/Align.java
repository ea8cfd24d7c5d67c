/*
 * Positions an ad title above or below its ad, or hides it.
 */
package com.prilano.library.ad.dfp;

public enum Align {
    TOP_LEFT,
    TOP_RIGHT,
    TOP_CENTER,
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    INVISIBLE
}
