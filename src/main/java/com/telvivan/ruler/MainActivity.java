/*
 * Runs a ruler screen around a Ruler view, keeping its marker positions (x0, x1, and y0, y1 when
 * two axes are shown) and its scale factors. Button handlers cycle the mode, unit, precision and
 * calibration state, then refresh the icons and redraw the ruler. Calibration relies on buffer
 * fields: prepareCalibration copies the scales and mode into them when calibration starts and
 * copies them back when it ends, and onApply commits the current scales into them. A left drawer
 * lists saved measurements as ListItem views, and a right drawer holds a menu. onPause saves
 * everything to preferences and a serialized file, and onResume reloads it.
 */
package com.telvivan.ruler;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {

	Ruler ruler;
    /**
     * Buffers for marker positions; the code here does not use them.
     */
    float x0Buffer, x1Buffer, y0Buffer, y1Buffer;
    /**
     * Scales last committed by onApply or load. onReset compares against them, and calibration
     * restores from them when it ends.
     */
    float xScaleBuffer, yScaleBuffer; 
    float xScale = 1f, yScale = 1f;
    /**
     * Screen density along the current horizontal and vertical axes; onCreate swaps the display
     * metrics when the device is rotated.
     */
    float xdpi, ydpi;
    
	int unit = 0;
	/**
	 * mode 0 measures along x only, and mode 1 adds the y markers. modeBuffer holds the mode that
	 * was active when calibration started.
	 */
	int mode = 0, modeBuffer = 0;
	int object = 0, Nobjects = 1;
	/**
	 * Upper bound for cycling ruler.precision: 3 normally, and 2 during calibration so the third
	 * state cannot be reached.
	 */
	int numberOfPrecisions = 3;
	int linesOnly = 0;
	
	DrawerLayout drawer;
	LinearLayout menu;
	LinearLayout list;
	GridLayout buttons;
	IconButton preferences;
		
	String webSite = "http://www.samplelabs.example";
	String email = "apps@samplelabs.example";
	String company = "Sample Labs";
	
	View deleteView = null;
	
	boolean showFinishApp = false;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Rotation constants 0 to 3 become 0, 90, 180 or 270 degrees, and taking the result modulo
    	// 180 leaves 0 for upright or upside down and 90 for sideways. For example, rotation 1
    	// gives 90 % 180 = 90, so xdpi takes the metrics' ydpi.
    	int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
    			.getDefaultDisplay().getRotation()*90 % 180;
    	xdpi = orientation==0 ? metrics.xdpi : metrics.ydpi;
    	ydpi = orientation==0 ? metrics.ydpi : metrics.xdpi;
    	ruler = findViewById(R.id.ruler);
    	buttons = findViewById(R.id.buttons);
    	preferences = findViewById(R.id.preferences);
		drawer = findViewById(R.id.drawer);
		menu = findViewById(R.id.menu);
		list = findViewById(R.id.list);
		drawer.setScrimColor(0x60000000);
		drawer.setDrawerShadow(R.drawable.right_shadow, Gravity.LEFT);
		drawer.setDrawerShadow(R.drawable.left_shadow, Gravity.RIGHT);
		// Both drawers start locked closed, so swiping cannot open them. The list and menu
		// handlers unlock a drawer only while they open it, and the listener below locks it again
		// once it closes.
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawer.setDrawerListener(new DrawerListener() {
			@Override public void onDrawerStateChanged(int newState) {}
			@Override public void onDrawerSlide(View drawerView, float slideOffset) {}
			@Override public void onDrawerOpened(View drawerView) {	}
			@Override public void onDrawerClosed(View drawerView) { 
				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); }	});        
    }
    
    
    @Override 
    protected void onResume() {
    	super.onResume();
        load();
    }
    
    @Override
    protected void onPause() {
    	save();
    	super.onPause();
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	
    public void onPreferences(View view) {
		buttons.setVisibility(buttons.getVisibility()==View.VISIBLE ? 
						View.GONE : View.VISIBLE);				
	}

    public void onList(View view) {
		// Restores the normal background of any view stored in deleteView before the drawer is
		// toggled.
		if (deleteView!=null) {
			deleteView.setBackgroundResource(R.drawable.menu_button_background);
			deleteView = null; }
		if (drawer.isDrawerOpen(Gravity.LEFT)) {				
			// Locking an open drawer closed also closes it, so the list button acts as a toggle.
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 
					Gravity.LEFT); }
		else {
			// Items are redrawn before the drawer opens so they reflect the current unit.
			list.requestLayout();
			invalidateList();
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,	
					Gravity.LEFT); 
			drawer.openDrawer(Gravity.LEFT); } }
    
    public void onReset(View view) {
    	xScale = yScale = 1f;
    	// The apply icon shows applied only when the reset scales of 1 match the last committed
    	// scales. Otherwise the reset is still uncommitted.
    	if (xScaleBuffer == 1 && yScaleBuffer == 1) {
    		((IconButton) findViewById(R.id.apply_button)).setImageResource(
    				R.drawable.is_applied);
    		ruler.is_applied = true; }
    	else {
    		((IconButton) findViewById(R.id.apply_button)).setImageResource(
    				R.drawable.is_not_applied);
    		ruler.is_applied = false; }
    	ruler.invalidate(); }

    public void onPrecision(View view) {
    	// Cycles 0 → 1 → 2 → 0 normally. During calibration the cycle is 0 → 1 → 0, so the freeze
    	// icon never appears.
    	ruler.precision = (ruler.precision + 1) % numberOfPrecisions;
   		((IconButton) view).setImageResource(
   				ruler.precision==0 ? R.drawable.fine :
   				(ruler.precision==1 ? R.drawable.precision : 
   					R.drawable.freeze)); }
    
    public void onUnit(View view) {
    	// Cycles through three units, cm, decimal inch and fractional inch, then refreshes the
    	// unit icon, the list entries and the ruler.
    	unit = (unit + 1) % 3;
    	invalidateButtons();
		invalidateList();
    	invalidate(); }
    
    public void onMenu(View view) {
		if (drawer.isDrawerOpen(Gravity.RIGHT))				
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 
					Gravity.RIGHT); 
		else {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,	
					Gravity.RIGHT); 
			drawer.openDrawer(Gravity.RIGHT); } }
    
    public void onWrite(View view) {
    	// In single-axis mode, the y values are stored as NaN. When the item is applied later,
    	// that NaN tells the code to switch back to mode 0.
    	final ListItem item = new ListItem(this, ruler.x0, ruler.x1, 
    		mode>0 ? ruler.y0 : Float.NaN , mode>0 ? ruler.y1 : Float.NaN);
        prepareItem(item);
        list.addView(item); }
    
    public void onApply(View view) {
    	((IconButton) findViewById(R.id.apply_button)).setImageResource(
    			R.drawable.is_applied);
    	ruler.is_applied = true;
    	xScaleBuffer = xScale;
    	yScaleBuffer = yScale; }
    
    
    public void onCalibration(View view) {
    	((IconButton) findViewById(R.id.calibrate)).setImageResource(
    			R.drawable.wrench);
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
    	dialog.setContentView(R.layout.calibration_dialog);
    	dialog.findViewById(R.id.finish_app).setVisibility(showFinishApp ? 
    			View.VISIBLE : View.GONE);
    	dialog.show();
    	Button button = dialog.findViewById(R.id.new_calibration);
    	button.setText( ruler.calibration==0 ? 
    			R.string.new_calibration : R.string.apply_calibration);
		button.setOnClickListener(new View.OnClickListener() {
		@Override public void onClick(View view) {
			// Toggles between not calibrating (0) and calibrating (1). When calibration ends,
			// onApply must run before prepareCalibration. onApply copies the calibrated scales
			// into the buffers, which prepareCalibration then restores, so the new scales are kept
			// rather than discarded.
			ruler.calibration = (ruler.calibration + 1) % 2;
			if (ruler.calibration==0) onApply(view);
			prepareCalibration();		
			ruler.invalidate();
			dialog.dismiss(); } });
    	
    	((Button) dialog.findViewById(R.id.default_calibration)).setText( 
    			ruler.calibration==0 ? R.string.default_calibration : 
    			R.string.discard_calibration);
    	((Button) dialog.findViewById(R.id.default_calibration))
			.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Outside calibration, this resets the scales to 1 and commits them. During
					// calibration, setting the state to 0 makes prepareCalibration restore the
					// scales saved when calibration began, which discards the changes.
					if (ruler.calibration==0) {
						onReset(view);
						onApply(view); }
					else ruler.calibration = 0;
					prepareCalibration();
					ruler.invalidate();
					dialog.dismiss();	}	});
    	
    	dialog.findViewById(R.id.cancel_calibration)
			.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) { dialog.dismiss();	} });
    	
    	if (showFinishApp) 
    		dialog.findViewById(R.id.finish_app).setOnClickListener(
    				new View.OnClickListener() {
						@Override public void onClick(View view) {
							ruler.calibration = 0;
							prepareCalibration();
							dialog.dismiss();
							finish(); } } );
    	// Any way of closing the dialog hides the finish option for the next time and updates the
    	// wrench icon from the resulting calibration state.
    	dialog.setOnDismissListener(new OnDismissListener(){
			@Override public void onDismiss(DialogInterface dialog) {
				showFinishApp = false;
				((IconButton) findViewById(R.id.calibrate)).setImageResource(
		        		ruler.calibration>0 ? R.drawable.wrench : 
		        			R.drawable.wrench_open);	}} );}
    
    
    /**
     * Brings the UI and scale buffers in line with ruler.calibration. Callers change calibration
     * first and then call this. During calibration it hides the list and write buttons, shows the
     * finger guides, and forces precision to 0 within a two-state cycle.
     */
    public void prepareCalibration() {
		((IconButton) findViewById(R.id.calibrate)).setImageResource(ruler.calibration>0 ? 
				R.drawable.wrench : R.drawable.wrench_open);
		findViewById(R.id.list_button).setVisibility(ruler.calibration>0 ? View.GONE : View.VISIBLE); 
		findViewById(R.id.write_button).setVisibility(ruler.calibration>0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.finger_x).setVisibility(ruler.calibration==1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.finger_y).setVisibility(ruler.calibration==1 && mode>0 ? View.VISIBLE : View.INVISIBLE);
		if (ruler.calibration==1) {
			// Entering calibration saves the current scales and mode, so they can be restored by
			// cancelling or by save().
			xScaleBuffer = xScale;
    		yScaleBuffer = yScale;
    		modeBuffer = mode;	} 
		else if (ruler.calibration==0) {
			// Leaving calibration reinstates the buffered scales, which onApply may just have
			// updated.
			xScale = xScaleBuffer;
			yScale = yScaleBuffer; }
		numberOfPrecisions = ruler.calibration==0 ? 3 : 2;
		if (ruler.calibration>0) {
			ruler.precision = 0;
			((IconButton) findViewById(R.id.fine_button)).setImageResource( ruler.precision==0 ? R.drawable.fine : 
				(ruler.precision==1 ? R.drawable.precision : R.drawable.freeze) );	}
		else ((IconButton) findViewById(R.id.fine_button)).setImageResource(
   				ruler.precision==0 ? R.drawable.fine :
   				(ruler.precision==1 ? R.drawable.precision : 
   					R.drawable.freeze));	}
	

    public void onMode(View view) { 
    	mode = (mode+1) % 2; 
    	invalidateButtons(); 
    	invalidate(); 
		findViewById(R.id.finger_x).setVisibility(ruler.calibration==1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.finger_y).setVisibility(ruler.calibration==1 && mode>0 ? View.VISIBLE : View.INVISIBLE);	}
    
    public void onObject(View view) { 
    	// With Nobjects = 1, (0 + 1) % 1 = 0, so object stays 0.
    	object = (object+1) % Nobjects; 
    	invalidateButtons(); 
    	invalidate(); }
    
    
    private void prepareItem(final ListItem item) {
    	item.setBackgroundResource(R.drawable.list_button_background);
    	item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The alert colour marks the item while its dialog is open. Apply, cancel and
				// outside-touch cancellation each restore the normal background, while delete
				// removes the item entirely.
				item.setBackgroundResource(R.color.alert);
	        	final Dialog dialog = new Dialog( MainActivity.this, R.style.dialog_style);
	        	dialog.setContentView(R.layout.list_dialog);
            	dialog.setCanceledOnTouchOutside(true);
            	dialog.show();
            	dialog.findViewById(R.id.list_apply)
    				.setOnClickListener(new View.OnClickListener() {
    					@Override public void onClick(View view) {
    						// Items saved in single-axis mode hold NaN for y0, so they restore
    						// mode 0 and leave the ruler's y markers untouched.
    						mode = Float.isNaN(item.y0) ? 0 : 1;
    						ruler.x0 = item.x0;
    						ruler.x1 = item.x1;
    						if (mode>0) {
    							ruler.y0 = item.y0;
    							ruler.y1 = item.y1; }
    						invalidate();
    						invalidateButtons(); 
    						drawer.closeDrawer(Gravity.LEFT);
    						item.setBackgroundResource(R.drawable.list_button_background);
    						dialog.dismiss(); } });
            	dialog.findViewById(R.id.list_cancel)
    				.setOnClickListener(new View.OnClickListener() {
    					@Override public void onClick(View view) {
    						item.setBackgroundResource(R.drawable.list_button_background);
    						dialog.dismiss(); } });
    			dialog.findViewById(R.id.list_delete)
    				.setOnClickListener(new View.OnClickListener() {
    					@Override public void onClick(View view) {
    						list.removeView(item); 
    						dialog.dismiss(); } });
    			// A touch outside the dialog cancels it (setCanceledOnTouchOutside), and this
    			// listener restores the item's background in that case.
    			dialog.setOnCancelListener(new OnCancelListener() {
					@Override public void onCancel(DialogInterface dialogInterface) {
						item.setBackgroundResource(R.drawable.list_button_background); }	});	}}); }

    private void invalidate() { ruler.invalidate(); }
	private void invalidateButtons() {
        ((IconButton) findViewById(R.id.unit_button)).setImageResource( 
        		unit==0 ? R.drawable.cm : (unit==1 ? R.drawable.inch_dec : R.drawable.inch_frac) );
        ((IconButton) findViewById(R.id.mode_button)).setImageResource(
        		mode==0 ? R.drawable.ruler : R.drawable.rulers); }
	
	private void invalidateList() {
		ViewGroup viewgroup = findViewById(R.id.list);
		int n = viewgroup.getChildCount();
		for (int i=0; i<n; i++) viewgroup.getChildAt(i).invalidate(); }
	
	
	public void onWeb(View view) {
		startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(webSite))); }
		
	public void onMoreApps(View view) {
        // Tries the store app's market: scheme first. If no activity handles it, startActivity
        // throws and the web search address is opened instead.
        try { startActivity( new Intent(
        		Intent.ACTION_VIEW, 
        		Uri.parse("market://search?q=pub:" + company))); }
        catch (Exception e) { startActivity(
        		new Intent( Intent.ACTION_VIEW, 
	        	Uri.parse("http://play.google.com/store/search?q=pub:" + company))); } }
	
	public void onSendEmail(View view) {
		try {
			// ACTION_SENDTO with a bare mailto: address limits the choice to mail apps. The
			// resolveActivity check skips the launch when no app can handle it.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			intent.putExtra(Intent.EXTRA_SUBJECT, 
					getResources().getString(R.string.feedback_title));
			if (intent.resolveActivity(getPackageManager()) != null) 
				startActivity(intent); } 
		catch (Exception e1) {} }
	
	public void onShareApp(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, 
					getResources().getString(R.string.share_title));
			intent.putExtra(Intent.EXTRA_TEXT, 
					"https://play.google.com/store/apps/details?id=" + 
					getPackageName() );
			startActivity( Intent.createChooser(intent, 
					getResources().getString(R.string.share_app_title)));	} 
		catch (Exception e) {} }

	public void onRateApp(View view) {
		final String appPackageName = getPackageName(); 
		try { startActivity(new Intent(
				Intent.ACTION_VIEW, 
				Uri.parse("market://details?id=" + appPackageName))); } 
		catch (ActivityNotFoundException anfe) { startActivity(new Intent(
				Intent.ACTION_VIEW, 
				Uri.parse("https://play.google.com/store/apps/details?id=" 
						+ appPackageName))); } }
	
	public void onSkipAds(View view) {
	}
	
	public void onBack(View view) { drawer.closeDrawer(Gravity.RIGHT); }
	
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the right drawer just like the menu button, which is why
        // onMenu ignores its view argument.
        if (keyCode==KeyEvent.KEYCODE_MENU) {
        	onMenu(null);
        	return true; }
        else return super.onKeyUp(keyCode, event); }

    
    public void save() {
    	// If the activity pauses mid-calibration, the uncommitted scales and mode are replaced by
    	// those saved when calibration began, so only committed values are persisted.
    	if (ruler.calibration>0) {
    		xScale = xScaleBuffer;
    		yScale = yScaleBuffer;
    		mode = modeBuffer; }
    	SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
    	editor.putFloat("x0", ruler.x0);
    	editor.putFloat("x1", ruler.x1);
    	editor.putFloat("y0", ruler.y0);
    	editor.putFloat("y1", ruler.y1);
    	editor.putFloat("xScale", xScale);
    	editor.putFloat("yScale", yScale);
    	editor.putInt("mode", mode);
    	editor.putInt("unit", unit);
    	editor.apply(); 
        // Each list entry is copied into a Values record, and the whole list is written to the
        // private file ruler.bin with Java serialization. Any I/O failure is silently ignored.
        ArrayList<Values> values = new ArrayList<Values>();
        int n = list.getChildCount();
        for (int i=0; i<n; i++) {
    		ListItem item = (ListItem) list.getChildAt(i);
    		values.add( new Values(item.x0, item.x1, item.y0, item.y1, item.date) ); }
		try {
            FileOutputStream outStream = this.openFileOutput("ruler.bin", Context.MODE_PRIVATE);
            ObjectOutputStream objStream = new ObjectOutputStream(outStream);
            objStream.writeObject(values);
            objStream.close();
            outStream.close(); } 
        catch (Exception e) {} }
    
	@SuppressWarnings("unchecked")
	public void load() {
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		// With no saved values, the markers default to the quarter and three-quarter points of the
		// view. For example, a width of 1080 gives x0 = 270 and x1 = 810.
		ruler.x0 = preferences.getFloat("x0", ruler.viewWidth*0.25f);
		ruler.x1 = preferences.getFloat("x1", ruler.viewWidth*0.75f);
		ruler.y0 = preferences.getFloat("y0", ruler.viewHeight*0.25f);
		ruler.y1 = preferences.getFloat("y1", ruler.viewHeight*0.75f);
		// The buffers are set equal to the loaded scales, so those count as committed.
		xScaleBuffer = xScale = preferences.getFloat("xScale", 1f);
		yScaleBuffer = yScale = preferences.getFloat("yScale", 1f);
		mode = preferences.getInt("mode", 0);
		unit = preferences.getInt("unit", 0);
    	invalidate();
    	invalidateButtons();
        try {
        	FileInputStream inpStream = this.openFileInput("ruler.bin");
            ObjectInputStream objStream = new ObjectInputStream(inpStream);
			ArrayList<Values> values = (ArrayList<Values>) objStream.readObject();
			if (values!=null) {
				// load runs on every onResume while the existing item views remain, so the list is
				// cleared before rebuilding to avoid duplicates. If the file is missing or
				// unreadable, the exception skips this and the current list stays as it is.
				list.removeAllViews();
				int n = values.size();
				for (int i=0; i<n; i++) {
					Values item = values.get(i);
					ListItem listItem = new ListItem(this, item.x0, item.x1, item.y0, item.y1);
					// The stored date is copied separately because the ListItem constructor here
					// takes only the coordinates.
					listItem.date = item.date;
					prepareItem(listItem); 
					list.addView(listItem);	} }
			objStream.close();
			inpStream.close(); } 
    	catch (Exception e) {} }
}
