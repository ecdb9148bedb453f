/*
 * Drives each custom widget through real layout, drawing, measuring and clicks inside a
 * Robolectric activity, and checks the numbers and callbacks that come out. The dotted line draws
 * through a replacement drawable that records where each dot is placed. The pager indicator is
 * bound to a three-page ViewPager. The capped text views are built under a 1.5 font scale, and the
 * scroll view is scrolled inside a 200-pixel window. The indicator base class is subclassed only
 * to record which of its hooks run.
 */
package com.sec.android.desktopmode.uiservice.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sec.android.desktopmode.uiservice.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import widget.IndicatorView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A fully set up activity is built for each test instance, so the widgets have a themed
     * context and a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dottedLineDrawsTheDotsThatFitCentered() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dotDrawable, "@drawable/ic_device_tv")
                .addAttribute(R.attr.dotSize, "10px").addAttribute(R.attr.dotInterval, "5px").build();
        DottedLine line = new DottedLine(activity, attrs);
        List<Integer> lefts = new ArrayList<>();
        // The drawable is swapped after construction so that each draw call records the left edge
        // the line gave to that dot, instead of painting.
        line.dotDrawable = new android.graphics.drawable.ColorDrawable() {
            @Override public void draw(Canvas canvas) { lefts.add(getBounds().left); }
        };
        // Seven dots of 10 plus six gaps of 5 take 100 of the 104 pixels; an eighth dot would need
        // 115. The 4 pixels left over are split evenly, so the first dot is expected at 2 and the
        // next one 15 later, at 17.
        line.layout(0, 0, 104, 20);
        line.draw(new Canvas());
        assertEquals(7, lefts.size());
        assertEquals(Integer.valueOf(2), lefts.get(0));
        assertEquals(Integer.valueOf(17), lefts.get(1));
        // With no height limit, the measured height is expected to be the 10-pixel dot size.
        line.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(10, line.getMeasuredHeight());
    }

    @Test
    public void viewPagerIndicatorFollowsThePages() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.defaultIndicator, "@drawable/ic_device_tv")
                .addAttribute(R.attr.selectedIndicator, "@drawable/ic_device_pc").addAttribute(R.attr.indicatorSize, "24px").build();
        ViewPagerIndicator indicator = new ViewPagerIndicator(activity, attrs);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        // Binding to the pager is expected to create one child view per page, here 3 from the
        // adapter's count.
        indicator.setViewPager(pager);
        assertEquals(3, indicator.getChildCount());
        // The expected left padding of 12 is half of the 24px indicatorSize.
        assertEquals(12, indicator.getChildAt(1).getPaddingLeft());
        // Page 0 is current right after binding, so its child shows the selected drawable.
        assertSame(indicator.selectedDrawable, ((ImageView) indicator.getChildAt(0)).getDrawable());
        // Clicking a dot is expected to move the pager to that page and swap the drawables: the
        // clicked dot becomes selected and the old one goes back to unselected.
        indicator.getChildAt(2).performClick();
        assertEquals(2, indicator.getSelectedPageNumber());
        assertSame(indicator.selectedDrawable, ((ImageView) indicator.getChildAt(2)).getDrawable());
        assertSame(indicator.unselectedDrawable, ((ImageView) indicator.getChildAt(0)).getDrawable());
    }

    @Test
    @Config(fontScale = 1.5f)
    public void largeTextIsCappedAtFontScaleOnePointTwo() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "10sp").build();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(10 * 1.2f * density, new MaxLargeTextView(activity, attrs).getTextSize(), 0.01f);
        assertEquals(10 * 1.2f * density, new MaxLargeButton(activity, attrs).getTextSize(), 0.01f);
    }

    @Test
    public void scrollViewReportsReachingAndLeavingTheBottom() {
        BottomDetectingScrollView scroll = new BottomDetectingScrollView(activity, null);
        List<String> events = new ArrayList<>();
        scroll.setOnBottomReachedListener(new BottomDetectingScrollView.BottomReachedListener() {
            @Override public void onBottomReached() { events.add("reached"); }
            @Override public void onBottomLeft() { events.add("left"); }
        });
        TextView content = new TextView(activity);
        // 1000 pixels of content inside a 200-pixel window gives a largest scroll of 800, which is
        // where the bottom is.
        content.setHeight(1000);
        scroll.addView(content);
        activity.setContentView(scroll, new ViewGroup.LayoutParams(100, 200));
        // Layout runs on the main looper, so it is idled before checking that the first layout at
        // the top reported nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[]", events.toString());
        scroll.scrollTo(0, 800);
        // A second scroll to the same bottom position must not report the bottom a second time;
        // only the later move back to 0 adds "left".
        scroll.scrollTo(0, 800);
        scroll.scrollTo(0, 0);
        assertEquals("[reached, left]", events.toString());
    }

    @Test
    public void indicatorViewHandsDrawingAndColorToItsSubclass() {
        List<String> calls = new ArrayList<>();
        // The anonymous subclass records calls in place of real drawing, so the test sees which
        // hooks the base class calls and in what order.
        IndicatorView view = new IndicatorView(activity, null) {
            @Override public void drawIndicator() { calls.add("draw"); }
            @Override public void applyIndicatorColor(int color) { calls.add("color " + color); }
        };
        view.refreshIndicator();
        // Setting the selected color is expected to pass the same value, 5, to
        // applyIndicatorColor.
        view.setSelectedIndicatorColor(5);
        assertEquals("[draw, color 5]", calls.toString());
    }
}
