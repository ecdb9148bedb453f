/*
 * Holds one primary and one secondary ChannelResolver in static fields, chosen by the config's
 * isSecondary flag. A null config makes storeSender do nothing and selectSender return null; a
 * slot never stored reads as null.
 */
package tracking;

import config.TrackingConfig;

public class SenderCache {
  public static ChannelResolver sender;
  
  public static ChannelResolver secondarySender;
  
  /**
   * Storing overwrites whatever the chosen slot held, including with null.
   */
  public static void storeSender(ChannelResolver paramChannelResolver, TrackingConfig paramTrackingConfig) {
    if (paramTrackingConfig == null)
      return; 
    if (paramTrackingConfig.isSecondary()) {
      secondarySender = paramChannelResolver;
    } else {
      sender = paramChannelResolver;
    } 
  }
  
  public static ChannelResolver selectSender(TrackingConfig paramTrackingConfig) {
    if (paramTrackingConfig == null)
      return null; 
    return paramTrackingConfig.isSecondary() ? secondarySender : sender;
  }
}
