/*
 * Checks the first start and a broken install. The first launch shows the initialisation dialog,
 * exports images into the app's data directory and ends on setup, while a second launch finds the
 * images and shows setup at once, with no dialog. Deleting resource.ini leads instead to an alert
 * whose button raises the exit prompt.
 */
package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends BelroliaBase {

    @Test
    public void firstStartExportsDrawablesThenSetupAndSecondStartSkipsIt() throws Exception {
        Robolectric.buildActivity(belrolia.class).setup();
        android.app.Dialog install = ShadowDialog.getShownDialogs().get(0);
        assertEquals("系统初始化...", ((android.widget.TextView) install.findViewById(R.id.tipTextView)).getText().toString());
        Start.untilFirstScreen();
        assertNotNull(belrolia.m_setup);
        // The exported images sit in the parent of getFilesDir and must decode as bitmaps.
        String data = RuntimeEnvironment.getApplication().getFilesDir().getParent();
        assertNotNull(BitmapFactory.decodeFile(new File(data, "icon.png").getPath()));
        assertNotNull(BitmapFactory.decodeFile(new File(data, "bg_login.png").getPath()));
        assertTrue(!install.isShowing());

        // Clearing m_setup and the dialog record lets the second launch be judged on its own.
        belrolia.m_setup = null;
        ShadowDialog.reset();
        Robolectric.buildActivity(belrolia.class).setup();
        assertNotNull("no export: the setup screen stands at once", belrolia.m_setup);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutResourceIniTheIncompleteInstallAlertAsksToExit() throws Exception {
        assertTrue(workFile("resource.ini").delete());
        launch(null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("安装不完整，系统未检测到资源配置文件！", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialogText().contains("你确定要退出吗？"));
    }
}
