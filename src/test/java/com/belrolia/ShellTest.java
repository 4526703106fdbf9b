/*
 * Checks how arcTools._Shell turns a name and a parameter, both GB-encoded bytes, into an activity
 * start. Fixed names map to dial, SMS, mail and browser intents, and file paths map to a view
 * intent typed by extension. An http name leads to an activity with the arcDownload action, and an
 * .lzma file is unpacked first and then opened by its inner type. The shell helper runs the call,
 * idles, and takes the next started activity, so each assertion sees exactly one start.
 */
package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends BelroliaBase {

    /**
     * Returns null when nothing was started, which the failure test relies on.
     */
    static Intent shell(String name, String para) throws Exception {
        arcTools._Shell(name.getBytes(GB), para.getBytes(GB));
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String what(Intent i) {
        // Joins action, data and type with spaces; a missing part prints as null, as in
        // ACTION_DIAL tel:10086 null.
        return i.getAction() + " " + i.getData() + " " + i.getType();
    }

    @Test
    public void eachKindOfNameLeavesItsIntentAndStartsIt() throws Exception {
        launch(null);
        String dir = arcTools._WorkPath();
        assertEquals(Intent.ACTION_DIAL + " tel:10086 null", what(shell("tel", "10086")));
        // The sms name is given with the work path in front of it and still maps to SENDTO with an
        // smsto URI.
        assertEquals(Intent.ACTION_SENDTO + " smsto:10086 null", what(shell(dir + "sms", "10086")));
        assertEquals(Intent.ACTION_SENDTO + " mailto:a@b.cn null", what(shell("mail", "a@b.cn")));
        // Mail with an empty parameter targets the email package directly instead of using a
        // mailto URI.
        assertEquals("com.android.email", shell("mail", "").getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/ null", what(shell("explorer", "http://127.0.0.1/")));
        assertEquals(Intent.ACTION_VIEW + " file:///x/a.apk application/vnd.android.package-archive", what(shell("/x/a.apk", "")));
        String[][] files = {{"doc", "application/msword"}, {"pdf", "application/pdf"}, {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"jpg", "image/jpeg"}, {"tif", "image/tiff"}, {"png", "image/png"}, {"bmp", "image/bmp"},
                {"htm", "text/html"}, {"txt", "text/plain"}, {"zip", "application/*"}};
        for (String[] f : files)
            assertEquals(Intent.ACTION_VIEW + " file:///x/a." + f[0] + " " + f[1], what(shell("/x/a." + f[0], "")));
        Intent get = shell("http", "http://127.0.0.1/f.doc");
        assertEquals("com.belrolia.arcDownload", get.getAction());
        assertEquals("http://127.0.0.1/f.doc", get.getStringExtra("url"));
        // The download is told to save into the tmp file in the work directory.
        assertEquals(workFile("tmp").getPath(), get.getStringExtra("path"));
    }

    @Test
    public void anLzmaFileIsDecompressedThenOpenedByItsInnerType() throws Exception {
        launch(null);
        File packed = workFile("notes.txt.lzma");
        // The fixture is copied into the work path, so the unpacked file lands beside it, named
        // without .lzma.
        Files.copy(new File("src/test/resources/data/notes.txt.lzma").toPath(), packed.toPath());
        Intent open = shell(packed.getPath(), "");
        File notes = workFile("notes.txt");
        assertEquals("会议纪要 notes\n".repeat(20), new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
        assertEquals(Intent.ACTION_VIEW + " file://" + notes.getPath() + " text/plain", what(open));
    }

    @Test
    public void aStartThatFailsShowsTheFailure() throws Exception {
        launch(null);
        // Under checkActivities(true), starting an activity that nothing resolves throws. That
        // failure drives the toast and leaves gIntent null.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(shell("/x/a.pdf", ""));
        assertEquals("启动相关系统失败!", ShadowToast.getTextOfLatestToast());
        assertNull(belrolia.gIntent);
    }
}
