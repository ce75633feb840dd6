/*
 * Tests the saved-measurement list. The write button adds a ListItem that copies the ruler's lines
 * and value, and the list button toggles the left drawer. Tapping an item opens a dialog whose
 * apply, cancel and delete buttons act on that item. Each drawer move is followed by settle, since
 * the drawer only animates while it is drawn.
 */
package com.telvivan.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ListTest extends Host {
    @Test
    public void writeAddsAnItemWithTheRulersValues() {
        click(R.id.mode_button);
        click(R.id.write_button);
        assertEquals(1, main.list.getChildCount());
        ListItem item = (ListItem) main.list.getChildAt(0);
        assertEquals(ruler.x0, item.x0, 0f);
        assertEquals(ruler.x1, item.x1, 0f);
        assertEquals(ruler.y0, item.y0, 0f);
        assertEquals(ruler.y1, item.y1, 0f);
        // xValue is compared with a small tolerance; the line positions must match exactly.
        assertEquals(ruler.xValue(), item.xValue, 1e-6);
    }

    @Test
    public void listButtonOpensAndClosesTheLeftDrawer() {
        click(R.id.list_button);
        settle();
        assertTrue(main.drawer.isDrawerOpen(Gravity.LEFT));
        click(R.id.list_button);
        settle();
        assertFalse(main.drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void applyRestoresTheItemsLinesAndModeAndClosesTheList() {
        click(R.id.mode_button);
        click(R.id.write_button);
        // y1 is kept because the two-axis item must give it back after the mode is switched away.
        float y1 = ruler.y1;
        click(R.id.mode_button);
        // The drag moves x1 from 240 to 290, so the later 240 shows that apply restored it.
        drag(250f, 200f, 300f, 200f);
        click(R.id.list_button);
        settle();
        // Apply restores the item's mode 1 and its lines and closes the drawer, hence the second
        // settle.
        openItem(0).findViewById(R.id.list_apply).performClick();
        settle();
        assertEquals(1, main.mode);
        assertEquals(240f, ruler.x1, 0f);
        assertEquals(y1, ruler.y1, 0f);
        assertFalse(main.drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void anItemInOneAxisHasNoYValueAndRestoresModeZero() {
        click(R.id.write_button);
        // An item written in one axis stores NaN for y0.
        assertTrue(Float.isNaN(((ListItem) main.list.getChildAt(0)).y0));
        click(R.id.mode_button);
        // This moves x0 from 80 to 30. Applying the item brings it back to 80 and the mode back to
        // 0, without the drawer ever being opened.
        drag(90f, 200f, 40f, 200f);
        openItem(0).findViewById(R.id.list_apply).performClick();
        assertEquals(0, main.mode);
        assertEquals(80f, ruler.x0, 0f);
    }

    @Test
    public void cancelKeepsAnItemAndDeleteRemovesIt() {
        click(R.id.write_button);
        Dialog dialog = openItem(0);
        dialog.findViewById(R.id.list_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, main.list.getChildCount());
        openItem(0).findViewById(R.id.list_delete).performClick();
        assertEquals(0, main.list.getChildCount());
    }

    private Dialog openItem(int index) {
        // A click on a ListItem opens its dialog, which is then fetched as the latest dialog.
        assertTrue(main.list.getChildAt(index).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
