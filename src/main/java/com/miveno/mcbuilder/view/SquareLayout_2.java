package com.miveno.mcbuilder.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout_2 extends RelativeLayout {

    public SquareLayout_2(Context context) {
        super(context);
    }

    public SquareLayout_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is built from the height's size minus a twentieth of the screen width
        // (not below 0), keeping the height's mode. For example, 54 is subtracted on a 1080 px
        // screen. The incoming width spec is ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getScreenWidth()/20), MeasureSpec.getMode(heightMeasureSpec)), heightMeasureSpec);
    }

}
