/*
 * A centered horizontal row of ImageView dots, one per page of a ViewPager, that shows which page
 * is current. setViewPager builds the dots from the pager's adapter and registers this view as a
 * page listener. onPageSelected then moves the selected drawable. Tapping a dot asks the pager to
 * switch to that page, which in turn reaches onPageSelected. The drawables and dot size come from
 * XML attributes.
 */
package com.sec.android.desktopmode.uiservice.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sec.android.desktopmode.uiservice.R;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public Drawable unselectedDrawable;
    public Drawable selectedDrawable;
    public int indicatorSize;
    /**
     * Index of the child that currently shows selectedDrawable; updateSelectedPage relies on it to
     * reset that child.
     */
    public int selectedPage;

    public ViewPagerIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initAttributes(attributeSet);
    }

    /**
     * With a null attribute set both drawables stay null and indicatorSize stays 0, so the dots
     * show no image.
     */
    public final void initAttributes(AttributeSet attributeSet) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        selectedPage = 0;

        if (attributeSet != null) {
            Resources resources = getResources();
            TypedArray attributes = resources.obtainAttributes(
                    attributeSet, R.styleable.ViewPagerIndicator);
            unselectedDrawable = attributes.getDrawable(R.styleable.ViewPagerIndicator_defaultIndicator);
            selectedDrawable = attributes.getDrawable(R.styleable.ViewPagerIndicator_selectedIndicator);
            indicatorSize = attributes.getDimensionPixelSize(R.styleable.ViewPagerIndicator_indicatorSize, 0);
            attributes.recycle();
        }
    }

    /**
     * The stored index and the new one must both name existing children, or the cast child is null
     * and the call throws. Selecting the current page again leaves it selected.
     */
    public void updateSelectedPage(int selectedPageNumber) {
        ImageView childView = (ImageView) getChildAt(selectedPage);
        childView.setImageDrawable(unselectedDrawable);
        childView = (ImageView) getChildAt(selectedPageNumber);
        childView.setImageDrawable(selectedDrawable);
        selectedPage = selectedPageNumber;
    }

    public void setViewPager(final ViewPager viewPager) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        // Without an adapter, the existing dots and selection are left as they were.
        if (pagerAdapter == null) return;

        removeAllViews();
        selectedPage = viewPager.getCurrentItem();

        int viewPagerCount = pagerAdapter.getCount();
        for (int i = 0; i < viewPagerCount; i++) {
            ImageView view = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // The pager's current page starts selected.
            if (i == selectedPage) view.setImageDrawable(selectedDrawable);
            else view.setImageDrawable(unselectedDrawable);
            // Half the size goes on each side, truncated to an int: an indicatorSize of 7 gives a
            // padding of 3.
            int padding = (int) (indicatorSize * 0.5);
            view.setPadding(padding, padding, padding, padding);
            // i changes on every pass, so it is copied into this final local for each dot's lambda
            // to keep its own page index.
            final int pagePosition = i;
            view.setOnClickListener(v -> onDotClicked(viewPager, pagePosition, v));
            addView(view, layoutParams);
        }
        // Registered after the dots exist, so later page changes find children to update.
        viewPager.addOnPageChangeListener(this);
    }

    public static void onDotClicked(ViewPager viewPager, int pagePosition, View v) {
        viewPager.setCurrentItem(pagePosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateSelectedPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getSelectedPageNumber() {
        return selectedPage;
    }
}
