package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraTest extends BelroliaBase {

    static Object field(Object o, String name) throws Exception {
        Field f = devCamera.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Focus, then the camera's picture: Robolectric's camera hands an empty frame, this one a real JPEG. */
    static void focusAndShoot(devCamera cam, Camera camera) throws Exception {
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) field(cam, "jpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);
    }

    @Test
    public void takesOnFocusRetakesAndUseSavesTheJpegAndCallsThePageBack() throws Exception {
        WebView page = PageTest.page("UIWebView");
        Intent intent = new Intent("com.belrolia.devCamera").putExtra("WebView", page.getId()).putExtra("callback", "onPhoto");
        devCamera cam = Robolectric.buildActivity(devCamera.class, intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.mSurfaceView)).getHolder();
        cam.surfaceCreated(holder);
        cam.surfaceChanged(holder, 0, 320, 240);
        Camera camera = (Camera) field(cam, "mCamera");
        Button take = (Button) cam.findViewById(R.id.btnTake);
        Button use = (Button) cam.findViewById(R.id.btnConfirm);

        take.performClick();
        assertTrue(use.isEnabled());
        focusAndShoot(cam, camera);
        assertNotNull(field(cam, "mBmp"));
        assertFalse(shadowOf(camera).isPreviewing());
        take.performClick();
        assertEquals("  拍照  ", take.getText().toString());
        assertFalse(use.isEnabled());
        assertTrue(shadowOf(camera).isPreviewing());

        take.performClick();
        focusAndShoot(cam, camera);
        use.performClick();
        assertTrue(cam.isFinishing());
        String url = shadowOf(page).getLastLoadedUrl();
        String dir = Environment.getExternalStorageDirectory() + "/photo/mas";
        assertTrue(url, url.startsWith("javascript:onPhoto('" + dir) && url.endsWith(".jpg')"));
        String path = url.substring("javascript:onPhoto('".length(), url.length() - 2);
        assertEquals(16, BitmapFactory.decodeFile(path).getWidth());
    }
}
