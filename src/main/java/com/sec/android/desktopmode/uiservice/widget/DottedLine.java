/*
 * Draws one horizontal row of equal dots from a drawable given in XML, sized and spaced by
 * attributes. The constructor reads the attributes, onDraw fits as many whole dots as the padded
 * width holds and centers the row both ways, and onMeasure asks for just enough height for one
 * dot.
 */
package com.sec.android.desktopmode.uiservice.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Objects;

import com.sec.android.desktopmode.uiservice.R;

public class DottedLine extends View {

    public Drawable dotDrawable;
    public int dotSize;
    public int dotSpacing;

    public DottedLine(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadAttributes(attributeSet);
    }

    /**
     * The attribute set and dotDrawable are required: if either is missing, requireNonNull throws
     * NullPointerException during construction.
     */
    public final void loadAttributes(AttributeSet attributeSet) {
        Resources resources = getResources();
        TypedArray attributes = resources.obtainAttributes(
                Objects.requireNonNull(attributeSet), R.styleable.DottedLine);
        dotDrawable = Objects.requireNonNull(
                attributes.getDrawable(R.styleable.DottedLine_dotDrawable));
        // A size or spacing left unset becomes 0.
        dotSize = attributes.getDimensionPixelSize(R.styleable.DottedLine_dotSize, 0);
        dotSpacing = attributes.getDimensionPixelSize(R.styleable.DottedLine_dotInterval, 0);
        attributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int width = getWidth() - paddingWidth;
        int height = getHeight() - (getPaddingTop() + getPaddingBottom());

        // Container is too small to fit dot horizontally or vertically.
        if (dotSize > width || dotSize > height) return;

        int length = dotSize + dotSpacing;
        // Every dot after the first needs dotSize plus dotSpacing: a width of 104, size 10 and
        // spacing 5 give (104 - 10) / 15 + 1 = 7 dots.
        int dots = (width - dotSize) / length + 1;

        // Splits the leftover width between both sides: those 7 dots span 10 + 15 * 6 = 100, so
        // startLeft is (104 - 100) / 2 = 2.
        int startLeft = (width - (dotSize + (length * (dots - 1)))) / 2;
        int y = (height - dotSize) / 2;
        for (int i = 0; i < dots; i++) {
            int left = startLeft + (dotSize + dotSpacing) * i;
            // Offsets are computed inside the content area, so the left padding is added only
            // here.
            left += getPaddingLeft();
            int top = y + getPaddingTop();
            int right = left + dotSize;
            int bottom = top + dotSize;
            dotDrawable.setBounds(left, top, right, bottom);
            dotDrawable.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedMinWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        // Height needs only one dot plus padding, while width falls back to the suggested minimum,
        // so the parent layout normally decides the width.
        int suggestedMinHeight = getPaddingTop() + getPaddingBottom() + dotSize;
        setMeasuredDimension(resolveSize(suggestedMinWidth, widthMeasureSpec),
                resolveSize(suggestedMinHeight, heightMeasureSpec));
    }
}
