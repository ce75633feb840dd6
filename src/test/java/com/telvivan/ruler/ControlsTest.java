/*
 * Drives each control of MainActivity through Host's clicks and checks both the state field the
 * click changes and the icon it then shows. The cycling buttons share the cycles helper. The
 * calibration tests chain the dialog, a drag in the tic band and the apply, default and reset
 * buttons, so their steps must stay in order: later assertions depend on the scale and calibration
 * state left by the steps before.
 */
package com.telvivan.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import java.util.function.IntSupplier;

import org.junit.Test;

public class ControlsTest extends Host {
    @Test
    public void unitButtonCyclesCentimetresDecimalAndFractionalInches() {
        // The unit starts at 0. Clicks give 1 with the inch_dec icon, then 2 with inch_frac, then
        // wrap to 0 with cm.
        cycles(R.id.unit_button, () -> main.unit, R.drawable.inch_dec, R.drawable.inch_frac, R.drawable.cm);
    }

    @Test
    public void modeButtonTogglesOneAndTwoAxes() {
        cycles(R.id.mode_button, () -> main.mode, R.drawable.rulers, R.drawable.ruler);
    }

    @Test
    public void fineButtonCyclesFinePrecisionAndFreeze() {
        // Precision goes 1, 2, 0 with the precision, freeze and fine icons. RulerTest shows that 1
        // moves a line a tenth of the drag and 2 does not move it at all.
        cycles(R.id.fine_button, () -> ruler.precision, R.drawable.precision, R.drawable.freeze, R.drawable.fine);
    }

    @Test
    public void preferencesButtonHidesAndShowsTheButtons() {
        // The same button hides the button row, and a second click shows it again.
        click(R.id.preferences);
        assertEquals(View.GONE, main.buttons.getVisibility());
        click(R.id.preferences);
        assertEquals(View.VISIBLE, main.buttons.getVisibility());
    }

    @Test
    public void calibrationDialogEntersAndCancelsAndDefaultResets() {
        Dialog dialog = openCalibration();
        assertEquals(View.GONE, dialog.findViewById(R.id.finish_app).getVisibility());
        assertEquals(main.getString(R.string.new_calibration),
                ((Button) dialog.findViewById(R.id.new_calibration)).getText().toString());
        // Starting a new calibration closes the dialog and sets calibration to 1. It also shows
        // only the x finger and turns the calibrate icon into the wrench.
        dialog.findViewById(R.id.new_calibration).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ruler.calibration);
        assertEquals(View.VISIBLE, main.findViewById(R.id.finger_x).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.finger_y).getVisibility());
        assertEquals(R.drawable.wrench, icon(main.findViewById(R.id.calibrate)));

        // While a calibration runs, the default button is relabelled as discard, and cancel leaves
        // calibration at 1.
        dialog = openCalibration();
        assertEquals(main.getString(R.string.discard_calibration),
                ((Button) dialog.findViewById(R.id.default_calibration)).getText().toString());
        dialog.findViewById(R.id.cancel_calibration).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, ruler.calibration);

        dragInTicBand();
        // A second new_calibration tap during a calibration applies it: calibration returns to 0
        // and the scale from the drag becomes the applied one.
        calibrationButton(R.id.new_calibration); // apply calibration
        assertEquals(0, ruler.calibration);
        assertEquals(R.drawable.wrench_open, icon(main.findViewById(R.id.calibrate)));
        // Dragging a quarter of the width divides the scale by 4^0.25 = √2, so xScale is about
        // 0.7071.
        assertEquals(1f / Math.sqrt(2), main.xScale, 1e-4);
        assertEquals(R.drawable.is_applied, icon(main.findViewById(R.id.apply_button)));
        // Default outside a calibration resets both scales to exactly 1. That value is then the
        // applied one, so the icon stays is_applied.
        calibrationButton(R.id.default_calibration);
        assertEquals(1f, main.xScale, 0f);
        assertEquals(1f, main.yScale, 0f);
        assertEquals(R.drawable.is_applied, icon(main.findViewById(R.id.apply_button)));
    }

    @Test
    public void calibrationDragInTheTicBandScalesAndDiscardRestores() {
        calibrationButton(R.id.new_calibration);
        dragInTicBand();
        assertEquals(1f / Math.sqrt(2), main.xScale, 1e-4);
        // A drag in the tic band changes only the scale: x0 stays at a quarter of the 320-pixel
        // width, which is 80.
        assertEquals(80f, ruler.x0, 0f);
        // The new scale is not applied yet, so the apply icon flips to is_not_applied.
        assertEquals(R.drawable.is_not_applied, icon(main.findViewById(R.id.apply_button)));
        calibrationButton(R.id.default_calibration); // discard calibration
        assertEquals(0, ruler.calibration);
        assertEquals(1f, main.xScale, 0f);
    }

    @Test
    public void resetAtStartShowsApplied() {
        click(R.id.reset_button);
        assertEquals(1f, main.xScale, 0f);
        assertEquals(R.drawable.is_applied, icon(main.findViewById(R.id.apply_button)));
    }

    @Test
    public void resetShowsAppliedOnlyWhenTheAppliedScalesAreOne() {
        calibrationButton(R.id.new_calibration);
        dragInTicBand();
        calibrationButton(R.id.new_calibration);
        // Reset sets xScale to 1, but the applied scale is still about 0.7071, so the icon shows
        // is_not_applied.
        click(R.id.reset_button);
        assertEquals(1f, main.xScale, 0f);
        assertEquals(R.drawable.is_not_applied, icon(main.findViewById(R.id.apply_button)));
        // The test expects apply to make the current scale of 1 the applied one, so a later reset
        // keeps is_applied.
        click(R.id.apply_button);
        assertEquals(R.drawable.is_applied, icon(main.findViewById(R.id.apply_button)));
        click(R.id.reset_button);
        assertEquals(R.drawable.is_applied, icon(main.findViewById(R.id.apply_button)));
    }

    /** Each click steps the value on, round the icons, and shows the next icon. */
    private void cycles(int button, IntSupplier value, int... icons) {
        // For n icons, click i+1 must leave the value at (i+1) mod n, so the last click proves the
        // value wraps back to 0. The icon checked after each click is icons[i].
        for (int i = 0; i < icons.length; i++) {
            click(button);
            assertEquals((i + 1) % icons.length, value.getAsInt());
            assertEquals(icons[i], icon(main.findViewById(button)));
        }
    }
}
