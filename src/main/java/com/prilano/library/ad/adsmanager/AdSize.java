/*
 * Read-only view over an ad size JSON object with a name, an ad type and a [width, height] size
 * array. Unparseable input becomes an empty object, and missing values give an empty name and a
 * width and height of 0.
 */
package com.prilano.library.ad.adsmanager;

import java9.util.Optional;

import org.json.JSONObject;

public final class AdSize {

  public static AdSize empty() {
    return new AdSize("{}");
  }

  private final JSONObject json;

  public AdSize(String string) {
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(string);
    } catch (Exception e) {
      e.printStackTrace();
      jsonObject = new JSONObject();
    }
    json = jsonObject;
  }

  public JSONObject getJson() {
    return json;
  }

  public String getName() {
    return json.optString("name", "");
  }

  public AdType getType() {
    return AdType.getAdType(json.optString("ad_type", ""));
  }

  public int getWidth() {
    return getSize(0);
  }

  public int getHeight() {
    return getSize(1);
  }

  /**
   * The array needs at least two entries, else both sizes are 0: [300,250] gives 300 and 250,
   * [300] gives 0 and 0, and a non-numeric entry gives 0.
   */
  private int getSize(int index) {
    return Optional.ofNullable(json.optJSONArray("size"))
        .map(array -> {
          int size = 0;
          if (array.length() > 1) {
            try {
              size = Integer.parseInt(array.optString(index, "0"));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          return size;
        })
        .orElse(0);
  }

  /**
   * Empty when the name is blank or the type resolves to UNKNOWN.
   */
  public boolean isEmpty() {
    return getName().isEmpty()
        || getType() == AdType.UNKNOWN;
  }
}
