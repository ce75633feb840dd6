/*
 * Checks what MainActivity keeps when the app is left. restart destroys the activity and
 * Host.start builds a new one, which must read back the lines, scales, mode, unit and list that
 * the old one saved. A corrupt list file met on resume must not change the list already held.
 */
package com.telvivan.ruler;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;

public class KeepTest extends Host {
    @Test
    public void linesScalesModeUnitAndListSurviveLeavingTheApp() {
        // The drag moves x1, the nearest line, from 240 to 260.
        drag(250f, 200f, 270f, 200f);
        click(R.id.mode_button);
        click(R.id.unit_button);
        calibrationButton(R.id.new_calibration);
        dragInTicBand();
        calibrationButton(R.id.new_calibration); // apply calibration
        click(R.id.write_button);
        float xScale = main.xScale, y1 = ruler.y1;

        restart();
        assertEquals(260f, ruler.x1, 0f);
        assertEquals(y1, ruler.y1, 0f);
        assertEquals(xScale, main.xScale, 0f);
        assertEquals(1, main.mode);
        assertEquals(1, main.unit);
        assertEquals(1, main.list.getChildCount());
        assertEquals(260f, ((ListItem) main.list.getChildAt(0)).x1, 0f);
    }

    @Test
    public void leavingDuringCalibrationKeepsTheAppliedScalesAndTheModeOfBefore() {
        click(R.id.mode_button);
        calibrationButton(R.id.new_calibration);
        dragInTicBand();
        // This mode click happens during the calibration. After restart the mode is still the 1
        // set before it, and the unapplied scale is dropped back to 1.
        click(R.id.mode_button);
        restart();
        assertEquals(1, main.mode);
        assertEquals(1f, main.xScale, 0f);
    }

    @Test
    public void anUnreadableListFileLeavesTheListAsItIs() throws Exception {
        click(R.id.write_button);
        controller.pause();
        // The file is replaced between pause and resume, so resume meets bytes that are not a
        // list, while the item written before must stay.
        try (FileOutputStream out = main.openFileOutput("ruler.bin", Context.MODE_PRIVATE)) {
            out.write("not a list".getBytes());
        }
        controller.resume();
        assertEquals(1, main.list.getChildCount());
    }

    /** Leaves the app, and starts a new activity that reads what the old one saved. */
    private void restart() {
        controller.pause().stop().destroy();
        start();
    }
}
