package com.prilano.library.ad.dfp;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Full-screen ad sizes in dp, declared by descending width, so the first fit is the widest in that
 * order. reverseOrientationIndex is the ordinal of the matching size in the other orientation,
 * e.g. 1280x710 points to 2, which is 800x1190. EMPTY's 0 points at the first entry, not at
 * itself.
 */
public enum FullScreenAdSize {
    ANDROID_1280x710(1280, 710, 2),
    ANDROID_960x510(960, 510, 4),
    ANDROID_800x1190(800, 1190, 0),
    ANDROID_640x270(640, 270, 6),
    ANDROID_600x870(600, 870, 1),
    ANDROID_530x270(530, 270, 7),
    ANDROID_360x550(360, 550, 3),
    ANDROID_360x440(360, 440, 5),
    BLACKBERRY_360x310(360, 310, 9),
    BLACKBERRY_310x360(310, 360, 8),
    EMPTY(0, 0, 0);

    public final int width;
    public final int height;
    public final int reverseOrientationIndex;

    /**
     *
     * Try to determine the FullScreenAdSize to use based on the screen size (in dp). The first size that
     * fits the screen and has the same orientation is returned.
     *
     * @param context               The context to obtain the screen width/height (passed to getResources())
     * @param subtractActionBar     Whether to subtract the action bar height from the screen height
     * @param subtractStatusBar     Whether to subtract the status bar height from the screen height
     * @return                      The matching size, or EMPTY if none fits.
     */
    public static FullScreenAdSize of(final Context context, final boolean subtractActionBar, final boolean subtractStatusBar) {
        final int[] widthHeight = screenSize(context, subtractActionBar, subtractStatusBar);
        FullScreenAdSize adSize = FullScreenAdSize.EMPTY;
        // screenSize() returns an empty array without a context or resources, and the result is
        // then EMPTY.
        if (widthHeight != null && widthHeight.length == 2) {
            int width = widthHeight[0];
            int height = widthHeight[1];

            boolean isPortrait;
            boolean adIsPortrait;

            FullScreenAdSize[] adSizes = FullScreenAdSize.values();
            // A square screen counts as landscape. Example: a 411x683 dp portrait screen skips the
            // wider sizes and gets ANDROID_360x550.
            isPortrait = width < height;
            for (FullScreenAdSize iAdSize : adSizes) {
                adIsPortrait = iAdSize.width < iAdSize.height;
                if (iAdSize.width <= width && iAdSize.height <= height && adIsPortrait == isPortrait) {
                    adSize = iAdSize;
                    break;
                }
            }
        }
        return adSize;
    }

    /**
     *
     * Try to determine the FullScreenAdSize to use based on the screen size. The first size that
     * fits the screen is returned, regardless of orientation.
     *
     * @param screenWidth           The screen width to compare to determine which is the best FullScreenAdSize to return
     * @param screenHeight          The screen height to compare to determine which is the best FullScreenAdSize to return
     * @return                      The matching size, or EMPTY if none fits.
     */
    public static FullScreenAdSize of(final int screenWidth, final int screenHeight) {
        // Orientation is not checked, so a 540x960 screen gets ANDROID_530x270 rather than
        // ANDROID_360x550.
        for (final FullScreenAdSize fullScreenAdSize: values()) {
            if (fullScreenAdSize.width <= screenWidth && fullScreenAdSize.height <= screenHeight) {
                return fullScreenAdSize;
            }
        }
        return EMPTY;
    }

    /**
     * Returns {width, height} in dp, rounded to the nearest dp and optionally reduced by the
     * action bar and status bar. Returns an empty array without a context or resources.
     */
    private static int[] screenSize(final Context context, final boolean removeActionBar, final boolean removeStatusBar) {
        int actionBarHeight;
        int statusBarHeight;
        int widthDp;
        int heightDp;

        int[] sizes = new int[0];
        if (context != null) {
            final Resources resources = context.getResources();
            if (resources != null) {
                final DisplayMetrics metrics = resources.getDisplayMetrics();
                widthDp = (int) (metrics.widthPixels / metrics.density + 0.5f);
                heightDp = (int) (metrics.heightPixels / metrics.density + 0.5f);

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = context.getTheme();
                if (theme != null) {
                    // The actionBarSize attribute is looked up in the app's own package. The bar
                    // height stays 0 unless the attribute resolves to a resource id.
                    int attrId = resources.getIdentifier("actionBarSize", "attr", context.getPackageName());
                    if (attrId > 0) {
                        theme.resolveAttribute(attrId, typedValue, true);
                    }
                }

                actionBarHeight = 0;
                if (typedValue.resourceId > 0) {
                    actionBarHeight = resources.getDimensionPixelSize(typedValue.resourceId);
                }

                if (removeActionBar) {
                    // Each bar is converted and rounded on its own; for example, 168 px at density
                    // 3 subtracts 56 dp.
                    heightDp -= (int) (actionBarHeight / metrics.density + 0.5f);
                }

                // The status bar height comes from the platform dimen, and is 0 when that dimen is
                // absent.
                int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
                statusBarHeight = 0;
                if (resId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resId);
                }

                if (removeStatusBar) {
                    heightDp -= (int) (statusBarHeight / metrics.density + 0.5f);
                }
                sizes = new int[]{widthDp, heightDp};
            }
        }
        return sizes;
    }

    FullScreenAdSize(int width, int height, int reverseOrientationIndex) {
        this.width = width;
        this.height = height;
        this.reverseOrientationIndex = reverseOrientationIndex;
    }
}
