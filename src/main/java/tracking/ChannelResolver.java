/*
 * Single-method contract mapping a parameter map to an integer channel; the tracking classes store
 * and pass trackers and senders by this type.
 */
package tracking;

import java.util.Map;

public interface ChannelResolver {
  int resolveChannel(Map<String, String> params);
}
