/*
 * A button whose left compound drawable is scaled to 1.2 times the text height, keeping its aspect
 * ratio, and tinted by a color matrix. The constructor resizes a left drawable given in the
 * layout; `setIcon` replaces it later; `setColorFilter` swaps or clears the tint. Only slot 0
 * (left) is handled, and `setIcon` clears the other three slots.
 */
package com.telvivan.ruler;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ImageTextButton extends Button {
    MainActivity main;
    /**
     * Every row takes only the source alpha, so each channel equals alpha: opaque pixels turn
     * white and half-transparent ones turn mid-gray at half alpha.
     */
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]{
            0f,0f,0f,1f,0f,
            0f,0f,0f,1f,0f,
            0f,0f,0f,1f,0f,
            0f,0f,0f,1f,0f  });

    public ImageTextButton(Context context) {
        super(context);
        init(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A context that is not a MainActivity throws ClassCastException here.
        main = (MainActivity)context;
        init();
    }

    /**
     * Runs at construction so that a left drawable set in XML gets the same sizing and tint as one
     * passed to setIcon.
     */
    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables!=null) {
            if (drawables[0] != null) {
                setIcon(drawables[0]);
            }
        }
    }

    public void setIcon(Drawable icon) {
        if (icon!=null) {
            // Example: text size 20 px gives a height of 24; a 48×32 bitmap becomes
            // round(48×24/32)=36 wide.
            float h0 = getTextSize() * 1.2f;
            // True only when the drawable's class is exactly BitmapDrawable or one of its
            // supertypes; other drawables are attached unscaled and untinted.
            if (icon.getClass().isAssignableFrom(BitmapDrawable.class)) {
                BitmapDrawable bmIcon = (BitmapDrawable) icon;
                Rect r = bmIcon.getBounds();
                r.set(0, 0, Math.round(bmIcon.getIntrinsicWidth() * h0 / bmIcon.getIntrinsicHeight()), Math.round(h0));
                bmIcon.setBounds(r);
                bmIcon.setColorFilter(filter);
            }
        }
        // setCompoundDrawables uses the bounds set above rather than intrinsic sizes; it also runs
        // for a null icon, which removes the left drawable.
        this.setCompoundDrawables(icon, null, null, null);
    }

    public void setIcon(int resId) {
        Drawable icon = main.getResources().getDrawable(resId);
        if (icon!=null) {
            setIcon(icon);
        }
    }

    /**
     * Only affects the left drawable; a null matrix removes any tint, including the default white
     * one.
     */
    public void setColorFilter(float[] mat) {
        ColorMatrixColorFilter filter = null;
        if (mat != null) {
            filter = new ColorMatrixColorFilter(mat);
        }
        Drawable[] drawables = getCompoundDrawables();
        if (drawables!=null) {
            if (drawables[0] != null) {
                drawables[0].setColorFilter(filter);
            }
        }
    }
}
