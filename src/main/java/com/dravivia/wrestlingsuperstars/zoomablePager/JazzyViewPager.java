/*
 * Extends ViewPager so that on every scroll callback the page being left and the page arriving are
 * rotated in proportion to the scroll offset, and all pages are straightened when the pager rests.
 * Pages are found through a map from position to object that the adapter fills as it creates
 * pages; each object is matched against the attached children with the adapter's isViewFromObject.
 * The chosen effect decides whether the turn is a flat rotation about the top centre or a Y-axis
 * turn about the edge the two pages share.
 */
package com.dravivia.wrestlingsuperstars.zoomablePager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * A ViewPager that turns the two pages beside the scroll position by a transition effect while the
 * user swipes. The adapters register each page's object with setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        RotateUp,
        CubeOut
    }

    private static final float ROTATE_MAX = 15.0f;
    private static final float CUBE_MAX = 90.0f;

    private TransitionEffect mEffect = TransitionEffect.RotateUp;
    /**
     * Filled by the adapter's instantiateItem. A position without an entry gets no turn.
     */
    private final HashMap<Integer, Object> mObjects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object object, int position) {
        mObjects.put(position, object);
    }

    /**
     * Returns null when no object is recorded for the position, no adapter is set, or the object's
     * view is not currently a child.
     */
    private View findViewFromObject(int position) {
        Object object = mObjects.get(position);
        PagerAdapter adapter = getAdapter();
        if (object == null || adapter == null) return null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) return child;
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe or a settle is under way the leaving page turns by the offset, the
        // arriving page by what is left of it; at rest every page stands straight.
        if (positionOffset > 0 && positionOffset < 1) {
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) turn(left, positionOffset, true);
            if (right != null) turn(right, 1 - positionOffset, false);
        } else {
            // Both rotations are cleared whatever the effect is, so changing the effect leaves no
            // page tilted.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0);
                getChildAt(i).setRotationY(0);
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void turn(View view, float amount, boolean leaving) {
        // Example with RotateUp at offset 0.25: the leaving page turns by -15 x 0.25 = -3.75
        // degrees and the arriving page by 15 x 0.75 = 11.25 degrees.
        float sign = leaving ? 1 : -1;
        switch (mEffect) {
            case RotateUp:
                view.setPivotX(view.getWidth() * 0.5f);
                view.setPivotY(0);
                view.setRotation(-sign * ROTATE_MAX * amount);
                break;
            // CubeOut pivots on the shared edge. At offset 0.5 the leaving page turns +45 degrees
            // about its right edge and the arriving page turns -45 degrees about its left edge.
            case CubeOut:
                view.setPivotX(leaving ? view.getWidth() : 0);
                view.setPivotY(view.getHeight() * 0.5f);
                view.setRotationY(sign * CUBE_MAX * amount);
                break;
        }
    }
}
