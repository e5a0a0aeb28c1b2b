/*
 * A ListView that the user drags vertically between two top-margin positions inside a FrameLayout:
 * an expanded top and a lower shrunk top. The record button and the empty-state label move with
 * it. onTouchEvent notes the starting position on down, moves the margin through setLayoutTop once
 * a drag passes five touch slops, and on up or cancel animates the remaining distance with an
 * ObjectAnimator on the layoutTop property. mState and mIsRecording gate touches, and setCallback,
 * setRecordBtn and setEmptyText must be called before any drag, since their targets are used
 * without null checks.
 */
package com.lenovo.recorder.ui.audiolist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.recorder.R;

public class RecordListView extends ListView {

    private static final String TAG = "test_RecordListView";

    /**
     * recordListViewScrolling receives the fraction of the full distance travelled from the end
     * where the gesture started.
     */
    public interface OnCallback {
        void expandAnimationEnd();

        void shrinkAnimationEnd();

        void startScrolling(boolean isShrink);

        void recordListViewScrolling(boolean isShrink, float scrollRatio);
    }

    private int mMaximumFlingVelocity;
    private int mTouchSlop;

    private TextView mEmptyText;
    private int mMarginTop;

    private float mInitY;
    private float mLastY;
    private int mExpandTop;
    private int mShrinkTop;
    /**
     * Whether the list sat at the expanded top when the current touch began; it stays fixed for
     * the whole gesture.
     */
    private boolean mIsExpand = false;
    private boolean mIsInFirstChild = false;
    /** 松手时动画的目标方向 */
    boolean isExpand;

    /**
     * Set once a gesture has moved the list or held it in the pending range, so that isCanClick
     * refuses the click that follows a drag.
     */
    private boolean mIsScrolling;
    /**
     * Makes startScrolling fire at most once per gesture; it is reset on every down.
     */
    private boolean isExecuteStartScrollCallback;

    private ImageButton mRecordBtn;
    private int mRecordMarginTop;

    private OnCallback mCallback;

    /** 正在录音时，true */
    private boolean mIsRecording;
    /** 录音状态 */
    private int mState;

    private VelocityTracker mVelocityTracker;

    public RecordListView(Context context) {
        this(context, null);
    }

    public RecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mShrinkTop = getResources().getDimensionPixelSize(R.dimen.record_list_shrik_top);
        mExpandTop = getResources().getDimensionPixelSize(R.dimen.record_list_expand_top);
        mRecordMarginTop = getResources().getDimensionPixelSize(R.dimen.record_btn_top);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public void setRecordBtn(ImageButton btn) {
        mRecordBtn = btn;
    }

    public void setEmptyText(TextView emptyText) {
        this.mEmptyText = emptyText;
    }

    /**
     * Stores the flag and then collapses an expanded list whether recording starts or stops.
     * Returns whether a collapse animation was started.
     */
    public boolean setRecording(boolean isRecording) {
        mIsRecording = isRecording;

        return setShrink();
    }

    public void setCallback(OnCallback c) {
        mCallback = c;
    }

    public void setState(int s) {
        mState = s;
    }

    public boolean isCanClick() {
        return !(mIsScrolling || mIsRecording || mState == 1);
    }

    /**
     * True only when the margin equals the expanded top exactly, not while the list is on its way
     * there.
     */
    public boolean isExpand() {
        return getMarginTop() == mExpandTop;
    }

    public boolean isStartScroll() {
        return isExecuteStartScrollCallback;
    }

