/*
 * A ViewPager that stops a chosen ancestor ViewGroup, passed in through setViewGroup, from taking
 * over its touch gestures.
 */
package cn.obrinex.lebo.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class AdvViewPager extends ViewPager {

    private final String TAG = AdvViewPager.class.getSimpleName();

    private ViewGroup mViewGroup;

    public AdvViewPager(Context context) {
        super(context);
    }

    public AdvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setViewGroup(ViewGroup viewGroup){
        mViewGroup = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs on every event because the parent clears the disallow flag at each new
        // gesture, and it does nothing until a group is set.
        if(mViewGroup != null) mViewGroup.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
