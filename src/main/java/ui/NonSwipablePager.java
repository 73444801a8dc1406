package ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doublenineapps.mahakal.wallpapers.R;

public class NonSwipablePager extends ViewPager {
    private boolean swipeLocked;

    public NonSwipablePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        swipeLocked = !Boolean.parseBoolean(context.getString(R.string.swipable));

    }

    /**
     * While swipeLocked, touches are neither intercepted nor handled, so no swipe pages; else the
     * ViewPager pages as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return !this.swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return !this.swipeLocked && super.onTouchEvent(event);

    }
}
