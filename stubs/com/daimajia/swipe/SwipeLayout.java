// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe): a row whose surface slides
// left, by a drag or by open(), to reveal the bottom view with its action buttons.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout of two children: the first is the bottom view, laid out at the right edge; the
 * second (the last child) is the surface, which covers it. Dragging the surface to the left, or
 * open(), slides it over by the bottom view's width; close() slides it back. Listeners hear of the
 * start and end of each opening and closing, of every move, and of the release of a drag.
 */
public class SwipeLayout extends FrameLayout {

    /** Told of the steps of opening and closing. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status { CLOSE, MOVING, OPEN }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final float minFlingVelocity;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private Status status = Status.CLOSE;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4f;
    }

    /** Adds a listener; earlier ones stay. */
    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Drops every listener. */
    public void removeAllSwipeListener() {
        listeners.clear();
    }

    /** Slides the surface open; notify tells the listeners. */
    public void open(boolean smooth, boolean notify) {
        moveTo(true, smooth, notify);
    }

    /** Slides the surface closed; notify tells the listeners. */
    public void close(boolean smooth, boolean notify) {
        moveTo(false, smooth, notify);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int revealWidth() {
        View bottom = bottom();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private float offset() {
        View surface = surface();
        return surface == null ? 0 : surface.getTranslationX();
    }

    /** The bottom view sits against the right edge, under the surface. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = bottom();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            int height = bottomView.getMeasuredHeight();
            int childRight = getWidth() - getPaddingRight();
            int childTop = getPaddingTop();
            bottomView.layout(childRight - width, childTop, childRight, childTop + height);
        }
        if (surface() != null && status != Status.MOVING) {
            surface().setTranslationX(status == Status.OPEN ? -revealWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = offset();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only a mostly horizontal drag is taken; vertical ones stay with the list.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(event);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = offset();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    setOffset(startOffset + dx, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = velocityTracker.getXVelocity();
                    float yvel = velocityTracker.getYVelocity();
                    dragging = false;
                    for (SwipeListener listener : new ArrayList<>(listeners)) {
                        listener.onHandRelease(this, xvel, yvel);
                    }
                    boolean openIt = xvel < -minFlingVelocity
                            || (xvel <= minFlingVelocity && offset() < -revealWidth() / 2f);
                    moveTo(openIt, true, true);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        downX = event.getX();
        startOffset = offset();
        if (animator != null) {
            animator.cancel();
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Puts the surface at the offset (clamped between open and closed) and reports the steps. */
    private void setOffset(float value, boolean notify) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        float clamped = Math.max(-revealWidth(), Math.min(0, value));
        float previous = surface.getTranslationX();
        if (clamped == previous) {
            return;
        }
        if (notify && status == Status.CLOSE && clamped < 0) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartOpen(this);
            }
        } else if (notify && status == Status.OPEN && clamped > -revealWidth()) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onStartClose(this);
            }
        }
        surface.setTranslationX(clamped);
        status = clamped == 0 ? Status.CLOSE : clamped == -revealWidth() ? Status.OPEN : Status.MOVING;
        if (notify) {
            for (SwipeListener listener : new ArrayList<>(listeners)) {
                listener.onUpdate(this, (int) clamped, 0);
            }
            if (status == Status.OPEN) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onOpen(this);
                }
            } else if (status == Status.CLOSE) {
                for (SwipeListener listener : new ArrayList<>(listeners)) {
                    listener.onClose(this);
                }
            }
        }
    }

    /** Slides to open or closed; before the first layout it only records where to be. */
    private void moveTo(boolean open, boolean smooth, boolean notify) {
        if (animator != null) {
            animator.cancel();
        }
        if (!isLaidOut()) {
            status = open ? Status.OPEN : Status.CLOSE;
            return;
        }
        float target = open ? -revealWidth() : 0;
        if (!smooth) {
            setOffset(target, notify);
            return;
        }
        animator = ValueAnimator.ofFloat(offset(), target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue(), notify));
        animator.start();
    }
}
