/*
 * Mutable holder for one tracking event: category, label, timestamp and client type, each with a
 * getter and setter. The three-argument constructor supplies an empty category; the no-argument
 * one leaves the strings and client type null and the timestamp 0.
 */
package tracking;

public class TrackingEvent {
  public String label;
  
  public String category;
  
  public long timestamp;
  
  public ClientType clientType;
  
  public String getLabel() { return this.label; }
  
  public String getCategory() { return this.category; }
  
  public long getTimestamp() { return this.timestamp; }
  
  public ClientType getClientType() { return this.clientType; }
  
  public void setLabel(String label) { this.label = label; }
  
  public void setCategory(String category) { this.category = category; }
  
  public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
  
  public void setClientType(ClientType clientType) { this.clientType = clientType; }
  
  /**
   * Delegates with "" so the category is never null on this path.
   */
  public TrackingEvent(long timestamp, String label, ClientType clientType) { this("", timestamp, label, clientType); }
  
  /**
   * BaseTracker.send uses this constructor, with the "t" value as the category.
   */
  public TrackingEvent(String category, long timestamp, String label, ClientType clientType) {
    this.category = category;
    this.timestamp = timestamp;
    this.label = label;
    this.clientType = clientType;
  }
  
  public TrackingEvent() {}
}
