/*
 * Base for trackers that turn a string parameter map into a TrackingEvent and pass it to an
 * EventSender. The "t" entry supplies the event category and, through TrackingUtils, the client
 * type; "ts" is parsed as the timestamp; the label is the subclass-preprocessed map flattened one
 * level deep. The constructor keeps the application context and gets the dispatcher and sender
 * from DispatcherProvider and EventSender.getInstance.
 */
package tracking;

import android.content.Context;

import java.util.Map;

import config.TrackingConfig;
import delivery.EventSender;
import executor.Dispatcher;
import executor.DispatcherProvider;
import util.TrackingUtils;

public abstract class BaseTracker implements ChannelResolver {
  public Dispatcher dispatcher;
  
  public Context appContext;
  
  /**
   * A missing or non-numeric "ts" makes Long.parseLong throw before anything is sent; category and
   * client type come from the raw map, only the label from preprocessParams.
   */
  public void send(Map<String, String> paramMap) { this.sender.send(new TrackingEvent(paramMap.get("t"), Long.parseLong((String)paramMap.get("ts")), buildLabel(preprocessParams(paramMap)), resolveClientType(paramMap))); }
  
  public ClientType resolveClientType(Map<String, String> paramMap) { return TrackingUtils.getClientType(paramMap.get("t")); }
  
  public String buildLabel(Map<String, String> paramMap) { return TrackingUtils.mapToString(paramMap, TrackingUtils.Depth.ONE_DEPTH); }
  
  public abstract Map<String, String> preprocessParams(Map<String, String> paramMap);
  
  public EventSender sender;
  
  public TrackingConfig config;
  
  public BaseTracker(Context paramContext, TrackingConfig paramTrackingConfig) {
    // Stores the application context rather than the context passed in.
    this.appContext = paramContext.getApplicationContext();
    this.config = paramTrackingConfig;
    this.dispatcher = DispatcherProvider.getDispatcher();
    this.sender = EventSender.getInstance(paramContext, paramTrackingConfig);
  }
}
