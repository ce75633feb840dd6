/*
 * A TextView that, once at construction, resizes every BitmapDrawable among its four compound
 * drawables to a square 1.8 times the text size. It then re-attaches them so the new bounds take
 * effect.
 */
package com.telvivan.ruler;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class ImageTextView extends TextView {
    MainActivity main;

    public ImageTextView(Context context) {
        super(context);
        init(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The context must be a MainActivity or the cast throws.
        main = (MainActivity)context;
        Drawable[] drawables = getCompoundDrawables();
        if (drawables!=null) {
            // Example: text size 20 px gives a 36×36 square; the bitmap's aspect ratio is not
            // kept.
            int s = Math.round(getTextSize() * 1.8f);
            BitmapDrawable bmIcon;
            Rect r;
            for (int i = 0; i < 4; i++) {
                if (drawables[i] != null) {
                    // Matches only when the drawable's class is BitmapDrawable or a supertype of
                    // it; other drawables keep their bounds.
                    if (drawables[i].getClass().isAssignableFrom(BitmapDrawable.class)) {
                        bmIcon = (BitmapDrawable) drawables[i];
                        r = bmIcon.getBounds();
                        r.set(0, 0, s, s);
                        bmIcon.setBounds(r);
                    }
                }
            }
        }
        // setCompoundDrawables uses each drawable's current bounds, so the squares set above are
        // what gets drawn.
        this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