    /**
     * Animates only from exactly the expanded top. The fixed 3000 px/s becomes a duration in
     * addAnimation; for example, tops 600 px apart give 200 ms.
     */
    public boolean setShrink() {
        boolean r = false;

        int tempTop = getMarginTop();
        if (tempTop == mExpandTop) {
            addAnimation(tempTop, false, 3000f);
            r = true;
        }
        return r;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean r = false;

        // In state 1 or while recording, the method returns false without calling the ListView
        // handler, so neither the list nor this drag logic reacts.
        if (mState == 1 || mIsRecording) {
            // do nothing
        } else if (mState == 2) {

            // State 2 clears both flags and behaves like a plain ListView, with no margin
            // dragging.
            mIsScrolling = false;
            mIsRecording = false;

            r = super.onTouchEvent(ev);

        } else {
            // One tracker per gesture; it is recycled on up or cancel.
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(ev);

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = ev.getRawY();
                mLastY = ev.getRawY();
                // Snapshot taken on down. ACTION_UP compares the current margin with it to tell
                // that the list moved.
                mMarginTop = getMarginTop();
                mIsExpand = mMarginTop == mExpandTop;
                mIsInFirstChild = isInFirstChild();

                mIsScrolling = false;
                isExecuteStartScrollCallback = false;

                Log.i(TAG, "onTouchEvent down........" + "mIsScrolling : " + mIsScrolling + " mIsInFirstChild : "
                    + mIsInFirstChild + " isExecuteStartScrollCallback : " + isExecuteStartScrollCallback);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (mMarginTop != getMarginTop()) {
                    mIsScrolling = true;
                }

                int startTop = getMarginTop();
                // At the shrunk top, a downward pull of more than one slop still counts as a drag,
                // because clamping kept the margin from changing.
                if (startTop == mShrinkTop && ev.getRawY() - mInitY > mTouchSlop) {
                    mIsScrolling = true;

                }

                // Already at an end, so nothing is animated and reaching the expanded top is
                // reported directly. Otherwise the list animates only if it moved more than three
                // slops from its starting end; a smaller move leaves it where it was released.
                if (startTop == mExpandTop || startTop == mShrinkTop) {
                    if (startTop == mExpandTop) {
                        mCallback.expandAnimationEnd();
                    }

                } else if (mIsExpand && Math.abs(startTop - mExpandTop) > mTouchSlop * 3
                    || !mIsExpand && Math.abs(startTop - mShrinkTop) > mTouchSlop * 3) {
                    // Velocity in px/s, capped at the maximum fling speed. Only its size is used;
                    // the direction comes from isExpand, which the last move set.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    float velocityY = mVelocityTracker.getYVelocity();
                    addAnimation(startTop, isExpand, velocityY);

                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // delY, measured from the down point, decides when dragging begins; changeY, the
                // step since the previous event, moves the margin.
                float delY = ev.getRawY() - mInitY;
                float changeY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();

                if (mIsRecording) {
                    r = true;
                } else {
                    // Dragging starts when a shrunk list moves more than five slops either way, or
                    // when a list whose first row sits at the top is pulled down more than five
                    // slops.
                    if (!mIsExpand && Math.abs(delY) > mTouchSlop * 5 || mIsInFirstChild && delY > mTouchSlop * 5) {
                        if (mState != 2 && !isExecuteStartScrollCallback) {
                            mCallback.startScrolling(!mIsExpand);
                            isExecuteStartScrollCallback = true;
                        }
                        // Adds the step to the current laid-out top; setLayoutTop clamps the
                        // result between the two ends.
                        setLayoutTop(getTop() + changeY);
                        r = true;
                    } else if (!mIsExpand && Math.abs(delY) > mTouchSlop && Math.abs(delY) < mTouchSlop * 5) {
                        r = true;
                        mIsScrolling = true;
                    }
                }

                // Sets the release target from the last step alone. A step down of more than one
                // slop aims for the shrunk top; anything else aims for expanded, so with a slop of
                // 8 a final step of +3 px still expands.
                if (changeY > mTouchSlop) {
                    isExpand = false;
                } else {
                    isExpand = true;
                }

                break;
            }

            Log.i(TAG, "onTouchEvent move........" + "mIsExpand : " + mIsExpand + " mIsScrolling:" + mIsScrolling);

            // When r is already true, super.onTouchEvent is skipped, so the items do not scroll
            // while the list itself is being dragged.
            if (r || super.onTouchEvent(ev)) {
                r = true;
            }
        }
        return r;
    }

