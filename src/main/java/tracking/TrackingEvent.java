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
  
  public void setLabel(String paramString) { this.label = paramString; }
  
  public void setCategory(String paramString) { this.category = paramString; }
  
  public void setTimestamp(long paramLong) { this.timestamp = paramLong; }
  
  public void setClientType(ClientType paramClientType) { this.clientType = paramClientType; }
  
  /**
   * Leaves the category as an empty string.
   */
  public TrackingEvent(long paramLong, String paramString, ClientType paramClientType) { this("", paramLong, paramString, paramClientType); }
  
  /**
   * Argument order is category, timestamp, label, client type.
   */
  public TrackingEvent(String paramString1, long paramLong, String paramString2, ClientType paramClientType) {
    this.category = paramString1;
    this.timestamp = paramLong;
    this.label = paramString2;
    this.clientType = paramClientType;
  }
  
  /**
   * All fields keep their defaults: null strings and client type, timestamp 0.
   */
  public TrackingEvent() {}
}
