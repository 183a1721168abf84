package com.miveno.mcbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's getPageTitle. The current
 * tab is selected and underlined; a tap on a tab selects its page, and a page change moves the
 * underline and scrolls its tab into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_DP = 3;

    ViewPager mViewPager;
    Tab_Strip tab_strip;
    int selected_position;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tab_strip = new Tab_Strip(context);
        addView(tab_strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        tab_strip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) return;

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select_tab(position);
            }
        });

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tab_strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select_tab(viewPager.getCurrentItem());
    }

    void select_tab(int position) {
        selected_position = position;
        for (int i = 0; i < tab_strip.getChildCount(); i++) {
            tab_strip.getChildAt(i).setSelected(i == position);
            tab_strip.getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        }
        tab_strip.invalidate();
        // Before the first layout the tabs have no size yet, so the scroll waits for it.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tab_strip.getChildAt(selected_position);
                if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }

    int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The row of tabs; draws the underline below the selected one in that tab's text colour.
     */
    class Tab_Strip extends LinearLayout {

        Paint indicator_paint = new Paint();

        Tab_Strip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected_position);
            if (tab == null) return;
            indicator_paint.setColor(((TextView) tab).getCurrentTextColor());
            canvas.drawRect(tab.getLeft(), getHeight() - dp(INDICATOR_DP), tab.getRight(), getHeight(), indicator_paint);
        }
    }
}
