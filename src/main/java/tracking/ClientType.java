/*
 * Two client kinds, each carrying the short code string given in its constructor.
 */
package tracking;

public enum ClientType {
  DEVICE("dvc"),
  UIX("uix");
  
  public String code;
  
  ClientType(String code) { this.code = code; }
  
  public String getCode() { return this.code; }
}
