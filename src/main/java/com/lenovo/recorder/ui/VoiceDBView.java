/*
 * Draws an animated sound-level graphic of four stacked sine curves whose height follows the value
 * given to setDBValue. updateRecordState drives it. State 1 schedules a Timer task that posts to a
 * Handler, and the Handler invalidates the view; state 0 cancels the timer and redraws flat; state
 * 2 zeroes the level and redraws once. Each onDraw advances the shared phase, so the curves move
 * only as often as redraws happen.
 */
package com.lenovo.recorder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lenovo.common.util.AndroidUtil;
import com.lenovo.recorder.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceDBView extends View {
    private static final String TAG = "VoiceDBView";

    private static final int WAVE_NUM = 4;

    private static final int[] PAINT_COLORS = new int[] {
        R.color.wave_color_1,
        R.color.wave_color_2,
        R.color.wave_color_3,
        R.color.wave_color_4,
        R.color.wave_color_5
    };

    private int[] mPaintWidths;
    ArrayList<Paint> mPaints;

    private int height;
    private int width;
    private int mViewWidth;
    private int mViewHeight;
    private int width_2;
    private int width_4;
    private int height_2;

    private float speed;
    private float amplitude;
    private float MAX;
    private float mWaveWidth = 200;
    private float mLevelY;

    private double phase;

    private float mCurDB = 0.1f;

    public static final float SPEED = 0.08f;

    private Timer timer;
    private MyTimerTask mTask;
    private int mRecordState;

    private int ratio;
    private int frequency;
    private boolean run;

    Path path;

    /**
     * Caps the level at 1. A level of 0 flattens every curve, because onDraw's zoom becomes
     * infinite and the attenuation in _ypos becomes zero.
     */
    public void setDBValue(float value) {
        mCurDB = value > 1.0f ? 1.0f : value;
    }

    public VoiceDBView(Context context) {
        this(context, null);
    }

    public VoiceDBView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VoiceDBView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.phase = 0;
        this.run = false;
        init(context);
    }

    /**
     * Created along with the view, so it runs on the thread that built the view, where invalidate
     * is allowed.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            VoiceDBView.this.invalidate();
        }
    };

    class MyTimerTask extends TimerTask {
        Handler handler;

        public MyTimerTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Checked on each tick so that a task left scheduled after a switch to state 2 posts
            // nothing and the last frame stays on screen.
            if (mRecordState == 1) {
                handler.sendMessage(handler.obtainMessage());
            }
        }
    }

    private void init(Context context) {
        this.timer = new Timer();

        this.ratio = 1;
        // Uses the full screen width, not the measured view width, so the curves span the screen
        // whatever the layout gives the view.
        this.width = ratio * AndroidUtil.getScreenWidth(getContext());
        mViewHeight = getResources().getDimensionPixelSize(R.dimen.db_view_height);
        this.height = mViewHeight;

        this.width_2 = width / 2;
        this.width_4 = width / 4;
        this.height_2 = height / 2;
        // With zoom 1 and envelope 1, a curve reaches from the centre line to the top or bottom
        // edge.
        this.MAX = height_2;

        this.amplitude = 1;
        this.frequency = 4;

        path = new Path();
        mPaints = new ArrayList<Paint>(WAVE_NUM);
        for (int i = 0; i < WAVE_NUM; i++) {
            Paint paint = new Paint();
            if (i == 0) {
                paint.setStrokeWidth(2);
            } else {
                paint.setStrokeWidth(1);
            }
            paint.setColor(getResources().getColor(PAINT_COLORS[i]));
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            mPaints.add(paint);
        }
    }

    /**
     * Samples i from just above -2 up to 2 in steps of 0.01, about 400 points. The move to (0,
     * centre) matches _xpos(-2), so the path starts at the left edge on the centre line.
     */
    public void _drawLine(Canvas canvas, float zoom, Paint paint) {
        double mx = 0.01;
        float x1 = 0;
        float y1 = 0;

        path.reset();
        x1 = 0;
        y1 = height/2;
        path.moveTo(x1, y1);

        // step first, so the curve starts just right of -2
        for (float i = -2; (i += mx) <= 2; ) {
            float y = _ypos(i, zoom);
            path.lineTo(_xpos(i), y);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Maps i in [-2, 2] linearly onto [0, width]: -2 gives 0, 0 gives width/2 and 2 gives width,
     * using integer halves and quarters.
     */
    public float _xpos(float i) {
        return width_2 + width_4 * i;
    }

    public float _ypos(float i, float zoom) {
        // A larger zoom means a smaller wave. For example, height 200 gives MAX 100, and zoom 2
        // then gives att 50, so the curve strays at most 50 px from the centre.
        float att = MAX * amplitude / zoom;
        return (float) (height_2 + _globAttFunc(i) * att * Math.sin(frequency * i - phase));
    }

    public double _globAttFunc(float x) {
        // The envelope 1 - x²/4 is 1 at the centre and 0 at x = ±2, so every curve meets the
        // centre line at both edges.
        return 1 - Math.pow(x, 2.0) * 0.25;
    }

    public void clear(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Under CLEAR mode the colour has no effect; the whole canvas is erased before the curves
        // are redrawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
    }

    public void updateRecordState(int state) {
        mRecordState = state;
        switch (state) {
            case 1:
                start();
                break;
            case 0:
                stop();
                break;
            case 2:
                setDBValue(0);
                updateHandler.sendMessage(updateHandler.obtainMessage());
                break;
            default:
                break;
        }
    }

    private void stop() {
        setDBValue(0);
        // A cancelled TimerTask cannot be scheduled again, so the field is cleared for start() to
        // create a new one.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (timer != null) {
            // Ends the timer's thread; start() builds a new timer.
            timer.cancel();
            timer = null;
        }
        updateHandler.sendMessage(updateHandler.obtainMessage());
    }

    /**
     * Resetting phase restarts the waves from the same shape. Nothing is scheduled while a task
     * already exists, so repeated state-1 calls do not stack tasks; each 3 ms tick only requests a
     * redraw.
     */
    private void start() {
        phase = 0;
        if (mTask == null) {
            mTask = new MyTimerTask(updateHandler);
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(mTask, 0, 3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Advances 0.08π per frame and wraps at 2π, so one full cycle takes 25 frames.
        phase = (phase + SPEED * Math.PI) % (2 * Math.PI);
        clear(canvas);
        // Draws from the back curve (i = 3) to the front (i = 0), so the 2-pixel first curve ends
        // up on top.
        for (int i = WAVE_NUM - 1; i >= 0; i--) {
            Log.d(TAG, "onDraw _drawLine i = " + i);
            // zoom = 1/(level·(1 - i/5)). With level 0.5, i = 0 gives zoom 2 and i = 3 gives
            // 1/(0.5·0.4) = 5, so the later curves are flatter.
            _drawLine(canvas, 1 / (mCurDB * (1 - i * 1f / (WAVE_NUM + 1))), mPaints.get(i));
        }
    }
}
