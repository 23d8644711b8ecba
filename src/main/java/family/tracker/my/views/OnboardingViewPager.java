/*
 * Adds a switch to ViewPager that turns off its touch handling, so while paging is off the pager
 * neither takes touches from its children nor scrolls on a swipe.
 */
package family.tracker.my.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; with paging off, pages change only through
 * setCurrentItem.
 */
public class OnboardingViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public OnboardingViewPager(Context context) {
        super(context);
    }

    public OnboardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, && skips the super call, so the pager starts no drag and every touch
        // stays with the child views.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture unconsumed, and the pager does not move.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
