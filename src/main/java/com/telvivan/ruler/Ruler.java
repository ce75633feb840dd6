package com.telvivan.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Measuring view with a start and end X line and, when main.mode > 0, a bottom and top Y line.
 * Everything is drawn twice: in the plain colours over the whole view, then in the alt colours
 * clipped to the area between the lines.
 */
public class Ruler extends View {
	MainActivity main;
	/**
	 * Nmax caps how many pointers are tracked; all pointer arrays are sized from it and
	 * pointerCount is clamped to it, so extra fingers are ignored.
	 */
	int Nmax = 10, savedPointerCount = 0, pointerCount = 0;
	int[] pointerIds = new int[Nmax], // pointer IDs
		savedPointerIds = new int[Nmax], // pointer IDs at previous step
		pointerTypes = new int[Nmax], // pointer types at current step (0=START, 1=END, 2=BOTTOM, 3=TOP, 4=X_CALIB, 5=Y_CALIB)
		savedPointerTypes = new int[Nmax]; // pointer types at previous step
	float[] savedPointerX = new float[Nmax], // pointer X coordinates at previous step
		savedPointerY = new float[Nmax], // pointer Y coordinates at previous step
		pointerX = new float[Nmax], // pointer X coordinates at current step
		pointerY = new float[Nmax]; // pointer Y coordinates at current step
	Paint ticPaint = new Paint(), areaPaint = new Paint(),
			displayPaint = new Paint();
	DecimalFormat valueFormat = new DecimalFormat("0.00"),
			scaleFormat = new DecimalFormat("0.0");
	float xUnitPixels, yUnitPixels, displaySize, displayDigitWidth, // in pixels
			displayDoubleDigitWidth, displaySpace, displayDigitHeight, ticWidth,
			tic0, tic1, tic2, ticNumHeight, ticNumSpace, viewWidth, viewHeight,
			tic0i, tic1i, tic2i, tic3i, tic4i;
	float x0, x1, y0, y1; // in pixels
	boolean x0Down = false, x1Down = false, y0Down = false, y1Down = false; // true, when corresponding structure's finger has been down in a frame
	boolean is_applied = true;
	int calibration = 0, precision = 0;

	// constructor
	public Ruler(Context context) {
		super(context);
		init(context);
	}
	
