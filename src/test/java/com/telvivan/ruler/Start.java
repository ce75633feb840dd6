package com.telvivan.ruler;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;

/** Starts the app as Android would and writes what its screen shows to target/start.png. */
public class Start extends Host {
    @Test
    public void writesTheScreen() throws Exception {
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            assertTrue(screen().compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
