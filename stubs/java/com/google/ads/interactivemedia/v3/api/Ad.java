/* Stand-in for the IMA SDK: the types that the player library names. */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
}
