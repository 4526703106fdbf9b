/*
 * Exercises the setup and login screens by driving their widgets directly. Setup fields are filled
 * and confirmed, login fields are parsed into belrolia's global connection fields and config.dat,
 * cancel buttons raise the exit prompt, and the token button contacts a local server. State passes
 * from one screen to the next through config.dat and belrolia's static fields, so tests write the
 * file before launch or read it back after a click.
 */
package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends BelroliaBase {

    /**
     * Reads config.dat fresh from the work path on each call, so asserts see what the last confirm
     * wrote.
     */
    static arcData config() {
        return arcTools._getArcData(arcTools._FullPath("config.dat"));
    }

    @Test
    public void setupPlacesFieldsAndOkWritesConfigAndShowsLoginFilledFromIt() throws Exception {
        launch(null);
        arcSetup s = belrolia.m_setup;
        assertEquals("127.0.0.1", s.m_Server.getText().toString());
        assertEquals("8400", s.m_Port.getText().toString());
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) s.m_Server.getLayoutParams();
        // Fields are placed by screen percentage: x is 20% of the width and y 15% of the height.
        // On a 480x800 screen, for example, the server field sits at 96,120.
        assertEquals(belrolia.gScreenw * 20 / 100, p.x);
        assertEquals(belrolia.gScreenh * 15 / 100, p.y);
        s.m_User.setText("alice");
        s.m_Pwd.setText("secret");
        s.m_Confirm.performClick();
        idle();
        // Confirm stores the user in config.dat and moves on to login, which fills its fields from
        // the same file.
        assertEquals("alice", config().getUsername());
        assertNotNull(belrolia.m_login);
        assertEquals("127.0.0.1", belrolia.m_login.m_Server.getText().toString());
        assertEquals("alice", belrolia.m_login.m_User.getText().toString());
        assertEquals("secret", belrolia.m_login.m_Pwd.getText().toString());
        assertTrue(belrolia.m_login.m_Save.isChecked());
    }

    @Test
    public void cancelOnSetupAndOnLoginAsksToExit() throws Exception {
        launch(null);
        belrolia.m_setup.m_Cancel.performClick();
        idle();
        assertTrue(dialogText().contains("你确定要退出吗？"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // The test relies on message 1001 to put the login screen up after the first prompt is
        // dismissed.
        belrolia.gHandler.sendEmptyMessage(1001);
        idle();
        belrolia.m_login.m_Cancel.performClick();
        idle();
        assertTrue(dialogText().contains("你确定要退出吗？"));
    }

    @Test
    public void loginShowsPlaceholdersLabelsAndTheSaveBoxFlips() throws Exception {
        // With SkipSetup=true added to resource.ini, the first screen is login rather than setup.
        ini("Title=belrolia", "Title=belrolia\nSkipSetup=true");
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.N;
        launch(null);
        arcLogin l = belrolia.m_login;
        assertNotNull(l);
        AbsoluteLayout.LayoutParams field = (AbsoluteLayout.LayoutParams) l.m_Server.getLayoutParams();
        AbsoluteLayout.LayoutParams label = (AbsoluteLayout.LayoutParams) l.t_Server.getLayoutParams();
        assertEquals("the label stands beside its field", field.y, label.y);
        assertEquals(field.height, label.height);
        assertEquals("输入用户名", l.m_User.getText().toString());
        assertEquals("输入密码", l.m_Pwd.getText().toString());
        assertEquals("服务器", l.t_Server.getText().toString());
        assertEquals("内网", l.m_Selection.getText().toString());
        // gLogpam holds the chosen network option as index 1 and the label shown in m_Selection,
        // joined by a bar.
        assertEquals("1|内网", belrolia.gLogpam);
        assertFalse(l.m_Save.isChecked());
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to flip the save box, so it reacts on touch down rather
        // than on a full click.
        l.m_Save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(l.m_Save.isChecked());
    }

    /**
     * Presets user x and an empty password before launch, so asserts can tell a value the confirm
     * saved from the preset one. It returns the login screen with the given fields filled in.
     */
    private arcLogin login(String user, String pwd, boolean save) throws Exception {
        arcData d = new arcData();
        d.setServer("127.0.0.1");
        d.setPort("8400");
        d.setUsername("x");
        d.setPassword("");
        arcTools._saveArcData(arcTools._FullPath("config.dat"), d);
        launch(null);
        arcLogin l = belrolia.m_login;
        l.m_User.setText(user);
        l.m_Pwd.setText(pwd);
        l.m_Save.setChecked(save);
        return l;
    }

    @Test
    public void okWithoutNetworkShowsTheWaitingToast() throws Exception {
        arcLogin l = login("bob", "pw", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, confirm stops before anything is saved, which is why the stored
        // user stays x.
        shadowOf(cm).setActiveNetworkInfo(null);
        l.m_Confirm.performClick();
        assertEquals("网络未准备好，请等待!", ShadowToast.getTextOfLatestToast());
        assertEquals("x", config().getUsername());
    }

    @Test
    public void okSplitsHostPortUserAndKeepsNoPasswordWhenUnsaved() throws Exception {
        // The user field may carry host:port/user. Confirm splits host.local:8500/alice into
        // host.local, port 8500 and user alice.
        arcLogin l = login("host.local:8500/alice", "pw", false);
        l.m_Confirm.performClick();
        assertEquals("host.local", belrolia.gServer);
        assertEquals(8500, belrolia.gPort);
        assertEquals("alice", belrolia.gUser);
        assertEquals("pw", belrolia.gPwd);
        arcData d = config();
        assertEquals("host.local", d.getServer());
        assertEquals("8500", d.getPort());
        assertEquals("alice", d.getUsername());
        // With save unchecked, the password is kept in gPwd in memory, but an empty one is written
        // to config.dat.
        assertEquals("", d.getPassword());
        assertFalse(d.isSave());
    }

    @Test
    public void okWithAnEngineAfterTheUserPicksIt() throws Exception {
        // A suffix after ? names the web engine: uiwebview becomes UIWebView in gWebEngine and is
        // cut from the user name.
        arcLogin l = login("alice?uiwebview", "pw", true);
        l.m_Confirm.performClick();
        assertEquals("alice", belrolia.gUser);
        assertEquals("UIWebView", belrolia.gWebEngine);
        assertEquals("pw", config().getPassword());
    }

    @Test
    public void tokenButtonToastsTheServersReplyOrTheError() throws Exception {
        int port = serve("口令已发送");
        // Points the token URL in resource.ini at the local server, which answers with one fixed
        // text.
        ini("127.0.0.1:8400/token", "127.0.0.1:" + port + "/token");
        arcLogin l = login("bob", "pw", true);
        l.m_User.setText("bob&co");
        l.m_Pwd.setText("p w#1");
        l.m_Dcode.setText("k1");
        int shown = ShadowToast.shownToastCount();
        l.m_Token.performClick();
        // No new toast appears right after the click, which shows the request runs off the main
        // thread.
        assertEquals("the click doesn't wait for the server", shown, ShadowToast.shownToastCount());
        assertEquals("口令已发送", toastAfter(shown));
        // User and password are form-encoded in the query: & becomes %26, a space becomes + and #
        // becomes %23.
        assertEquals("/token?user=bob%26co&pwd=p+w%231&key=k1 ", served);

        // With the server gone, the same click must end in the error toast instead.
        server.stop(0);
        server = null;
        l.m_Token.performClick();
        assertEquals("资源地址配置有误！或网络无法到达！", toastAfter(shown + 1));
    }

    /**
     * Waits up to 500 rounds of 10 ms for the toast count to pass shown. It then returns the
     * latest toast text, even if no new toast came.
     */
    static String toastAfter(int shown) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
