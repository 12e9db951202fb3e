/*
 * Builds a horizontally scrolling row of text tabs, one per page title of a ViewPager, and keeps
 * that row in step with the pager. setViewPager clears the inner TabStrip, registers a page-change
 * listener and adds one TextView per adapter page. Tapping a tab sets the pager's current item,
 * and each page change redraws the strip and scrolls the selected tab's left edge into view.
 * TabStrip.onDraw reads the outer view's viewPager and colorizer fields to paint the underline, so
 * the strip draws no indicator until both are set.
 */
package com.DallaTor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of a ViewPager. A tap selects the page; the selected tab is underlined in
 * the colorizer's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies colours by tab position; TabStrip.onDraw passes the pager's current item to
     * getIndicatorColor.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * The single child of this scroll view. Its children are the tabs in page order, so a page
     * index is also a child index.
     */
    private final TabStrip strip;
    /**
     * Read only while setViewPager builds tabs, so it must be set before that call to take effect.
     */
    private boolean distributeEvenly;
    /**
     * Null until setCustomTabColorizer is called; while it is null, onDraw paints no indicator.
     */
    private TabColorizer colorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs are narrower, which lets the evenly
        // weighted tabs split the whole width.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        colorizer = tabColorizer;
        // Invalidates the strip so the underline is redrawn in the new colours at once.
        strip.invalidate();
    }

    /**
     * Passing null clears the tabs and leaves none. Otherwise the pager must already have an
     * adapter, because its count and titles are read once here; tabs do not follow later adapter
     * changes.
     */
    public void setViewPager(ViewPager pager) {
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Redraws first so the underline moves to the new page, then scrolls so the tab's
                // left edge reaches the left of the view. If no tab exists at that position, the
                // strip is only redrawn.
                strip.invalidate();
                View tab = strip.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp converted to pixels. For example, density 2.0 gives 24 px on all four sides.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // Copied to a final local so that each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field rather than the parameter, so the click goes to whichever
                    // pager is set when the tab is tapped.
                    viewPager.setCurrentItem(position);
                }
            });
            // With even distribution, width 0 and weight 1 split the strip equally; for example,
            // three tabs on 900 px get 300 px each. Otherwise each tab is as wide as its text plus
            // padding.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            strip.addView(tab, params);
        }
    }

    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing on so the underline can
            // appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The tab at the pager's current item. It is null when no pager is set or when that
            // index has no child.
            View tab = viewPager == null ? null : getChildAt(viewPager.getCurrentItem());
            if (tab != null && colorizer != null) {
                paint.setColor(colorizer.getIndicatorColor(viewPager.getCurrentItem()));
                // A 3 dp bar along the strip's bottom edge, spanning the selected tab from left to
                // right; density 2.0 makes it 6 px tall.
                float thickness = 3 * getResources().getDisplayMetrics().density;
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
