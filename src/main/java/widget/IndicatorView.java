/*
 * Abstract view whose refresh and selected-colour methods only forward to drawIndicator and
 * applyIndicatorColor, which subclasses implement to do the actual drawing and colouring.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class IndicatorView extends View {
  public IndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }
  
  public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) { super(context, attrs, defStyleAttr, defStyleRes); }
  
  public abstract void drawIndicator();
  
  public abstract void applyIndicatorColor(int color);
  
  public void refreshIndicator() { drawIndicator(); }
  
  public void setSelectedIndicatorColor(int color) { applyIndicatorColor(color); }
}
