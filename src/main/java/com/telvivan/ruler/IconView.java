/*
 * Draws its image, then draws it again in solid white where it lies under the ruler's measured
 * span, so the part of the icon the ruler covers stands out. It reads `mode`, `linesOnly` and the
 * ruler endpoints from the hosting MainActivity and converts them into local coordinates through
 * both views' screen positions. `onSizeChanged` stores the size and target rectangle that `onDraw`
 * relies on.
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
import android.widget.ImageView;

public class IconView extends ImageView {
    MainActivity main;
    float w;
    float h;
    Paint paint = new Paint();
    RectF area = new RectF();

    public IconView(Context context) {
        super(context);
        init(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Only a MainActivity context works here; any other type throws ClassCastException on the
        // cast.
        main = (MainActivity)context;
        // RGB outputs are the constant 255 and alpha passes through, which paints opaque icon
        // pixels white and leaves transparent ones transparent.
        float[] mat = {
                0f,0f,0f,0f,255f,
                0f,0f,0f,0f,255f,
                0f,0f,0f,0f,255f,
                0f,0f,0f,1f,0f  };
        paint.setColorFilter(new ColorMatrixColorFilter(mat));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        w = width;
        h = height;
        // The bitmap is stretched into this full-view rectangle in both passes.
        area.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nonzero mode clips to both axes of the ruler span; mode 0 clips only horizontally.
        if (main.mode!=0) {
            int[] rulerLocation = {0, 0};
            int[] location = {0, 0};
            // A drawable that is not a BitmapDrawable makes this cast fail.
            Bitmap icon = ((BitmapDrawable) getDrawable()).getBitmap();
            canvas.drawBitmap(icon, null, area, null);
            // When linesOnly is nonzero, only the plain icon is drawn.
            if (main.linesOnly==0) {
                main.ruler.getLocationOnScreen(rulerLocation);
                getLocationOnScreen(location);
                // The ruler's local coordinates are shifted by the difference of the two screen
                // origins; endpoints are ordered with min and max.
                float x0 = Math.min(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                float x1 = Math.max(main.ruler.x0, main.ruler.x1) + rulerLocation[0] - location[0];
                float y0 = Math.min(main.ruler.y0, main.ruler.y1) + rulerLocation[1] - location[1];
                float y1 = Math.max(main.ruler.y0, main.ruler.y1) + rulerLocation[1] - location[1];
                // The overlay is drawn only when the ruler rectangle intersects the view bounds.
                if ((x0 < w) && (x1 > 0) && (y0 < h) && (y1 > 0)) {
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
                // Same overlap test, horizontal only, since the clip covers the full height.
                if ((x0 < w) && (x1 > 0)) {
                    canvas.clipRect(x0, 0f, x1, h);
                    canvas.drawBitmap(icon, null, area, paint);
                }
            }
        }
    }
}
