/*
 * Animates the bottom margin of a view inside a LinearLayout from a start value to an end value,
 * asking for a new layout on each frame. Only BOTTOM_MOD moves anything. With any other mode both
 * positions stay 0, and the frames only request a layout. Call initStartPos before starting the
 * animation so the view sits at the start value before the first frame runs.
 */
package com.lenovo.recorder.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class LenovoExpandAnimation extends Animation {

	public static final int BOTTOM_MOD = 0;
	public static final int LEFT_MOD = 1;
	public static final int RIGHT_MOD = 2;
	public static final int TOP_MOD = 3;

	private int mMod = TOP_MOD;
	private boolean mWasEndedAlready = false;
	private View mAnimatedView;

	private int mMarginStart;
	private int mMarginEnd;
	private LinearLayout.LayoutParams mViewLayoutParams;

	public LenovoExpandAnimation(View view, int mod, int duration,
			int start_pos, int end_pos) {
		mMod = mod;

		mAnimatedView = view;
		// The cast requires the view's layout params to be LinearLayout.LayoutParams, or the
		// constructor throws ClassCastException. The same params object is changed on every frame.
		mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Positions are stored only for bottom mode, so initStartPos in any other mode sets
		// bottomMargin to 0.
		if (mMod == BOTTOM_MOD) {
			mMarginStart = start_pos;
			mMarginEnd = end_pos;
		}

		setDuration(duration);
	}

	public void initStartPos() {
		mViewLayoutParams.bottomMargin = mMarginStart;
		mAnimatedView.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			mWasEndedAlready = false;
			switch (mMod) {
			case BOTTOM_MOD:
				// Linear step with the cast truncating toward zero. For example, start 0, end 200
				// and interpolatedTime 0.25 give 0 + (int)(200 * 0.25) = 50. A shrinking range
				// such as 200 to 0 works the same way, because the difference is negative.
				mViewLayoutParams.bottomMargin = mMarginStart
						+ (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
				break;
			}
			mAnimatedView.requestLayout();
		} else {
			// The end value is written once per run; the frames before it clear the flag, so a
			// reused instance writes it again.
			if (!mWasEndedAlready) {
				switch (mMod) {
				case BOTTOM_MOD:
					mViewLayoutParams.bottomMargin = mMarginEnd;
					break;
				}
				mAnimatedView.requestLayout();

				mWasEndedAlready = true;
			}
		}
	}
}