    /**
     * True when the list is empty, or when the child at the first visible position is level on
     * screen with the list's own top. A missing child gives false.
     */
    private boolean isInFirstChild() {
        boolean flag = true;

        if (getChildCount() == 0) {
            // empty list counts as being at the top
        } else {
            int listViewY = 0;
            int[] location = new int[2];
            getLocationOnScreen(location);
            listViewY = location[1];

            int position = getFirstVisiblePosition();
            View firstChild = getChildAt(position);
            if (firstChild == null) {
                Log.e(TAG, "isInFirstChild position " + position + " firstChild == null. return false");

                flag = false;

            } else {
                firstChild.getLocationOnScreen(location);
                Log.i(TAG, "checkPosition listViewY : " + listViewY + " first child Y : " + location[1] + " position : "
                    + position);

                if (listViewY != location[1]) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public void addAnimation(int startTop, boolean isExpand, float velocity) {
        float endTop = 0;
        if (isExpand) {
            endTop = mExpandTop;
        } else {
            endTop = mShrinkTop;
        }

        // Distance divided by speed: 200 px at 2000 px/s gives 100 ms. The result is clamped to
        // 50–300 ms. Zero velocity gives infinity, which the int cast and clamp turn into 300 ms,
        // or NaN when the distance is also zero, which ends up as 50 ms.
        int duration = (int) (Math.abs(endTop - startTop) / Math.abs(velocity) * 1000);
        if (duration > 300) {
            duration = 300;
        } else if (duration < 50) {
            duration = 50;
        }

        Log.i(TAG, "addAnimation startTop : " + startTop + " endTop : " + endTop + " isExpand : " + isExpand
            + " velocity : " + velocity + " delTop : " + Math.abs(endTop - startTop) + " duration : " + duration);

        // ObjectAnimator calls setLayoutTop on every frame, so clamping, the button and label
        // moves, and the progress callbacks all run during the animation.
        ObjectAnimator ani = ObjectAnimator.ofFloat(this, "layoutTop", startTop, endTop);
        ani.setDuration(duration);

        ani.start();

        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The final margin picks the callback, so any end position other than the shrunk
                // top is reported as expanded.
                int tempTop = getMarginTop();
                if (tempTop == mShrinkTop) {
                    mCallback.shrinkAnimationEnd();
                } else {
                    mCallback.expandAnimationEnd();
                }

            }
        });

    }

    public void setLayoutTop(float top) {
        // In state 2 the position stays frozen.
        if (mState == 2) {
            // do nothing
        } else {

            // mExpandTop is the smaller margin (higher on screen), and mShrinkTop is the larger.
            if (top > mShrinkTop) {
                top = mShrinkTop;
            } else if (top < mExpandTop) {
                top = mExpandTop;
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.topMargin = (int) top;
            setLayoutParams(lp);

            lp = (FrameLayout.LayoutParams) mRecordBtn.getLayoutParams();
            // Keeps the button at a fixed offset from the list: at the shrunk top its margin
            // equals record_btn_top, and it then moves by the same amount as the list.
            lp.topMargin = (int) top - (mShrinkTop - mRecordMarginTop);
            mRecordBtn.setLayoutParams(lp);

            lp = (FrameLayout.LayoutParams) mEmptyText.getLayoutParams();
            // Places the label so that its bottom sits at the list's vertical midpoint; this
            // relies on a fixed label height.
            lp.topMargin = (int) top + (getBottom() - getTop()) / 2 - lp.height;
            mEmptyText.setLayoutParams(lp);

            // Measured from the starting end. For example, with the expanded top at 100 and the
            // shrunk top at 500, a list that started expanded and is dragged to 300 reports
            // 200/400 = 0.5.
            float scrollSize = 0;
            if (mIsExpand) {
                scrollSize = top - mExpandTop;
            } else {
                scrollSize = mShrinkTop - top;
            }

            mCallback.recordListViewScrolling(!mIsExpand, scrollSize / (mShrinkTop - mExpandTop));
        }
    }

    /**
     * Assumes FrameLayout.LayoutParams. Every comparison with the two tops uses this margin, not
     * getTop.
     */
    public int getMarginTop() {
        return ((FrameLayout.LayoutParams) getLayoutParams()).topMargin;
    }

}
