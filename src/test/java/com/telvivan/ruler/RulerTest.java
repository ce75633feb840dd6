/*
 * Checks how drags move the ruler's lines. The nearest line follows the finger by the drag
 * distance, precision scales or stops that move, and the lines are clamped to the view. Values are
 * the distance between two lines divided by the screen's dpi on that axis.
 */
package com.telvivan.ruler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RulerTest extends Host {
    @Test
    public void startsWithTheXLinesAtAQuarterAndThreeQuartersOfTheWidth() {
        float width = ruler.getWidth();
        assertEquals(320f, width, 0f);
        assertEquals(width / 4, ruler.x0, 0f);
        assertEquals(width * 3 / 4, ruler.x1, 0f);
        assertEquals(0, main.mode);
    }

    @Test
    public void dragMovesTheNearestLineAndTheValueFollows() {
        drag(250f, 200f, 270f, 200f);
        assertEquals(260f, ruler.x1, 0f);
        assertEquals(80f, ruler.x0, 0f);
        // x1 − x0 = 260 − 80 = 180 pixels, divided by xdpi.
        assertEquals(180f / main.xdpi, ruler.xValue(), 1e-6);
    }

    @Test
    public void inTwoAxesANewFingerTakesTheNearestOfTheFourLines() {
        click(R.id.mode_button);
        float y1 = ruler.y1;
        // Starting 5 pixels below y1 picks y1 as the nearest of the four lines, and it moves by
        // the 20-pixel drag.
        drag(160f, y1 + 5, 160f, y1 + 25);
        assertEquals(y1 + 20, ruler.y1, 0f);
        assertEquals(ruler.getHeight() / 4f, ruler.y0, 0f);
        assertEquals(80f, ruler.x0, 0f);
        assertEquals(240f, ruler.x1, 0f);
        assertEquals(Math.abs(ruler.y1 - ruler.y0) / main.ydpi, ruler.yValue(), 1e-6);
    }

    @Test
    public void precisionMovesATenthAndFreezeNone() {
        click(R.id.fine_button);
        drag(90f, 200f, 140f, 200f);
        // Precision 1 moves a tenth: the 50-pixel drag moves x0 from 80 to 85. In freeze the same
        // drag leaves it at 85.
        assertEquals(85f, ruler.x0, 1e-4);
        click(R.id.fine_button);
        drag(90f, 200f, 140f, 200f);
        assertEquals(85f, ruler.x0, 1e-4);
    }

    @Test
    public void linesStayInsideTheView() {
        drag(240f, 200f, 1000f, 200f);
        // Both drags are clamped: x1 stops at the width of 320 and x0 stops at 0.
        assertEquals(320f, ruler.x1, 0f);
        drag(80f, 200f, -500f, 200f);
        assertEquals(0f, ruler.x0, 0f);
    }
}
