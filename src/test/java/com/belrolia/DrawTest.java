/*
 * Tests for arcMain's drawing primitives, text layout and bitmap loading and blitting, and for the
 * arcRule and arcCheckBox views. canvas() installs a white 200x200 bitmap as arcMain.gCanvas with
 * a fresh gPaint, and each primitive then draws into that bitmap so its pixels can be read back.
 * behindLicence runs first so that belrolia.m_main exists. Text reaches the engine as GB-encoded
 * bytes through gb, and png writes solid files that _gBitmap and _gJPEG load back.
 */
package com.belrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DrawTest extends BelroliaBase {
    /**
     * Fully opaque ARGB values, so they compare directly with getPixel results.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;

    /**
     * Replacing the statics sends every later primitive to the returned bitmap; calling it again
     * mid-test starts a clean canvas.
     */
    static Bitmap canvas() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        arcMain.gCanvas = new Canvas(b);
        arcMain.gPaint = new Paint();
        return b;
    }

    static byte[] gb(String s) {
        return s.getBytes(GB);
    }

    @Test
    public void shapesUseThePenAndTheBrush() throws Exception {
        behindLicence("UIWebView");
        arcMain m = belrolia.m_main;
        Bitmap b = canvas();
        // The pen is width 3 and red, the brush blue: the rectangle's inside at (30,30) takes the
        // brush colour and its edge at x=10 takes the pen colour.
        m.SetPen(3, RED);
        m.SetBrush(BLUE);
        m._gRectangle(10, 10, 50, 50);
        assertEquals(BLUE, b.getPixel(30, 30));
        assertEquals(RED, b.getPixel(10, 30));
        // A brush of -1 leaves shapes unfilled, so the round rect's inside stays white.
        m.SetBrush(-1);
        m._gRoundRect(60, 10, 100, 50, 4, 4);
        assertEquals(WHITE, b.getPixel(80, 30));
        assertEquals(RED, b.getPixel(60, 30));
        m.SetPen(3, GREEN);
        // The first argument is the point count and the array holds x,y pairs, here (0,70) to
        // (100,70).
        m._gPolyline(2, new float[] {0, 70, 100, 70});
        assertEquals(GREEN, b.getPixel(50, 70));
        m.SetBrush(BLUE);
        // A triangle (10,100), (90,100), (50,180) with (50,120) inside it, so that pixel takes the
        // brush colour.
        m._gPolygon(3, new float[] {10, 100, 90, 100, 50, 180});
        assertEquals(BLUE, b.getPixel(50, 120));
        m._gSetPixel(150, 150, RED);
        assertEquals(RED, b.getPixel(150, 150));

        // After two onDraw calls, the rectangle must land in the second canvas: drawing follows
        // the canvas most recently passed to onDraw.
        Bitmap first = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        m.onDraw(new Canvas(first));
        m.onDraw(new Canvas(second));
        m.SetBrush(BLUE);
        m._gRectangle(0, 0, 20, 20);
        assertEquals("drawing goes to the frame being drawn", BLUE, second.getPixel(10, 10));
    }

    @Test
    public void textWrapsToTheWidthAlignsAndCutsTheLastAllowedRow() throws Exception {
        behindLicence("UIWebView");
        arcMain m = belrolia.m_main;
        Bitmap b = canvas();
        m.SetFont(gb("宋体"), 10, 0);
        assertEquals(16, arcMain.gFont);
        int[] metric = m.GetTextMetric(gb("宋体"), 10);
        assertEquals(arcMain.gCy, metric[1]);
        int[] point = m.GetTextPoint(gb("abc"));
        assertEquals((int) arcMain.gPaint.measureText("abc"), point[0]);

        String text = "一二三四五六七八九十一二三四五六七八九十";
        // Elements 0 to 3 give the box, element 5 the gap added below each row (the asserts use
        // gCy + 2 per row) and element 7 a row cap, with 0 meaning none. The result holds the
        // height used, then -1 when all the text fit.
        int[] all = m.DrawText(new int[] {0, 0, 60, 200, 1, 2, BLUE, 0, -1, 1}, gb(text), false, false);
        assertEquals(-1, all[1]);
        // The height is rows * (gCy + 2). With gCy 12 and three rows it is 42, and (42 + 2) / 14
        // gives back 3.
        int rows = (all[0] + 2) / (arcMain.gCy + 2);
        assertTrue(rows > 1);
        assertEquals(rows * (arcMain.gCy + 2), all[0]);

        // With a cap of 2, the height is exactly two rows and the second value is an offset inside
        // the text where drawing stopped.
        int[] two = m.DrawText(new int[] {0, 0, 60, 200, 1, 2, BLUE, 2, -1, 1}, gb(text), false, false);
        assertEquals(2 * (arcMain.gCy + 2), two[0]);
        assertTrue(two[1] > 0 && two[1] < text.length());
        // Three \r-separated lines in a wide box still stop at two rows, so \r starts a new row
        // and the cap counts those rows.
        int[] shortLast = m.DrawText(new int[] {0, 0, 200, 200, 1, 2, BLUE, 2, -1, 1}, gb("abcdef\rgh\rij"), false, false);
        assertEquals(2 * (arcMain.gCy + 2), shortLast[0]);

        Bitmap right = canvas();
        m.SetFont(gb("宋体"), 10, 0);
        // Alignment value 2 with a single character must leave the left edge blank and put ink
        // somewhere in the last 20 columns.
        m.DrawText(new int[] {0, 0, 200, 40, 2, 0, BLUE, 1, -1, 1}, gb("一"), false, false);
        assertEquals(WHITE, right.getPixel(5, 10));
        boolean inked = false;
        for (int x = 180; x < 200; x++) for (int y = 0; y < 30; y++) inked |= right.getPixel(x, y) != WHITE;
        assertTrue("right aligned", inked);
    }

    @Test
    public void bitmapsComeFromDrawablesOrFilesAndBlitIntoTheCanvas() throws Exception {
        behindLicence("UIWebView");
        arcMain m = belrolia.m_main;
        Bitmap b = canvas();
        // A /res/ path is loaded from the app's drawables, which give the 48-wide icon.
        Bitmap icon = m._gBitmap(gb("/res/icon.png"));
        assertEquals(48, icon.getWidth());
        File kept = png("ui_resource.png", 30, GREEN);
        Bitmap resource = m._gBitmap(gb(kept.getPath()));
        File file = png("photo.png", 20, RED);
        Bitmap photo = m._gBitmap(gb(file.getPath()));
        assertEquals(20, photo.getWidth());
        // Loading photo recycles the icon loaded earlier, while the same path loaded again returns
        // the very same Bitmap object.
        assertTrue("one current bitmap at a time", icon.isRecycled());
        assertSame(resource, m._gBitmap(gb(kept.getPath())));
        // The file is 20 wide and 10 high, so the pair is height then width; an unreadable path
        // gives {0, 0}.
        assertArrayEquals(new int[] {10, 20}, m._gBitmapSize(gb(file.getPath())));
        assertArrayEquals(new int[] {0, 0}, m._gBitmapSize(gb(workFile("missing.png").getPath())));

        // The 20-wide photo is drawn into a 40-wide rectangle, so it is stretched and x=30 is
        // still red.
        m._gBitBlt(photo, new int[] {0, 0, 40, 20}, 0);
        assertEquals(RED, b.getPixel(30, 15));
        m._gBitBlt(resource, 100, 100, new int[] {0, 0, 10, 10});
        assertEquals(GREEN, b.getPixel(105, 105));
        m._gBilBlt(photo, 150, 0, new int[] {0, 0, 5, 5}, 0);
        assertEquals(RED, b.getPixel(152, 2));
        m._gBilQlt(resource, 150, 150, new int[] {0, 0, 10, 8}, 0);
        assertEquals(GREEN, b.getPixel(153, 152));

        // The returned triple must be {20, 40, 20}, and the image must be drawn from y=100,
        // covering (35,115).
        int[] size = m._gJPEG(gb(file.getPath()), 0, 100, 200);
        assertArrayEquals(new int[] {20, 40, 20}, size);
        assertEquals(RED, b.getPixel(35, 115));
        File broken = workFile("broken.jpg");
        try (FileOutputStream os = new FileOutputStream(broken)) {
            os.write(new byte[5]);
        }
        // A fresh canvas shows that a failed decode returns zeros but still paints a small patch
        // of 0xFF1E88E5 near the origin, leaving x=50 white.
        Bitmap blank = canvas();
        assertArrayEquals(new int[] {0, 0, 0}, m._gJPEG(gb(broken.getPath()), 0, 0, 100));
        assertEquals(0xFF1E88E5, blank.getPixel(2, 2));
        assertEquals(WHITE, blank.getPixel(50, 2));
    }

    static File png(String name, int w, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, 10, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = workFile(name);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /**
     * The view is laid out before it is drawn; without layout it would have zero size and draw
     * nothing.
     */
    static Bitmap drawn(View v, int w, int h) {
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void ruleWritesItsMessageOverItsBackgroundAndTheCheckBoxFlipsOnTouch() throws Exception {
        arcRule rule = new arcRule(RuntimeEnvironment.getApplication(), "rule?sms=短信内容", null);
        int w = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap r = drawn(rule, w, 150);
        // The message area is 200 wide and centred, so its left edge is (w - 200) / 2; a 480-wide
        // screen gives 140.
        int left = (w - 200) / 2;
        assertEquals(0xFFFFF9C4, r.getPixel(left + 2, 130));
        boolean blue = false;
        for (int x = left; x < left + 200; x++) for (int y = 0; y < 60; y++) blue |= r.getPixel(x, y) == BLUE;
        assertTrue(blue);

        arcCheckBox box = new arcCheckBox(RuntimeEnvironment.getApplication());
        // Unchecked, the box draws grey at its centre; a down and up at (5,5) checks it and turns
        // it green.
        assertEquals(0xFFBDBDBD, drawn(box, 20, 20).getPixel(10, 10));
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(box.isChecked());
        assertEquals(0xFF43A047, drawn(box, 20, 20).getPixel(10, 10));
    }
}
