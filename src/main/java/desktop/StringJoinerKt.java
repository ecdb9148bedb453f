package desktop;

import java.util.StringJoiner;

public final class StringJoinerKt {
  /**
   * Adds the element's toString(), so a null element throws NullPointerException. Returns the same
   * joiner for chaining.
   */
  public static final StringJoiner appendElement(StringJoiner paramStringJoiner, Object paramObject) {
    StringJoiner stringJoiner = paramStringJoiner.add(paramObject.toString());
    return stringJoiner;
  }
}
