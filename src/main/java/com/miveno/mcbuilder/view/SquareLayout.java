/*
 * Sizes a RelativeLayout so that its height follows its width plus a margin based on screen size.
 * onMeasure ignores the parent's height spec and builds one from the width spec, using the system
 * display width and screen-size bucket.
 */
package com.miveno.mcbuilder.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    int delta;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getScreenWidth(){

        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    public static boolean getState(){
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * True when the system screen-size bucket is large or xlarge; the mask isolates the size bits
     * of screenLayout.
     */
    public boolean isTablet() {
        boolean xlarge = ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }



    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both branches together cover every case and pass the same height: the width spec plus
        // screen width / 40 on tablets, or / 20 otherwise. Adding to the packed spec grows its
        // size bits and keeps the width's mode, so on a 1080 px phone EXACTLY 1000 becomes EXACTLY
        // 1054.
        if(!isTablet() || getState())
            super.onMeasure(widthMeasureSpec,
                    isTablet()?getScreenWidth()/40+widthMeasureSpec:getScreenWidth()/20+widthMeasureSpec);

        else if(isTablet() )
            super.onMeasure(widthMeasureSpec,
                    isTablet()?getScreenWidth()/40+widthMeasureSpec:getScreenWidth()/20+widthMeasureSpec);



    }

}
