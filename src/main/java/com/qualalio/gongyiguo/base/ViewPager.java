package com.qualalio.gongyiguo.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * try adjust scale view size
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    /**
     * These match the platform values of WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    final protected int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;
    final protected int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Sizes applied at the end of onLayout: the declared ones, wrap_content sides taking a
     * background's size.
     */
    protected int w = -1;
    protected int h = -1;
    protected int ph = -1;
    protected int pw = -1;

    protected ViewPager viewPager = null;

    public ViewPager(Context context) {
        super(context);
        viewPager = this;
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * After the normal layout, the wrap_content sides take the background's intrinsic size and the
     * other sides keep their declared size (-1 for match_parent, or fixed pixels).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        ViewGroup.LayoutParams params = null;
        h = ph = viewPager.getLayoutParams().height;
        w = pw = viewPager.getLayoutParams().width;

        Drawable bg = viewPager.getBackground();
        if (bg != null) {
            int h = bg.getIntrinsicHeight();
            int w = bg.getIntrinsicWidth();

            if (ph == wrap_content) {
                this.h = h;
            } else if (ph == match_parent) {
                this.h = ph;
            }
            if (pw == wrap_content) {
                this.w = w;
            } else if (pw == match_parent) {
                this.w = pw;
            }

        }

        // The background is only read for its size, then replaced with transparency.
        viewPager.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));


        // The new params must match the parent's layout type; any other parent type keeps its
        // params. They are set only when the size changes, as setting them asks for a new layout.
        ViewParent pv = viewPager.getParent();
        if (pv instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(w, h);
        } else if (pv instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(w, h);
        } else if (pv instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(w, h);
        }

        if (params != null && (params.width != pw || params.height != ph)) {
            viewPager.setLayoutParams(params);
        }

    }

}
