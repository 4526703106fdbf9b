/*
 * Robolectric tests drive the arcDownload activity with intents whose "method", "url" and "path"
 * extras, plus the optional "WebView" and "callback" extras, choose a download or an upload
 * against a local test server. Each test checks what the transfer leaves behind: the saved file,
 * the activity started to open it, the toast after an HTTP error, or the JavaScript URL loaded
 * back into a page. transfer waits for the activity to finish before any assertion runs. The last
 * test sends a connectivity broadcast to the running main view and checks how it changes the
 * static state in belrolia.
 */
package com.belrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends BelroliaBase {

    /**
     * Returns only after untilFinished, so callers can assert on isFinishing and on the files and
     * intents the transfer produced.
     */
    static arcDownload transfer(Intent intent) throws Exception {
        arcDownload a = Robolectric.buildActivity(arcDownload.class, intent).setup().get();
        untilFinished(a);
        return a;
    }

    @Test
    public void getSavesTheFileByItsDispositionNameAndOpensIt() throws Exception {
        launch(null);
        byte[] pdf = "%PDF-1.4 report".getBytes("UTF-8");
        // The reply's disposition names report.pdf, while the URL ends in "get", so the saved name
        // shows which of the two the download uses.
        int port = serve(200, pdf, "attachment; filename=\"report.pdf\"");
        Intent get = new Intent("com.belrolia.arcDownload");
        get.putExtra("method", "get");
        get.putExtra("url", "http://127.0.0.1:" + port + "/files/get?id=3");
        // Here "path" is a directory; the file name comes from the disposition, giving
        // tmp/report.pdf.
        get.putExtra("path", workFile("tmp").getPath());
        assertTrue(transfer(get).isFinishing());
        File saved = workFile("tmp/report.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        // The viewer intent must carry the MIME type for the saved file and point at its path.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        assertEquals(saved.getPath(), open.getData().getPath());
    }

    @Test
    public void postUploadsTheFileAndCallsThePageBack() throws Exception {
        File photo = workFile("photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes("UTF-8"));
        int port = serve("saved");
        // A plain View is added ahead of the page, so the page is not child 0 and finding it
        // depends on the id 77 passed in the "WebView" extra.
        AbsoluteLayout layout = new AbsoluteLayout(RuntimeEnvironment.getApplication());
        layout.addView(new View(RuntimeEnvironment.getApplication()));
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        page.setId(77);
        layout.addView(page);
        // The layout must be installed before transfer, because the callback is delivered to a
        // page inside arcMain.gLayout.
        arcMain.gLayout = layout;
        Intent post = new Intent("com.belrolia.arcDownload");
        post.putExtra("method", "post");
        post.putExtra("url", "http://127.0.0.1:" + port + "/mas/upload.mas");
        post.putExtra("path", photo.getPath());
        post.putExtra("WebView", 77);
        post.putExtra("callback", "onUpload");
        transfer(post);
        // served holds the request path followed by the request body, so the body must carry the
        // file's name and its bytes.
        assertTrue(served.startsWith("/mas/upload.mas "));
        assertTrue(served.contains("filename=\"photo.jpg\""));
        assertTrue(served.contains("jpeg bytes"));
        // The server's reply, "saved", is passed quoted to the function named by the "callback"
        // extra.
        assertEquals("javascript:onUpload('saved')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anHttpErrorShowsItsTextAndFinishes() throws Exception {
        // The 404 reply has an empty body and no disposition, so the expected toast carries the
        // status code and no file may be created under the URL's name.
        int port = serve(404, new byte[0], null);
        Intent get = new Intent("com.belrolia.arcDownload");
        get.putExtra("method", "get");
        get.putExtra("url", "http://127.0.0.1:" + port + "/missing.apk");
        assertTrue(transfer(get).isFinishing());
        assertEquals("文件不存在(404)", ShadowToast.getTextOfLatestToast());
        assertFalse(workFile("missing.apk").exists());
    }

    @Test
    public void aLostNetworkReachesTheRunningMainViewAndDisablesItsControls() throws Exception {
        launch(null);
        belrolia.gHandler.sendEmptyMessage(1003);
        idle();
        Button control = new Button(RuntimeEnvironment.getApplication());
        belrolia.gLayout.addView(control);
        belrolia.gStatus = 3;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network lookup returns nothing or DISCONNECTED, so the receiver finds no
        // connection by any of these routes.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(control.isEnabled());
        assertEquals("网络未准备好，请等待!", ShadowToast.getTextOfLatestToast());
        // The broadcast must not leave an intent in gIntent.
        assertNull(belrolia.gIntent);
    }
}
