/*
 * One entry of a measurement list: it stores two ruler endpoints, converts their pixel distance to
 * inches using the activity's `xdpi` and `ydpi`, and draws a creation timestamp plus one or two
 * lengths. A NaN `yValue` marks an entry with only a horizontal value. This changes the measured
 * height and which lines `onDraw` draws. `init` measures digit glyphs once, and `onMeasure` and
 * `onDraw` lay out everything from those sizes. `setValues` replaces the numbers and redraws.
 */
package com.telvivan.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListItem extends Button {
    MainActivity main;
    Paint displayPaint = new Paint();
    float w;
    float h;
    float x0;
    float y0;
    float x1;
    float y1;
    float xValue;
    float yValue;
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    float displaySize;
    float displaySpace;
    float digitHeight;
    float digitWidth;
    float doubleDigitWidth;
    String date;

    public ListItem(Context context) {
        super(context);
        // NaN y endpoints make yValue NaN, which the rest of the class treats as having no
        // vertical value.
        init(context, 0f, 0f, Float.NaN, Float.NaN);
    }

    public ListItem(Context context, float x0, float x1, float y0, float y1) {
        super(context);
        init(context, x0, x1, y0, y1);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0f, 0f, Float.NaN, Float.NaN);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, 0f, 0f, Float.NaN, Float.NaN);
    }

    private void init(Context context, float x0, float x1, float y0, float y1) {
        main = (MainActivity)context;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        // Pixels divided by dots per inch gives inches; e.g. 320 px apart at xdpi 160 is 2.0. abs
        // makes endpoint order irrelevant.
        xValue = Math.abs(x1-x0)/main.xdpi;
        yValue = Math.abs(y1-y0)/main.ydpi;
        // US symbols force a dot as the decimal separator whatever the device locale is.
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        displaySize = main.getResources().getDimension(R.dimen.tic_num_size);
        displayPaint.setTextSize(displaySize);
        displayPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        displaySpace = main.getResources().getDimension(R.dimen.display_space);
        Rect bounds = new Rect();
        Rect bounds2 = new Rect();
        displayPaint.getTextBounds("0", 0, 1, bounds);
        // Width of "00" minus width of "0" approximates one digit's advance including spacing;
        // onMeasure uses it.
        displayPaint.getTextBounds("00", 0, 2, bounds2);
        digitHeight = bounds.height();
        digitWidth = bounds.width();
        doubleDigitWidth = bounds2.width();
        // Stroke width drives the top and bottom rules and the fraction bar.
        displayPaint.setStrokeWidth(digitHeight * 0.06f);
        // The timestamp is fixed when the item is created, not when it is drawn.
        date = formatter.format(new Date());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ten digit advances wide; e.g. "0" 20 px and "00" 44 px give 240 px.
        int width = (int) Math.ceil((doubleDigitWidth - digitWidth) * 10);
        float hm = 3f;
        if (!Float.isNaN(yValue)) {
            // Entries with a vertical value are 4.5 digit heights tall instead of 3.
            hm = 4.5f;
        }
        int height = (int) Math.ceil(digitHeight * hm);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        w = width;
        h = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        displayPaint.setTextAlign(Paint.Align.CENTER);
        displayPaint.setStyle(Paint.Style.FILL);
        displayPaint.setColor(main.getResources().getColor(R.color.x_structure));
        displayPaint.setTextSize(displaySize/2f);
        // The date is drawn at half size with its baseline one digit height from the top.
        canvas.drawText(date, w/2f, digitHeight, displayPaint);
        canvas.save();
        // Shifts values half a digit down; with a y value the net shift is −0.25 digit, and the
        // second value sits 1.5 digits lower, so the pair straddles the center.
        canvas.translate(0f, digitHeight*0.5f);
        if (!Float.isNaN(yValue)) {
            canvas.translate(0f, digitHeight * (-0.75f));
        }
        displayPaint.setColor(main.getResources().getColor(R.color.x_structure));
        // xScale multiplies the inch value before formatting.
        display(canvas, xValue * main.xScale);
        if (!Float.isNaN(yValue)) {
            canvas.translate(0f, digitHeight * 1.5f);
            displayPaint.setColor(main.getResources().getColor(R.color.y_structure));
            display(canvas, yValue * main.yScale);
        }
        canvas.restore();
        displayPaint.setStyle(Paint.Style.STROKE);
        displayPaint.setColor(main.getResources().getColor(R.color.x_structure));
        canvas.drawLine(0f, 0f, w, 0f, displayPaint);
        canvas.drawLine(0f, h, w, h, displayPaint);
    }

    private void display(Canvas canvas, float length) {
        // unit 0 shows centimeters (inches × 2.54), unit 1 shows decimal inches, and any higher
        // unit shows inches as a fraction in 32nds.
        if (main.unit == 0) {
            length *= 2.54f;
        }
        if (main.unit < 2) {
            displayPaint.setTextAlign(Paint.Align.CENTER);
            displayPaint.setStyle(Paint.Style.FILL);
            displayPaint.setTextSize(displaySize);
            String text = decimalFormat.format(length);
            if (main.unit == 0) text += " cm";
            else text += "″";
            canvas.drawText(text, w/2f, h/2f + digitHeight/2f, displayPaint);
        }
        else {
            // Example: 2.40625 splits into 2 and 0.40625×32=13, giving 2 13/32; 1.75 gives 24/32,
            // which halves to 3/4.
            int numInteger = (int)Math.floor(length);
            int numerator = Math.round(length%1 * 32f);
            int denominator = 32;
            // 32 is 2^5, so five halvings fully reduce an even numerator; a zero numerator stays 0
            // while the denominator drops to 1.
            for (int i=0; i<5; i++) {
                if (numerator%2==0) {
                    numerator /= 2;
                    denominator /= 2;
                }
            }
            // A remainder that rounds to 32/32 halves down to 1/1 and is carried; e.g. 1.99 gives
            // 31.68, which rounds to 32 and displays 2″.
            if ((numerator==1) && (denominator==1)) {
                numInteger += 1;
                numerator = 0;
                denominator = 32;
            }
            // The integer is skipped only when it is zero and a fraction is shown, so 0.75 reads
            // ¾″ and zero reads 0″.
            if ((numInteger!=0)||(numerator==0)) {
                displayPaint.setTextSize(displaySize);
                displayPaint.setTextAlign(Paint.Align.RIGHT);
                displayPaint.setStyle(Paint.Style.FILL);
                // Right-aligned just left of center, mirroring the inch mark or fraction that
                // starts just right of it.
                canvas.drawText(numInteger + "", w/2f - digitWidth*0.1f, h/2f + digitHeight/2f, displayPaint);
            }
            if (numerator==0) {
                displayPaint.setTextSize(displaySize);
                displayPaint.setTextAlign(Paint.Align.LEFT);
                displayPaint.setStyle(Paint.Style.FILL);
                canvas.drawText("″", w/2f + digitWidth*0.1f, h/2f + digitHeight/2f, displayPaint);
            }
            else {
                displayPaint.setStyle(Paint.Style.FILL);
                displayPaint.setTextSize(displaySize * 0.55f);
                displayPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
                displayPaint.setTextAlign(Paint.Align.CENTER);
                // The numerator sits above the center line and the denominator below it, with the
                // bar drawn between them further down.
                canvas.drawText(numerator + "", w/2f + doubleDigitWidth*0.275f + digitWidth*0.1f, h/2f + digitHeight/2f - digitHeight*0.6f, displayPaint);
                canvas.drawText(denominator + "", w / 2f + doubleDigitWidth * 0.275f + digitWidth*0.1f, h/2f + digitHeight / 2f + digitHeight * 0.15f, displayPaint);
                displayPaint.setTextSize(displaySize);
                displayPaint.setTypeface(null);
                displayPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText("″", w / 2f + doubleDigitWidth * 0.55f + digitWidth*0.2f, h/2f + digitHeight / 2f, displayPaint);
                displayPaint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(w / 2f + digitWidth*0.1f, h/2f, w / 2f + doubleDigitWidth / 2f + digitWidth*0.2f, h/2f, displayPaint);
            }
        }
    }

    /**
     * Pass NaN as yValue to show only the horizontal length; invalidate schedules a redraw with
     * the new values.
     */
    public void setValues(float xValue, float yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
        invalidate();
    }
}
