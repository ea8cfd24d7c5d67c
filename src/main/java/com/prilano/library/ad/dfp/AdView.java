package com.prilano.library.ad.dfp;

/**
 * Contract for ad views that can be loaded again after destroy().
 */
public interface AdView {
    /**
     * Loads this Ad, destroying any previously loaded one first.
     */
    void load();

    /**
     * Destroys and cleans up this Ad view ({@link #load()} needs to be called again to reload it)
     */
    void destroy();

    /**
     * @return true if {@link #load()} has been called and requested an Ad
     */
    boolean isLoaded();
}
