package com.telvivan.ruler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity as Android does and lets a test tap, drag and let the drawers move. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
    ActivityController<MainActivity> controller;
    MainActivity main;
    Ruler ruler;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        ruler = main.ruler;
    }

    void click(int id) {
        assertTrue(main.findViewById(id).performClick());
    }

    /** A one-finger drag on the ruler, in the ruler's own coordinates. */
    void drag(float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        touch(time, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(time, MotionEvent.ACTION_MOVE, toX, toY);
        touch(time, MotionEvent.ACTION_UP, toX, toY);
    }

    private void touch(long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        ruler.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the calibrate button: the calibration dialog shows. */
    Dialog openCalibration() {
        click(R.id.calibrate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Opens the calibration dialog and taps one of its buttons. */
    void calibrationButton(int id) {
        assertTrue(openCalibration().findViewById(id).performClick());
    }

    /** A quarter of the width to the right in the tic band: the scale is divided by 4^0.25. */
    void dragInTicBand() {
        drag(100f, 5f, 100f + ruler.getWidth() / 4f, 5f);
    }

    /** The resource that an IconButton or IconView shows now. */
    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Draws what the screen shows into a bitmap. */
    Bitmap screen() {
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The drawer moves only while it is drawn: idle and draw until its animation is over. */
    void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            screen();
        }
    }
}
