package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class IndicatorView extends View {
  public IndicatorView(Context paramContext, AttributeSet paramAttributeSet) { super(paramContext, paramAttributeSet); }
  
  public IndicatorView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) { super(paramContext, paramAttributeSet, paramInt1, paramInt2); }
  
  public abstract void drawIndicator();
  
  public abstract void applyIndicatorColor(int color);
  
  /**
   * Both public methods only forward to the abstract hooks, so subclasses decide all drawing and
   * coloring.
   */
  public void refreshIndicator() { drawIndicator(); }
  
  public void setSelectedIndicatorColor(int color) { applyIndicatorColor(color); }
}
