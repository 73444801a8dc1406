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

        swipeLocked = Boolean.parseBoolean(context.getString(R.string.swipable));

    }

    /**
     * Never calls super, so no value of swipeLocked allows paging. When true, touches are also
     * kept from child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return this.swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return this.swipeLocked;

    }
}
