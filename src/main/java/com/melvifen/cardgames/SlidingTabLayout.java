/*
 * Draws a horizontally scrolling row of page titles above a ViewPager and keeps the two in step.
 * setViewPager builds one TextView per adapter page inside the inner TabStrip and wires each tap
 * to setCurrentItem. A page-change listener feeds the pager's position and scroll fraction back to
 * the strip, which redraws a colored bar under the selected title and slides it between
 * neighbours. setDistributeEvenly must come before setViewPager, since tab widths are fixed when
 * the tabs are built.
 */
package com.melvifen.cardgames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one title per page, a tap on a title shows its page, and a bar under
 * the selected title follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, which the weighted equal-width tabs
        // need as width to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * True gives each title an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The indicator of the tab at position i takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears titles from any earlier call so a second setViewPager does not append duplicates.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 density-independent pixels in pixels; at density 2.0 this is 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            if (distributeEvenly) {
                // Zero width with weight 1 splits the strip equally, e.g. two titles on a
                // 720-pixel strip get 360 each.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                tabStrip.addView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Places the bar under the current page before any scroll event arrives.
        tabStrip.scrolled(viewPager.getCurrentItem(), 0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.scrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.scrolled(position, 0);
                // Assumes one title per page, so position indexes the strip's children directly.
                smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
            }
        });
    }

    /**
     * Holds the titles and draws the indicator bar under the selected one.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int thickness;
        /**
         * Must hold at least one color, as onDraw takes the index modulo its length.
         */
        int[] colors = {Color.WHITE};
        private int selected;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar is never drawn.
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void scrolled(int position, float positionOffset) {
            selected = position;
            offset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selected + 1);
            // Worked example: title 0 spans 0 to 100, title 1 spans 100 to 250, and offset 0.5
            // gives a bar from 50 to 175.
            if (offset > 0 && next != null) {
                // Slides towards the next title as the pager scrolls to it.
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            // With three colors, selected tab 4 takes colors[1].
            paint.setColor(colors[selected % colors.length]);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
