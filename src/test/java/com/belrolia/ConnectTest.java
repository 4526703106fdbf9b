package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConnectTest extends BelroliaBase {

    static String licenceMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : "";
    }

    @Test
    public void connectHandsTheDeviceToTheEngineAndTheRefusedLicenceEndsTheRun() throws Exception {
        ActivityController<belrolia> c = launch(null);
        belrolia.gHandler.sendEmptyMessage(1001);
        idle();
        belrolia.m_login.m_User.setText("alice");
        belrolia.m_login.m_Pwd.setText("pw");
        belrolia.m_login.m_Confirm.performClick();
        idle();
        assertNotNull(belrolia.m_main);
        assertEquals("000000000000", belrolia.gIMEI);
        assertEquals(100, arcMain.gWebviewZoom);
        assertEquals("设备号[000000000000]许可未通过验证，请联系管理员。", licenceMessage());
        assertTrue(handed("devIMEI", "\"000000000000\""));
        assertTrue(handed("devVER", "\"1.0\""));
        assertTrue(handed("devROOT", "\"" + arcTools._WorkPath() + "\""));
        assertTrue(handed("devTEMP", "\"" + workFile("tmp") + "\""));
        assertTrue(handed("devRECT", "[0,0," + belrolia.gScreenw + "," + belrolia.gScreenh + "]"));
        assertTrue(handed("devKEYBOARD", "[21,22,19,20,23]"));
        assertTrue(handed("devLICENSE", "\"" + arcTools._FullPath("license.dat") + "\""));
        assertTrue(handed("appLicense", "\"000000000000\" \"" + arcTools._FullPath("license.dat") + "\" -> false"));
        assertEquals(0, belrolia.gStatus);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, belrolia.gApplication);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void skipLoginConnectsWithTheDefaults() throws Exception {
        ini("Title=belrolia", "Title=belrolia\nSkipLogin=true");
        ini("Port=8400\n\n[Setup]", "Port=8400\nPhone=carol\nPwd=cpw\n\n[Setup]");
        launch(null);
        idle();
        assertEquals("127.0.0.1", belrolia.gServer);
        assertEquals("carol", belrolia.gUser);
        assertEquals("cpw", belrolia.gPwd);
        assertNotNull(belrolia.m_main);
        assertTrue(licenceMessage().contains("许可未通过验证"));
    }

    @Test
    public void wakeUpWithUserAndPasswordSavesThemAndConnects() throws Exception {
        Intent wake = new Intent(RuntimeEnvironment.getApplication(), belrolia.class);
        wake.putExtra("username", "dave");
        wake.putExtra("password", "dpw");
        launch(wake);
        assertEquals("dave", belrolia.gUser);
        assertEquals("dpw", belrolia.gPwd);
        assertEquals("dave", ScreensTest.config().getUsername());
        assertNotNull(belrolia.m_main);
        assertTrue(licenceMessage().contains("许可未通过验证"));
    }

    @Test
    public void linkStartParsesServerUserAndLinkAndALaterLinkReachesTheEngine() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), belrolia.class);
        link.putExtra("argv", "server=host.local:8600?user=eve:epw&link=news.mas?id=7".getBytes("utf-8"));
        ActivityController<belrolia> c = launch(link);
        assertEquals("host.local", belrolia.gServer);
        assertEquals(8600, belrolia.gPort);
        assertEquals("eve", belrolia.gUser);
        assertEquals("epw", belrolia.gPwd);
        assertEquals("news.mas", belrolia.gLink);
        assertEquals("id=7", belrolia.gParam);
        assertNotNull(belrolia.m_main);

        Intent later = new Intent();
        later.putExtra("argv", "link=mail.mas?box=2".getBytes("utf-8"));
        c.newIntent(later);
        assertTrue(handed("appStart", "\"mail.mas\" \"box=2\""));
        assertTrue(dialogText().contains("您确定要处理吗？"));
    }

    @Test
    public void backAsksToExitAndConfirmingFreesEmptiesTempAndStopsPush() throws Exception {
        File tmp = workFile("tmp");
        tmp.mkdirs();
        File old = new File(tmp, "old.txt");
        assertTrue(old.createNewFile());
        ActivityController<belrolia> c = launch(null);
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogText().contains("你确定要退出吗？"));
        click(ShadowDialog.getLatestDialog(), R.id.btn_comfirm);
        assertEquals(0, belrolia.gApplication);
        assertFalse(old.exists());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals("com.belrolia.pushService", stopped.getAction());
        assertTrue(c.get().isFinishing());
    }
}
