package com.belrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

public class PageTest extends BelroliaBase {
    static final String[] BRIDGE = {"post", "global", "call", "callAndroidView", "plugin"};

    /** A page of the main view, made by the engine with the given web engine. */
    static WebView page(String engine) throws Exception {
        behindLicence(engine);
        belrolia.gStatus = 3;
        int n = belrolia.m_main._GDIWebpage(500, 0, 0, 200, 200, new int[] {1, 1});
        return (WebView) belrolia.gLayout.getChildAt(n);
    }

    /** What the page calls on the mastudio bridge. */
    static void bridge(WebView page, String method, String arg) throws Exception {
        Object o = shadowOf(page).getJavascriptInterface("mastudio");
        Method m = o.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(o, arg);
        idle();
    }

    static String task(String task, String method, String data) {
        return "{\"Task\":\"" + task + "\",\"Method\":\"" + method + "\",\"Form\":[{\"Id\":\"f1\"}],\"Data\":[" + data + "]}";
    }

    static String kv(String key, String value) {
        return "{\"Key\":\"" + key + "\",\"Value\":\"" + value + "\"}";
    }

    static String lastUrl(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void webViewPagesLoadShowCallAndPostThroughTheBridge() throws Exception {
        WebView page = page("UIWebView");
        arcMain m = belrolia.m_main;
        int n = belrolia.gLayout.indexOfChild(page);
        assertFalse(page.isVerticalScrollBarEnabled());
        assertTrue(page.getSettings().supportZoom());
        for (String name : BRIDGE)
            assertTrue(name, shadowOf(page).getJavascriptInterface("mastudio").getClass().getMethod(name, String.class)
                    .isAnnotationPresent(android.webkit.JavascriptInterface.class));

        m._GDIWebpage(n, "http://127.0.0.1/a.htm".getBytes(GB));
        assertEquals("http://127.0.0.1/a.htm", lastUrl(page));
        m._GDIWebpage(n, "https://127.0.0.1/a.htm".getBytes(GB));
        assertEquals("https://127.0.0.1/a.htm", lastUrl(page));
        m._GDIWebpage(n, "<p>你好</p>".getBytes(GB));
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(page).getLastLoadDataWithBaseURL();
        assertEquals("content://com.belrolia", html.baseUrl);
        assertTrue(html.data.startsWith("<!DOCTYPE html><script"));
        assertTrue(html.data.contains("gEnv[2]= \"127.0.0.1\"; "));
        assertTrue(html.data.endsWith("</script><p>你好</p>"));
        m._GDIWebpage(n, true);
        assertEquals(View.INVISIBLE, page.getVisibility());
        m._GDIWebpage(n, false);
        assertEquals(View.VISIBLE, page.getVisibility());
        m._GDIWebpage(n, "show".getBytes(GB), "一".getBytes(GB));
        assertEquals("javascript:show('一')", lastUrl(page));

        bridge(page, "post", "选择=1");
        assertTrue(handed("OnCommand", "8080 0"));
        assertEquals("选择=1", new String(m._GDIWebpage(n), GB));
        assertNull(m._GDIWebpage(n));
        bridge(page, "post", "b");
        bridge(page, "post", "a");
        assertEquals("values come back in the order posted", "b", new String(m._GDIWebpage(n), GB));
        assertEquals("a", new String(m._GDIWebpage(n), GB));
        bridge(page, "global", "g1");
        assertEquals("g1", arcMain.gWebviewBuffer);
        bridge(page, "call", "plain");
        assertEquals("plain", new String(m._GDIWebpage(n), GB));
        bridge(page, "plugin", "link:news.mas");
        assertEquals("link:news.mas", new String(m._GDIWebpage(n), GB));
        bridge(page, "call", task("Clear", "cb", kv("A", "1")));
        assertEquals("javascript:cb('{\\u0022ReturnData\\u0022:[{\\u0022Key\\u0022:\\u0022A\\u0022,"
                + "\\u0022Value\\u0022:\\u00221\\u0022}]}')", lastUrl(page));
        bridge(page, "plugin", "tel:10086");
        assertEquals("tel:10086", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void crosswalkPagesLoadThroughThePlatformViewAndReportTheirLoads() throws Exception {
        WebView page = page("WKWebView");
        assertTrue(page instanceof XWalkView);
        assertEquals(8400, page.getId());
        arcMain m = belrolia.m_main;
        int n = belrolia.gLayout.indexOfChild(page);
        m._GDIWebpage(n, "<script>new XMLHttpRequest()</script>".getBytes(GB));
        assertEquals("http://127.0.0.1:8400/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        m._GDIWebpage(n, "https://127.0.0.1/a.htm".getBytes(GB));
        assertEquals("https://127.0.0.1/a.htm", lastUrl(page));
        belrolia.gProgress.show();
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:8400/");
        idle();
        assertFalse(belrolia.gProgress.isShowing());
        bridge(page, "call", task("Clear", "cb", ""));
        assertEquals("javascript:cb('{\\u0022ReturnData\\u0022:[]}')", lastUrl(page));
        bridge(page, "post", "v");
        assertEquals("v", new String(m._GDIWebpage(n), GB));
    }

    @Test
    public void dateAndTimeTasksWriteTheElementAndCallThePage() throws Exception {
        for (String engine : new String[] {"UIWebView", "WKWebView"}) {
            WebView page = page(engine);
            bridge(page, "callAndroidView", task("Date", "onDate", ""));
            DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dp.updateDate(2026, 11, 15);
            dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("javascript:onDate('2026-12-15')", lastUrl(page));
            bridge(page, "callAndroidView", task("Time", "onTime", ""));
            TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
            tp.updateTime(9, 5);
            tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("javascript:onTime('9:05')", lastUrl(page));
            bridge(page, "callAndroidView", "{\"Task\":\"Date\",\"Form\":[{\"Id\":\"f1\"}]}");
            dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dp.updateDate(2026, 11, 15);
            dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(engine, "javascript:document.getElementById('f1').value='2026-12-15';", lastUrl(page));
        }
    }

    @Test
    public void scannerTasksLeaveTheirIntentsAndUploadLeavesTheTransfer() throws Exception {
        for (String engine : new String[] {"UIWebView", "WKWebView"}) {
            WebView page = page(engine);
            bridge(page, "callAndroidView", task("IDCard", "", ""));
            assertEquals("checkauto.camera.com.CameraActivity",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            bridge(page, "callAndroidView", task("IDCode", "", ""));
            assertEquals("com.belrolia.IdcardRunner",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            assertEquals(String.valueOf(page.getId()), belrolia.gIntentParam[1]);
            bridge(page, "callAndroidView", task("Upload", "onUp", kv("Mas", "up.mas") + "," + kv("Parameter", "/sdcard/a.jpg")));
            Intent up = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.belrolia.arcDownload", up.getAction());
            assertEquals("http://127.0.0.1:8400/mas/up.mas", up.getStringExtra("url"));
            assertEquals("/sdcard/a.jpg", up.getStringExtra("path"));
            assertEquals("post", up.getStringExtra("method"));
            assertEquals(page.getId(), up.getIntExtra("WebView", -1));
            assertEquals("onUp", up.getStringExtra("callback"));
        }
    }

    @Test
    public void ajaxPostsToTheServerAndHandsTheReplyToThePage() throws Exception {
        for (String engine : new String[] {"UIWebView", "WKWebView"}) {
            int port = serve("结果'1'");
            WebView page = page(engine);
            belrolia.gPort = port;
            belrolia.gIMEI = "000000000000";
            bridge(page, "callAndroidView", task("Ajax", "onAjax", kv("Mas", "mas/q.mas") + "," + kv("Parameter", "a=1")));
            for (int i = 0; i < 200 && !String.valueOf(lastUrl(page)).startsWith("javascript:onAjax"); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals("/mas/q.mas?IMEI=000000000000 a=1", served);
            assertEquals("javascript:onAjax('结果\\u00271\\u0027')", lastUrl(page));
            stopServer();
            server = null;
        }
    }

    @Test
    public void subWebpageOpensPlacedAndSaveHandsThePostedDataBack() throws Exception {
        for (String engine : new String[] {"UIWebView", "WKWebView"}) {
        WebView page = page(engine);
        bridge(page, "callAndroidView", "{\"Task\":\"SubWebpage\",\"Method\":\"onSub\",\"Direction\":\"left\",\"Data\":["
                + kv("URL", "http://127.0.0.1/sub.htm") + "," + kv("Title", "详情") + "," + kv("Confirm", "确定") + ","
                + kv("Rect", "0,10%,100%,50%") + "," + kv("Space", "8") + "," + kv("Background", "bg_home.png") + "]}");
        arcEmbedView sub = (arcEmbedView) ShadowDialog.getLatestDialog();
        assertTrue(sub.isShowing());
        assertEquals("详情", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("确定", ((TextView) sub.findViewById(R.id.btn_save)).getText().toString());
        assertEquals(View.GONE, sub.findViewById(R.id.btn_close).getVisibility());
        android.view.WindowManager.LayoutParams lp = sub.getWindow().getAttributes();
        int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        assertEquals(h / 10, lp.y);
        assertEquals(h / 2, lp.height);
        assertEquals(R.style.dialogWindowAnim_left, lp.windowAnimations);
        ViewGroup content = (ViewGroup) sub.findViewById(R.id.rl_content);
        assertEquals(8, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).leftMargin);
        WebView inner = (WebView) content.getChildAt(0);
        assertEquals("http://127.0.0.1/sub.htm", lastUrl(inner));
        bridge(inner, "post", "子页数据");
        sub.findViewById(R.id.btn_save).performClick();
        assertFalse(sub.isShowing());
        if (engine.equals("UIWebView")) assertEquals("javascript:onSub('子页数据')", lastUrl(page));
        else assertEquals("javascript:onSub('子页数据');", shadowOf(page).getLastEvaluatedJavascript());
        }
    }

    /** The gallery's answer to a picked image: its path in column 1. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "title", "mime_type"});
            c.addRow(new Object[] {1, "/sdcard/DCIM/a.jpg", "a", "image/jpeg"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraTaskPicksFromTheGalleryOrStartsTheCamera() throws Exception {
        WebView page = page("UIWebView");
        Activity a = (Activity) arcMain.gContext;
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        bridge(page, "callAndroidView", task("Camera", "onPic", ""));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        assertEquals("javascript:onPic('/sdcard/DCIM/a.jpg')", lastUrl(page));

        bridge(page, "callAndroidView", task("Camera", "onPic", ""));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals("com.belrolia.devCamera", camera.getAction());
        assertEquals(page.getId(), camera.getIntExtra("WebView", -1));
        assertEquals("onPic", camera.getStringExtra("callback"));
    }
}
