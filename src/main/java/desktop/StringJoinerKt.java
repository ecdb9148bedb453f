/*
 * Appends an element's toString() to a StringJoiner and returns the same joiner, so calls chain.
 */
package desktop;

import java.util.StringJoiner;

public final class StringJoinerKt {
  public static final StringJoiner appendElement(StringJoiner joiner, Object element) {
    return joiner.add(element.toString());
  }
}