	// constructor
	public Ruler(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	// constructor
	public Ruler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	// initialization
	private void init(Context context) {
		// The context must be a MainActivity, or this cast throws ClassCastException.
		main = (MainActivity) context;
		
		ticPaint.setStyle(Paint.Style.STROKE);
		ticPaint.setStrokeWidth(ticWidth = main.getResources().getDimension(R.dimen.tic_width));
		ticPaint.setTextSize(main.getResources().getDimension(R.dimen.tic_num_size));
		ticPaint.setTextAlign(Paint.Align.CENTER);
		tic0 = main.getResources().getDimension(R.dimen.tic0);
		tic1 = main.getResources().getDimension(R.dimen.tic1);
		tic2 = main.getResources().getDimension(R.dimen.tic2);
		tic0i = main.getResources().getDimension(R.dimen.tic0i);
		tic1i = main.getResources().getDimension(R.dimen.tic1i);
		tic2i = main.getResources().getDimension(R.dimen.tic2i);
		tic3i = main.getResources().getDimension(R.dimen.tic3i);
		tic4i = main.getResources().getDimension(R.dimen.tic4i);
		ticNumSpace = main.getResources().getDimension(R.dimen.tic_num_space);
		Rect bounds = new Rect(); ticPaint.getTextBounds("0", 0, 1, bounds);
		ticNumHeight = bounds.height();
		
		areaPaint.setStyle(Paint.Style.FILL);
		
		// US symbols make the decimal separator a dot in every locale; scaleFormat keeps the
		// default locale.
		valueFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		
		displaySize = main.getResources().getDimension(R.dimen.display_size);
		displayPaint.setTextSize(displaySize);
		displaySpace = main.getResources().getDimension(R.dimen.display_space);
		Rect bounds1 = new Rect(), bounds2 = new Rect();
		displayPaint.getTextBounds("0", 0, 1, bounds1); displayPaint.getTextBounds("00", 0, 2, bounds2);
		displayDigitHeight = bounds1.height();
		displayDigitWidth = bounds1.width();
		displayDoubleDigitWidth = bounds2.width();
		displayPaint.setStrokeWidth(displayDigitHeight*0.06f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Set the size before main.load() so that load can read viewWidth and viewHeight.
		viewWidth = w;
		viewHeight = h;
		
		main.load();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pixels per tic step: a millimetre for unit 0, a tenth of an inch for unit 1, a sixteenth
		// for unit 2. Example: xdpi 320, xScale 1, unit 0 gives 320 / 25.4 = 12.6 px.
		xUnitPixels = main.xdpi / main.xScale / (main.unit == 0 ? 25.4f : (main.unit == 1 ? 10f : 16f)); // pixels per tic step
		// yUnitPixels is refreshed only in mode > 0, where the Y structure exists.
		if (main.mode > 0) yUnitPixels = main.ydpi / main.yScale / (main.unit == 0 ? 25.4f : (main.unit == 1 ? 10f : 16f)); // pixels per tic step
		
		if ((main.mode > 0) && (main.linesOnly == 0)) areaPaint.setColor(main.getResources().getColor(R.color.peripheral)); // peripheral color
		if ((main.mode > 0) && (main.linesOnly == 0)) canvas.drawRect(0f, Math.min(y0, y1),
				viewWidth, Math.max(y0, y1), areaPaint); // peripheral X area
		if ((main.mode > 0) && (main.linesOnly == 0)) canvas.drawRect(Math.min(x0, x1), 0f,
				Math.max(x0, x1), viewHeight, areaPaint); // peripheral Y area
		drawXTics(canvas, false); // peripheral X tics
		if (main.mode > 0) drawYTics(canvas, false); // peripheral Y tics
		displayX(canvas, false); // peripheral X value
		if (main.mode > 0) displayY(canvas, false); // peripheral Y value
		if (calibration > 0) displayXScale(canvas, false); // peripheral X scale
		if ((calibration > 0) && (main.mode > 0)) displayYScale(canvas, false); // peripheral Y scale
		drawUnit(canvas, false); // peripheral unit
		
		if (main.linesOnly == 0) areaPaint.setColor(main.getResources().getColor(R.color.central)); // central color
		if (main.linesOnly == 0) canvas.drawRect(Math.min(x0, x1), (main.mode > 0) ? Math.min(y0, y1) : 0f,
				Math.max(x0, x1), (main.mode > 0) ? Math.max(y0, y1) : viewHeight, areaPaint); // central area
		ticPaint.setColor(main.getResources().getColor(R.color.x_structure));
		// An edge line is drawn while its finger is down, or while the two edges are closer than
		// one tic width, so a narrow area stays visible. Precision 2 hides these lines unless
		// linesOnly is set.
		if ((main.linesOnly > 0) || (((x0Down) || (Math.abs(x0-x1) < ticWidth)) && (precision < 2))) canvas.drawLine(x0, 0f, x0, viewHeight, ticPaint); // high precision X start line
		if ((main.linesOnly > 0) || (((x1Down) || (Math.abs(x0-x1) < ticWidth)) && (precision < 2))) canvas.drawLine(x1, 0f, x1, viewHeight, ticPaint); // high precision X end line
		if (main.mode > 0) ticPaint.setColor(main.getResources().getColor(R.color.y_structure));
		if ((main.mode > 0) && ((main.linesOnly > 0) || (((y0Down) || (Math.abs(y0-y1) < ticWidth)) && (precision < 2)))) canvas.drawLine(0f, y0, viewWidth, y0, ticPaint); // high precision Y bottom line
		if ((main.mode > 0) && ((main.linesOnly > 0) || (((y1Down) || (Math.abs(y0-y1) < ticWidth)) && (precision < 2)))) canvas.drawLine(0f, y1, viewWidth, y1, ticPaint); // high precision Y top line
		// The clip is never restored, so everything drawn after this point shows only inside the
		// selected area. The central pass must stay last.
		if (main.linesOnly == 0) {
			canvas.clipRect(Math.min(x0, x1), (main.mode > 0) ? Math.min(y0, y1) : 0f,
					Math.max(x0, x1), (main.mode > 0) ? Math.max(y0, y1) : viewHeight); // clip canvas
			drawXTics(canvas, true); // central X tics
			if (main.mode > 0) drawYTics(canvas, true); // central Y tics
			displayX(canvas, true); // central X value
			if (main.mode > 0) displayY(canvas, true); // central Y value
			if (calibration > 0) displayXScale(canvas, true); // central X scale
			if ((calibration > 0) && (main.mode > 0)) displayYScale(canvas, true); // central Y scale
			drawUnit(canvas, true); // central unit
		}
	}
	
	private void drawUnit(Canvas canvas, boolean central) {
		// drawUnit, drawTics and the scale displays all change alignment and style on the shared
		// ticPaint, so each one sets its own before drawing.
		ticPaint.setTextAlign(Paint.Align.LEFT); ticPaint.setStyle(Paint.Style.FILL);
		ticPaint.setColor(main.getResources().getColor(central ? R.color.x_structure_alt : R.color.x_structure)); // unit color
		canvas.drawText((main.unit == 0 ? "cm" : "inch"),
				(main.mode == 0 ? 0 : ((main.unit == 2 ? tic0i : tic0) + ticNumHeight)) + (ticNumSpace*3f),
				(main.unit == 2 ? tic0i : tic0) + (ticNumSpace*3f) + (ticNumHeight*2f), ticPaint); // unit value
	}
	
	private void drawTics(Canvas canvas, float pixels, float begin, float end, int sign) {
		ticPaint.setTextAlign(Paint.Align.CENTER);
		// Tic index 0 falls exactly on begin. Drawing starts one labelled step (10 or 16 tics)
		// earlier, so the numbers near the left edge are drawn too. Example: begin 25, pixels 10
		// gives a first position of -95 and a count of -12; count reaches 0 at position 25.
		float position = begin % pixels - (main.unit == 2 ? 16*pixels : 10*pixels);
		int count = - (int) Math.floor(begin / pixels) - (main.unit == 2 ? 16 : 10);
		while (position <= end) {
			// count may be negative. Java's % then yields 0 or a negative value, so the "== 0"
			// tests still mark every 10th or 16th tic.
			float ticLength; if (main.unit == 2)
				ticLength = ((count % 16 == 0) ? tic0i : ((count % 8 == 0) ? tic1i : ((count % 4 == 0) ? tic2i : ((count % 2 == 0) ? tic3i : tic4i)))); // length of tics, inch
				else ticLength = ((count % 10 == 0) ? tic0 : ((count % 5 == 0) ? tic1 : tic2)); // length of tics, cm
			ticPaint.setStyle(Paint.Style.STROKE);
			// With the 270° rotation used for Y, sign -1 puts the tic at screen y = position, growing
			// rightward from the left edge.
			canvas.drawLine(sign*position, 0f, sign*position, ticLength, ticPaint); // draw tic
			
			ticPaint.setStyle(Paint.Style.FILL);
			// Math.abs shows the labels left of the origin as positive numbers.
			if (count % (main.unit == 2 ? 16 : 10) == 0) canvas.drawText(Math.abs(count / (main.unit == 2 ?
							16 : 10)) + "", sign*position, (main.unit == 2 ? tic0i : tic0) + ticNumSpace +
									ticNumHeight, ticPaint); // draw number
			position += pixels; count++;
		}
	}
	
	private void drawXTics(Canvas canvas, boolean central) {
		ticPaint.setColor(main.getResources().getColor(central ? R.color.x_structure_alt : R.color.x_structure)); // tic color
		// The end reaches one step past the edge, so a partly visible last tic is drawn.
		drawTics(canvas, xUnitPixels, x0, viewWidth+xUnitPixels, +1); // draw tics
	}
	
	private void drawYTics(Canvas canvas, boolean central) {
		ticPaint.setColor(main.getResources().getColor(central ? R.color.y_structure_alt : R.color.y_structure)); // tic color
		canvas.save(); canvas.rotate(270f); // rotate canvas
		drawTics(canvas, yUnitPixels, y0, viewHeight+yUnitPixels, -1); // draw tics
		canvas.restore(); // restore canvas
	}
	
	/**
	 * value is in tic steps and is drawn around the origin; callers translate and rotate the
	 * canvas first.
	 */
	private void display(Canvas canvas, float value) {
		if (main.unit < 2) { // decimal units: draw as a decimal number
			displayPaint.setTextAlign(Paint.Align.CENTER);
			displayPaint.setStyle(Paint.Style.FILL);
			canvas.drawText(valueFormat.format(value / (main.unit >= 2 ? 16 : 10)) +
					((main.unit == 0) ? " cm" : "\u2033"), 0f, 0f, displayPaint); // digit
		} else { // fractional inches: draw as a whole number and a fraction
			float inches = value / (main.unit >= 2 ? 16 : 10);
			int whole = (int) Math.floor(inches);
			// Rounds to the nearest 1/32 inch. Example: 24 steps = 1.5 in gives whole 1 and 16/32,
			// which halves to 1/2.
			int numerator = Math.round((inches % 1) * 32); // 0 .. 32
			int denominator = 32;
			// Halves both parts while the numerator is even. A numerator of 0 ends as 0/1, and 32
			// ends as 1/1.
			for (int i=0; i<5; i++) {
				if (numerator % 2 == 0) {numerator /= 2; denominator /= 2;} // reduce fraction
			}
			// A fraction that rounded up to a full inch is carried into the whole part.
			if ((numerator == 1) && (denominator == 1)) {whole++; numerator = 0;}
			// Zero is shown only when there is no fraction, so 0.5 in is drawn as a bare 1/2.
			if ((whole != 0) || (numerator == 0)) {
				displayPaint.setTextSize(displaySize);
				displayPaint.setTextAlign(Paint.Align.RIGHT);
				displayPaint.setStyle(Paint.Style.FILL);
				canvas.drawText(whole + "", -0.1f*displayDigitWidth, 0f, displayPaint); // left (integer) digit
			}
			if (numerator == 0) {
				displayPaint.setTextSize(displaySize);
				displayPaint.setTextAlign(Paint.Align.LEFT);
				displayPaint.setStyle(Paint.Style.FILL);
				canvas.drawText("\u2033", 0.1f*displayDigitWidth, 0f, displayPaint); // right inch sign
			} else {
				displayPaint.setStyle(Paint.Style.FILL);
				displayPaint.setTextSize(displaySize*0.55f);
				// Bold is used only for the fraction digits; the typeface is reset to null below.
				displayPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
				displayPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(numerator + "", 0.10f*displayDigitWidth + 0.55f*displayDoubleDigitWidth/2,
						-0.6f*displayDigitHeight, displayPaint); // top fraction digit
				canvas.drawText(denominator + "", 0.10f*displayDigitWidth + 0.55f*displayDoubleDigitWidth/2,
						0.15f*displayDigitHeight, displayPaint); // bottom fraction digit
				displayPaint.setTextSize(displaySize);
				displayPaint.setTypeface(null);
				displayPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("\u2033", 0.20f*displayDigitWidth + 0.55f*displayDoubleDigitWidth,
						0f, displayPaint); // right inch sign
				// The fraction bar uses the stroke width set in init, 6% of the digit height.
				displayPaint.setStyle(Paint.Style.STROKE);
				canvas.drawLine(0.1f*displayDigitWidth, -displayDigitHeight/2,
						0.2f*displayDigitWidth + displayDoubleDigitWidth/2, -displayDigitHeight/2, displayPaint); // line
			}
		}
	}
	
	private void displayX(Canvas canvas, boolean central) {
		displayPaint.setColor(main.getResources().getColor(central ? R.color.x_structure_alt : R.color.x_structure)); // display color
		canvas.save(); canvas.translate(viewWidth/2, viewHeight - displaySpace); // translate canvas
		display(canvas, Math.abs(x1 - x0) / xUnitPixels); // display X value
		canvas.restore(); // restore canvas
	}
	
	private void displayY(Canvas canvas, boolean central) {
		displayPaint.setColor(main.getResources().getColor(central ? R.color.y_structure_alt : R.color.y_structure)); // display color
		canvas.save(); canvas.translate(viewWidth - displaySpace, viewHeight/2); canvas.rotate(270f); // translate and rotate canvas
		display(canvas, Math.abs(y1 - y0) / yUnitPixels); // display Y value
		canvas.restore(); // restore canvas
	}
	
	private void displayScale(Canvas canvas, float value) {
		ticPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(scaleFormat.format(value) + " %", 0f, 0f, ticPaint); // scale value
	}
	
	private void displayXScale(Canvas canvas, boolean central) {
		ticPaint.setColor(main.getResources().getColor(central ? R.color.x_structure_alt : R.color.x_structure)); // display color
		ticPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.save(); canvas.translate(viewWidth-ticNumSpace, (main.unit < 2 ? tic0 : tic0i) + ticNumHeight*2f + ticNumSpace*2f); // translate canvas
		// Scale is shown as a percentage. Example: xScale 0.8 shows 125.0 %.
		displayScale(canvas, 100f / main.xScale); // display X scale
		canvas.restore(); // restore canvas
	}
	
	private void displayYScale(Canvas canvas, boolean central) {
		ticPaint.setColor(main.getResources().getColor(central ? R.color.y_structure_alt : R.color.y_structure)); // display color
		ticPaint.setTextAlign(Paint.Align.LEFT);
		canvas.save(); canvas.translate((main.unit < 2 ? tic0 : tic0i) + ticNumHeight*2f + ticNumSpace*2f, viewHeight-ticNumSpace); canvas.rotate(270f); // translate and rotate canvas
		displayScale(canvas, 100f / main.yScale); // display Y scale
		canvas.restore(); // restore canvas
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP means the last finger has lifted, so the count is 0 and the saved pointers are
		// cleared for the next gesture.
		pointerCount = Math.min(Nmax, (event.getAction() != MotionEvent.ACTION_UP) ? event.getPointerCount() : 0); // pointer count
		// In calibration 1, a finger that lands in the tic and scale band becomes a calibration
		// pointer.
		float bottomY = (main.unit < 2 ? tic0 : tic0i) + ticNumSpace*2f + ticNumHeight*2f; // bottom of the tic and scale area
		
		int xSub0Count = 0, xSub1Count = 0, ySub0Count = 0, ySub1Count = 0, xSubCalCount = 0, ySubCalCount = 0;
		// counters used for evaluating the average displacement of pointers of corresponding types (x0Sub / xSub0Count etc.)
		float xCal = 0f, xSavedCal = 0f, yCal = 0f, ySavedCal = 0f; // sums of current and previous coordinates of calibration pointers
		float x0Sub = 0f, x1Sub = 0f, y0Sub = 0f, y1Sub = 0f;
		x0Down = x1Down = y0Down = y1Down = false;
		
		for (int i=0; i<pointerCount; i++) { // for each pointer
			// define pointer coordinates
			pointerX[i] = event.getX(i);
			pointerY[i] = event.getY(i);
			pointerIds[i] = event.getPointerId(i);
			
			// if corresponding pointer has been at previous step
			boolean wasMoved = false;
			// A pointer keeps the type it got when it first touched, matched by pointer ID. Only
			// movement since the previous event is accumulated.
			for (int j=0; j<savedPointerCount; j++) if (pointerIds[i] == savedPointerIds[j]) { // search pointer at previous step and define its type
				pointerTypes[i] = savedPointerTypes[j];
				if (pointerTypes[i] == 0) x0Sub += pointerX[i] - savedPointerX[j];
				else if (pointerTypes[i] == 1) x1Sub += pointerX[i] - savedPointerX[j];
				else if (pointerTypes[i] == 2) y0Sub += pointerY[i] - savedPointerY[j];
				else if (pointerTypes[i] == 3) y1Sub += pointerY[i] - savedPointerY[j];
				else if (pointerTypes[i] == 4) {xCal += pointerX[i]; xSavedCal += savedPointerX[j];}
				else {yCal += pointerY[i]; ySavedCal += savedPointerY[j];}
				if (pointerTypes[i] == 0) xSub0Count++;
				else if (pointerTypes[i] == 1) xSub1Count++;
				else if (pointerTypes[i] == 2) ySub0Count++;
				else if (pointerTypes[i] == 3) ySub1Count++;
				else if (pointerTypes[i] == 4) xSubCalCount++;
				else ySubCalCount++;
				wasMoved = true; break;
			}
			
			// else if corresponding pointer has been absent at previous step, select new pointer type
			if (!wasMoved) {
				if ((calibration == 1) && (main.mode == 0) && (pointerY[i] < bottomY)) pointerTypes[i] = 4;
				else if ((calibration == 1) && (main.mode > 0) && (pointerY[i] < bottomY) && (pointerX[i] > pointerY[i])) pointerTypes[i] = 4;
				else if ((calibration == 1) && (main.mode > 0) && (pointerX[i] < bottomY)) pointerTypes[i] = 5;
				else if (main.mode > 0) pointerTypes[i] = ((Math.abs(pointerX[i] - x0) < Math.abs(pointerX[i] - x1))
						&& (Math.abs(pointerX[i] - x0) < Math.abs(pointerY[i] - y0))
						&& (Math.abs(pointerX[i] - x0) < Math.abs(pointerY[i] - y1))) ? 0 : ((Math.abs(pointerX[i] - x1) < Math.abs(pointerX[i] - x0))
								&& (Math.abs(pointerX[i] - x1) < Math.abs(pointerY[i] - y0))
								&& (Math.abs(pointerX[i] - x1) < Math.abs(pointerY[i] - y1))) ? 1 : ((Math.abs(pointerY[i] - y0) < Math.abs(pointerX[i] - x0))
										&& (Math.abs(pointerY[i] - y0) < Math.abs(pointerX[i] - x1))
										&& (Math.abs(pointerY[i] - y0) < Math.abs(pointerY[i] - y1))) ? 2 : 3;
					else pointerTypes[i] = (Math.abs(pointerX[i] - x0) < Math.abs(pointerX[i] - x1)) ? 0 : 1;
			}
			
			// every structure whose finger is down
			if (pointerTypes[i] == 0) x0Down = true;
			else if (pointerTypes[i] == 1) x1Down = true;
			else if (pointerTypes[i] == 2) y0Down = true;
			else if (pointerTypes[i] == 3) y1Down = true;
		}
		
		if (xSubCalCount > 0) { // average X calibration
			// An average horizontal drag over the full view width divides the scale by 4 at
			// precision 0, by 4^0.1 ≈ 1.15 at precision 1, and leaves it unchanged at precision 2.
			main.xScale /= Math.pow(4, (xCal/xSubCalCount - xSavedCal/xSubCalCount)/viewWidth * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)));
			// The icon is swapped only on the first unapplied change.
			if (is_applied) ((IconButton) main.findViewById(R.id.apply_button)).setImageResource(R.drawable.is_not_applied);
			is_applied = false; // mark changes as not applied
		}
		if (ySubCalCount > 0) { // average Y calibration
			main.yScale /= Math.pow(4, (yCal/ySubCalCount - ySavedCal/ySubCalCount)/viewHeight * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)));
			if (is_applied) ((IconButton) main.findViewById(R.id.apply_button)).setImageResource(R.drawable.is_not_applied);
			is_applied = false; // mark changes as not applied
		}
		
		if ((x0Sub != 0f) || (x1Sub != 0f) || (y0Sub != 0f) || (y1Sub != 0f)) { // if there are structures whose fingers are moved
			// define final coordinates of each structure movement
			float newX0 = Math.min(Math.max(x0 + x0Sub * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)) /
					Math.max(xSub0Count, 1), 0), viewWidth);
			float newX1 = Math.min(Math.max(x1 + x1Sub * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)) /
					Math.max(xSub1Count, 1), 0), viewWidth);
			float newY0 = Math.min(Math.max(y0 + y0Sub * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)) /
					Math.max(ySub0Count, 1), 0), viewHeight);
			float newY1 = Math.min(Math.max(y1 + y1Sub * (precision == 0 ? 1 : (precision == 1 ? 0.1f : 0)) /
					Math.max(ySub1Count, 1), 0), viewHeight);
			// Unit pixels scale with 1 / scale. Multiplying by the old/new distance keeps distance
			// × scale, and so the shown value, constant.
			if (calibration == 2) { // rescale so that the measured value stays the same
				main.xScale *= (x1 - x0) / (newX1 - newX0);
				main.yScale *= (y1 - y0) / (newY1 - newY0);
				if (is_applied) ((IconButton) main.findViewById(R.id.apply_button)).setImageResource(R.drawable.is_not_applied);
				is_applied = false; // mark changes as not applied
			}
			// Assign only after the rescale above, which needs the old coordinates.
			x0 = newX0;
			x1 = newX1;
			y0 = newY0;
			y1 = newY1;
		}

		// redraw Ruler
		invalidate();
		savedPointerCount = pointerCount; // save pointer count
		for (int i=0; i<pointerCount; i++) { // for each pointer
			// save pointer data
			savedPointerX[i] = pointerX[i];
			savedPointerY[i] = pointerY[i];
			savedPointerIds[i] = pointerIds[i];
			savedPointerTypes[i] = pointerTypes[i];
		}
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}
	
	public float xValue() {
		// Physical inches from dpi alone; xScale is not applied.
		return Math.abs(x1 - x0) / main.xdpi; // X value in inches
	}
	
	public float yValue() {
		// Mode 0 has no Y structure, so the value is NaN.
		if (main.mode > 0) return Math.abs(y1 - y0) / main.ydpi; // Y value in inches
		else return Float.NaN;
	}
	
	@Override
	public void invalidate() {
		// invalidate buttons
		ViewGroup buttons = main.buttons; for (int i=0; i<buttons.getChildCount(); i++) buttons.getChildAt(i).invalidate();
		main.preferences.invalidate();
		
		// invalidate displays
		main.findViewById(R.id.finger_x).invalidate();
		main.findViewById(R.id.finger_y).invalidate();
		
		// invalidate view
		super.invalidate();
	}
}
