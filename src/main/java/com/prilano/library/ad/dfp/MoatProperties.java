/*
 * Collects Moat client level and slicer values in a map under fixed key names, each setter
 * overwriting its key and returning this for chaining.
 */
package com.prilano.library.ad.dfp;

import java.util.HashMap;
import java.util.Map;

public class MoatProperties {
    /**
     * Holds only the keys set so far; an unset level has no entry at all, not an empty value.
     */
    private final Map<String, String> properties;

    public MoatProperties() {
        this.properties = new HashMap<>();
    }

    public MoatProperties setLevel1(final String level1) {
        properties.put("moatClientLevel1", level1);
        return this;
    }

    public MoatProperties setLevel2(final String level2) {
        properties.put("moatClientLevel2", level2);
        return this;
    }

    public MoatProperties setLevel3(final String level3) {
        properties.put("moatClientLevel3", level3);
        return this;
    }

    public MoatProperties setLevel4(final String level4) {
        properties.put("moatClientLevel4", level4);
        return this;
    }

    public MoatProperties setSlicer1(final String slicer1) {
        properties.put("moatClientSlicer1", slicer1);
        return this;
    }

    public MoatProperties setSlicer2(final String slicer2) {
        properties.put("moatClientSlicer2", slicer2);
        return this;
    }

    /**
     * Returns the live map rather than a copy, and only code in the same package can call it.
     */
    Map<String, String> getProperties() {
        return properties;
    }
}
