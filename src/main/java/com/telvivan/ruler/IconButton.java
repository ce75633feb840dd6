/*
 * Draws its icon normally, then draws it again in solid white over the part of the button that
 * lies under the ruler's measured span. It reads shared state from the hosting MainActivity:
 * `mode`, `linesOnly`, and the ruler view's endpoints `x0`, `x1`, `y0`, `y1`. Both views' screen
 * positions are used to turn ruler coordinates into this button's own coordinates. `onSizeChanged`
 * must run before `onDraw` so that `area` holds the destination rectangle.
 */
package com.telvivan.ruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class IconButton extends ImageButton {
    MainActivity main;
    float w;
    float h;
    Paint paint = new Paint();
    RectF area = new RectF();

    public IconButton(Context context) {
        super(context);
        init(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The context is cast to MainActivity, so the button can only be created inside that
        // activity; any other context throws ClassCastException.
        main = (MainActivity)context;
        // Each color row ignores the input and adds 255, and the alpha row copies alpha, so
        // filtered pixels become white in the icon's own shape.
        float[] mat = {
                0f,0f,0f,0f,255f,
                0f,0f,0f,0f,255f,
                0f,0f,0f,0f,255f,
                0f,0f,0f,1f,0f  };
        paint.setColorFilter(new ColorMatrixColorFilter(mat));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Kept as floats for the overlap tests and the clip in onDraw.
        w = width;
        h = height;
        area.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A nonzero mode highlights the rectangle spanned by both ruler points, while mode 0 uses
        // only the horizontal span over the full height.
        if (main.mode!=0) {
            int[] rulerLocation = {0, 0};
            int[] location = {0, 0};
            // The drawable must be a BitmapDrawable or this cast throws.
            Bitmap icon = ((BitmapDrawable) getDrawable()).getBitmap();
            canvas.drawBitmap(icon, null, area, null);
            if (main.linesOnly==0) {
                // Example: ruler at screen x 0, this button at screen x 100, ruler endpoint at 150
                // gives 50 in this button's coordinates.
                main.ruler.getLocationOnScreen(rulerLocation);
                getLocationOnScreen(location);
                // min and max order the endpoints, so the result does not depend on which way the
                // ruler was dragged.
                float x0 = Math.min(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                float x1 = Math.max(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                float y0 = Math.min(main.ruler.y0, main.ruler.y1) + rulerLocation[1] - location[1];
                float y1 = Math.max(main.ruler.y0, main.ruler.y1) + rulerLocation[1] - location[1];
                // The white overlay is skipped when the ruler rectangle does not overlap this view
                // at all.
                if ((x0 < w) && (x1 > 0) && (y0 < h) && (y1 > 0)) {
                    // The clip limits the white copy to the covered region, leaving the normally
                    // drawn icon visible outside it.
                    canvas.clipRect(x0, y0, x1, y1);
                    canvas.drawBitmap(icon, null, area, paint);
                }
            }
        }
        else {
            int[] rulerLocation = {0, 0};
            int[] location = {0, 0};
            Bitmap icon = ((BitmapDrawable) getDrawable()).getBitmap();
            canvas.drawBitmap(icon, null, area, null);
            if (main.linesOnly==0) {
                main.ruler.getLocationOnScreen(rulerLocation);
                getLocationOnScreen(location);
                float x0 = Math.min(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                float x1 = Math.max(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                // Only the horizontal overlap matters here, because the clip always spans the full
                // height.
                if ((x0 < w) && (x1 > 0)) {
                    canvas.clipRect(x0, 0f, x1, h);
                    canvas.drawBitmap(icon, null, area, paint);
                }
            }
        }
    }
}
