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
}
