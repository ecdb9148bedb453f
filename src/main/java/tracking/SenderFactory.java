/*
 * Returns one shared ChannelResolver, created lazily under double-checked locking on the class,
 * with volatile fields. When the config has changed, the sender for the new config is taken from
 * SenderCache first. If none is cached, one is built from senderId, stored back in the cache and
 * the config recorded.
 */
package tracking;

import android.content.Context;

import basic.BasicSender;
import config.TrackingConfig;
import extended.ExtendedSender;
import util.TrackingLog;
import util.TrackingUtils;

public class SenderFactory {
  public static volatile ChannelResolver sender;
  
  public static volatile TrackingConfig config;
  
  public static ChannelResolver getSender(Context context, int senderId, TrackingConfig paramTrackingConfig) {
    // The unlocked check skips synchronization once a sender exists for an unchanged config; it is
    // repeated inside because another thread may have updated both fields meanwhile.
    if (sender == null || TrackingUtils.hasConfigChanged(context, config, paramTrackingConfig))
      synchronized(SenderFactory.class) {
        if (TrackingUtils.hasConfigChanged(context, config, paramTrackingConfig)) {
          // The cached sender replaces the current one and may be null for a config not stored
          // before.
          sender = SenderCache.selectSender(paramTrackingConfig);
          config = paramTrackingConfig;
        }
        if (sender == null) {
          // senderId 0 builds a BasicSender and 2 or 3 an ExtendedSender; any other id only logs,
          // so null is stored and returned.
          if (senderId == 0)
          { sender = new BasicSender(context, paramTrackingConfig); }
          else if (senderId == 2 || senderId == 3)
          { sender = new ExtendedSender(context, paramTrackingConfig); }
          else
          { TrackingLog.log("Sender type is invalid : " + senderId); }
          SenderCache.storeSender(sender, paramTrackingConfig);
          config = paramTrackingConfig;
        } 
      }  
    return sender;
  }
}
