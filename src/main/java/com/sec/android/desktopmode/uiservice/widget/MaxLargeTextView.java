/*
 * A TextView whose text size follows the font scale only up to 1.2: with 20sp text, density 2 and
 * font scale 1.3, the 52px size becomes 20 * 1.2 = 24dp, or 48px.
 */
package com.sec.android.desktopmode.uiservice.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class MaxLargeTextView extends TextView {

    public MaxLargeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTextSizeInternal(context);
    }

    private void setTextSizeInternal(Context context) {
        Configuration config = context.getResources().getConfiguration();
        float scale = config.fontScale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Cap the font scale at 1.2.
        if (scale > 1.2f) scale = 1.2f;
        // scaledDensity carries the uncapped font scale, so this division undoes it before the
        // capped scale is applied.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize() / metrics.scaledDensity * scale);
    }
}
