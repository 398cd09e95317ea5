/*
 * Static string helpers that accept null input: an emptiness test, a trim that returns an empty
 * string for null, and joins that default to a comma divider.
 */
package org.bellavex.igearspunch;

public class Strings {

  public static boolean isEmptyOrNull(String string) {
    return string == null || string.length() == 0;
  }

  public static String safeTrim(String string) {
    if (null == string) {
      return "";
    }
    else {
      return string.trim();
    }
  }

  public static String join(Object... objects) {
    return join(',', objects);
  }

  /**
   * The divider goes between elements only, so join('-', 1, "a") gives "1-a" and no arguments give
   * "". A null element throws NullPointerException from toString.
   */
  public static String join(char divider, Object... objects) {
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    for (Object obj : objects) {
      if (first) {
        first = false;
      } else {
        builder.append(divider);
      }
      builder.append(obj.toString());
    }
    return builder.toString();
  }


}
