/*
 * Stand-in for the SwipeLayout of the swipe library (com.daimajia.swipe), which no registry
 * serves. Written for this project from the app's callers; it has only the members the app
 * calls: getOpenStatus(), close() and Status.
 *
 * The first child is the bottom view (it holds the delete button), the last child is the
 * surface view. Dragging the surface to the left by more than the touch slop slides it over by
 * the bottom view's width and reveals the bottom view; close() slides it back.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Open,
        Close
    }

    private final int mTouchSlop;
    private float mDownX, mDownY, mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        return surface != null && surface.getTranslationX() != 0 ? Status.Open : Status.Close;
    }

    public void close() {
        moveSurface(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                mDragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getSurfaceView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    float x = mStartTranslation + ev.getX() - mDownX;
                    moveSurface(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    int width = getBottomView().getWidth();
                    moveSurface(getSurfaceView().getTranslationX() < -width / 2f ? -width : 0);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getOpenStatus() == Status.Open) {
            moveSurface(-getBottomView().getWidth());
        }
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        View surface = getSurfaceView();
        mStartTranslation = surface != null ? surface.getTranslationX() : 0;
        mDragging = false;
    }

    /** True once the touch has become a sideways drag; the parent list may then not scroll. */
    private boolean checkDrag(MotionEvent ev) {
        if (!mDragging && getSurfaceView() != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy) {
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mDragging;
    }

    private void moveSurface(float translationX) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(translationX);
        getBottomView().setVisibility(translationX == 0 ? INVISIBLE : VISIBLE);
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }
}
