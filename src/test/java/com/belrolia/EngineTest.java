/*
 * Tests drive the belrolia activity and its arcMain view through login, startup, resume, data,
 * exit and relogin. They check the status values, the calls handed to the engine (name and
 * argument text, through handed), the service, broadcasts, dialogs and toasts that result. Fields
 * such as gStatus, gCurcnt, gCursor and gTimecnt are set directly to reach each drawing and input
 * branch. gStatus moves to 2 after OnLogin and to 3 after OnStartup. Keys, touches and flings
 * reach the engine in status 3, while in status 1 Back asks to confirm exit.
 */
package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EngineTest extends BelroliaBase {

    @Test
    public void loginAndStartupHandTheUserOnCheckTheVersionStartPushAndResetTheBadge() throws Exception {
        belrolia a = behindLicence("UIWebView");
        belrolia.gPwd = "密码";
        a.OnLogin();
        assertEquals(2, belrolia.gStatus);
        assertTrue(handed("appLogin", "\"alice\" \"密码\""));

        a.OnStartup();
        assertEquals(3, belrolia.gStatus);
        // appUpgrade is handed the version together with its result, false, so no update dialog
        // follows here.
        assertTrue(handed("appUpgrade", "\"1.0\" -> false"));
        assertTrue(handed("appStartup", ""));
        assertNotNull(belrolia.gCursor);
        assertEquals("com.belrolia.pushService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The badge count is reset through the last broadcast sent, which names the launcher
        // class.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("com.belrolia.belrolia", badge.getStringExtra("badge_count_class_name"));

        // With a link and a parameter set, a second OnStartup also hands appStart both values,
        // quoted.
        belrolia.gLink = "news.mas";
        belrolia.gParam = "id=7";
        a.OnStartup();
        assertTrue(handed("appStart", "\"news.mas\" \"id=7\""));

        a.update(true);
        AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统更新", shadowOf(up).getTitle().toString());
        assertEquals("发现新版本，是否更新？", shadowOf(up).getMessage().toString());
    }

    @Test
    public void resumedDataReloginAndExitFromTheEngine() throws Exception {
        belrolia a = behindLicence("UIWebView");
        belrolia.gStatus = 3;
        Button control = new Button(a);
        control.setEnabled(false);
        belrolia.gLayout.addView(control);
        belrolia.gLayout.addView(new WebView(a));

        // The progress shown by CursorShow is hidden again by OnResumed, which also re-enables the
        // disabled control.
        a.CursorShow();
        assertTrue(belrolia.gProgress.isShowing());
        a.OnResumed();
        assertTrue(control.isEnabled());
        assertFalse(belrolia.gProgress.isShowing());

        a.OnData();
        // After OnData the layout must hold exactly two children.
        assertEquals(2, belrolia.gLayout.getChildCount());
        assertTrue(handed("OnData", ""));

        a.OnExit("连接已断开");
        assertTrue(dialogText().contains("连接已断开"));

        // ReLogin replaces m_main with m_login, shows its text in a toast and hands
        // freeApplication.
        a.ReLogin("请重新登录");
        assertNull(belrolia.m_main);
        assertNotNull(belrolia.m_login);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(handed("freeApplication", ""));
    }

    @Test
    public void mainViewDrawsTheBannerWhileConnectingThenTheCursorThenTheEngine() throws Exception {
        behindLicence("UIWebView");
        arcMain main = belrolia.m_main;
        Bitmap screen = Bitmap.createBitmap(belrolia.gScreenw, belrolia.gScreenh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        belrolia.gTimecnt = 2;
        main.draw(canvas);
        // The banner squares are m wide and start 1.5m apart from x = m, with their centres at y =
        // 300 + m/2. With gScreenw 480, m is 28 and the row is at y 314. Squares 0 to gTimecnt are
        // filled, so with gTimecnt 2 the third square, at x 112, is filled at x 126, and the
        // fourth, at x 154, is empty at x 168.
        int m = belrolia.gScreenw / 17;
        int top = 300 + m / 2;
        assertEquals(0xFFFAFAFA, screen.getPixel(2, 2));
        assertEquals(0xFF0080C0, screen.getPixel(m + m / 2, top));
        int third = m + 2 * (int) (m * 1.5);
        assertEquals(0xFF0080C0, screen.getPixel(third + m / 2, top));
        assertEquals("past gTimecnt a square is left unfilled", 0xFFFAFAFA, screen.getPixel(third + (int) (m * 1.5) + m / 2, top));

        shadowOf(main).clearWasInvalidated();
        // Handler message 1005 must invalidate the main view.
        belrolia.gHandler.sendEmptyMessage(1005);
        idle();
        assertTrue(shadowOf(main).wasInvalidated());

        // In status 3, running the cursor with condition true moves gCurcnt from 1 to 2, and the
        // next draw shows the cursor screen.
        belrolia.gStatus = 3;
        belrolia.gCurcnt = 1;
        belrolia.gCursor = new arcCursor();
        belrolia.gCursor.condition = true;
        belrolia.gCursor.run();
        assertEquals(2, belrolia.gCurcnt);
        main.draw(canvas);
        assertEquals(0xFFE8F5E9, screen.getPixel(2, 2));
        double a = Math.toRadians(67.5);
        int cx = belrolia.gScreenw / 2, cy = belrolia.gScreenh / 2;
        // A red mark 12 px from the centre at 67.5 degrees: cos is 0.383 and sin is 0.924, so on a
        // 480x800 screen the checked pixel is (244, 411).
        assertEquals(0xFFFF0000, screen.getPixel(cx + (int) (12 * Math.cos(a)), cy + (int) (12 * Math.sin(a))));

        // With gCurcnt at 0, drawing is left to the engine through appOnDraw.
        belrolia.gCurcnt = 0;
        main.draw(canvas);
        assertTrue(handed("appOnDraw", ""));
    }

    @Test
    public void keysTouchesAndFlingsReachTheEngineInStatusThree() throws Exception {
        ini("Title=belrolia", "Title=belrolia\nRawY=5");
        belrolia a = behindLicence("UIWebView");
        belrolia.gStatus = 3;
        belrolia.gStatusbarh = 0;
        // Engine key codes: Back is sent as 21, the DPAD_LEFT code, and the other keys keep their
        // Android codes.
        int[][] keys = {{KeyEvent.KEYCODE_BACK, 21}, {KeyEvent.KEYCODE_DPAD_RIGHT, 22}, {KeyEvent.KEYCODE_DPAD_UP, 19},
                {KeyEvent.KEYCODE_DPAD_DOWN, 20}, {KeyEvent.KEYCODE_DPAD_CENTER, 23}};
        for (int[] k : keys) {
            a.onKeyDown(k[0], new KeyEvent(KeyEvent.ACTION_DOWN, k[0]));
            assertTrue(handed("OnKeydown", String.valueOf(k[1])));
        }
        long t = SystemClock.uptimeMillis();
        // A down followed by an up at the same point, 100 ms apart, is handed to OnMouse with y
        // 200 reported as 155.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        assertTrue(handed("OnMouse", "100 155 1"));

        // Fling direction codes: left 1, down 2, right 3, up 4, each followed by the start point
        // and 0.
        MotionEvent from = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0);
        a.onFling(from, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 210, 0), -1000, 0);
        assertTrue(handed("OnGesture", "1 200 200 0"));
        a.onFling(from, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 210, 0), 1000, 0);
        assertTrue(handed("OnGesture", "3 200 200 0"));
        a.onFling(from, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 210, 100, 0), 0, -1000);
        assertTrue(handed("OnGesture", "4 200 200 0"));
        a.onFling(from, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 210, 300, 0), 0, 1000);
        assertTrue(handed("OnGesture", "2 200 200 0"));

        belrolia.gStatus = 1;
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("你确定要退出吗？"));
    }
}
