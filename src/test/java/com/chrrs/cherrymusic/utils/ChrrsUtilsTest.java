/*
 * Checks that ChrrsUtils.Signature gives 32 lowercase hex digits, the same for the same path and
 * different for another, and that ImageProc.SmoothBitmap returns a blurred new bitmap.
 */
package com.chrrs.cherrymusic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChrrsUtilsTest {

    @Test
    public void signatureIsStableAndDependsOnThePath() {
        String path = "/geturl?platform=Android15&version=1.2.2&music_id=7&music_type=1";
        String sig = ChrrsUtils.Signature(path);
        assertTrue(sig.matches("[0-9a-f]{32}"));
        assertEquals(sig, ChrrsUtils.Signature(path));
        assertNotEquals(sig, ChrrsUtils.Signature(path.replace("music_id=7", "music_id=8")));
    }

    /** Black on the left, white on the right: the blurred copy has grey at the edge. */
    @Test
    public void smoothBitmapBlursASharpEdgeIntoACopy() {
        Bitmap src = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                src.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = ImageProc.SmoothBitmap(src, 3);
        assertNotSame(src, out);
        // The source pixel at the edge is still black after the call, so the blur did not write
        // into src.
        assertEquals(Color.BLACK, src.getPixel(19, 5));
        int edge = Color.red(out.getPixel(19, 5));
        // A grey pixel's red lies between 0 and 255; the bounds 40 and 215 demand a clear mix of
        // both sides.
        assertTrue("edge " + edge, edge > 40 && edge < 215);
        assertTrue(Color.red(out.getPixel(0, 5)) < Color.red(out.getPixel(17, 5)));
        assertEquals(Color.BLACK, out.getPixel(0, 5));
    }
}
