package com.belrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone of the start, a fresh app state for each test, a server on this machine, and the lines
 * that the engine's stand-in printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BelroliaBase {
    static final Charset GB = Charset.forName("GB2312");
    protected HttpServer server;
    protected String served = "";
    protected volatile int requests;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void phone() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true, "UTF-8"));
        arcMain.gCanvas = null;
        arcMain.gPaint = null;
        belrolia.m_setup = null;
        belrolia.m_login = null;
        belrolia.m_main = null;
        belrolia.gStatus = 0;
        belrolia.gServer = belrolia.gUser = belrolia.gPwd = belrolia.gLogpam = null;
        belrolia.gLink = belrolia.gParam = belrolia.gWebEngine = null;
        belrolia.gPort = 8400;
        belrolia.gIntent = null;
        belrolia.gIntentParam = null;
        belrolia.gScreenw = belrolia.gScreenh = belrolia.gStatusbarh = 0;
        Start.phone();
        ini("Temp=/sdcard/belrolia/tmp", "Temp=" + workFile("tmp"));
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        if (server != null) server.stop(0);
    }

    /** What the engine was handed so far. */
    String engine() throws Exception {
        return printed.toString("UTF-8");
    }

    /** Whether the engine got the call with these arguments after its handle. */
    boolean handed(String call, String args) throws Exception {
        return java.util.regex.Pattern.compile("(?m)" + call + " \\d+ ?" + java.util.regex.Pattern.quote(args) + "$")
                .matcher(engine()).find();
    }

    static File workFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "belrolia/" + name);
    }

    /** Replaces text in the laid resource.ini. */
    static void ini(String from, String to) throws Exception {
        File f = workFile("resource.ini");
        String s = new String(Files.readAllBytes(f.toPath()), GB);
        Files.write(f.toPath(), s.replace(from, to).getBytes(GB));
    }

    /** A server on this machine that answers every path with the given text and keeps what it was sent. */
    protected int serve(String reply) throws Exception {
        return serve(200, reply.getBytes("UTF-8"), null);
    }

    protected int serve(final int code, final byte[] body, final String disposition) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            served = ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            requests++;
            if (disposition != null) ex.getResponseHeaders().add("Content-Disposition", disposition);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        });
        server.start();
        return server.getAddress().getPort();
    }

    /** Runs the main looper until the activity finishes, as its transfer thread makes it. */
    static void untilFinished(android.app.Activity a) throws InterruptedException {
        for (int i = 0; i < 400 && !a.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    static ActivityController<belrolia> launch(android.content.Intent intent) throws Exception {
        ActivityController<belrolia> c = intent == null ? Robolectric.buildActivity(belrolia.class)
                : Robolectric.buildActivity(belrolia.class, intent);
        c.setup();
        Start.untilFirstScreen();
        return c;
    }

    /**
     * Past the licence check: what OnConnect sets after it (the main view in gLayout, the web
     * engine, the status and its timer), as a licence that the engine accepted would leave it.
     */
    static belrolia behindLicence(String webEngine) throws Exception {
        belrolia a = launch(null).get();
        belrolia.gServer = "127.0.0.1";
        belrolia.gUser = "alice";
        belrolia.gPwd = "pw";
        a.OnConnect();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        belrolia.gWebEngine = webEngine;
        belrolia.gStatus = 1;
        belrolia.gTimecnt = 0;
        belrolia.gTimer = new java.util.Timer(true);
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a shown dialog holds, a view tree's text views in order. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        StringBuilder out = new StringBuilder();
        Start.texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        Start.texts(v, out);
        return out.toString();
    }

    static <T extends View> T find(ViewGroup g, Class<T> type, int index) {
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++)
            if (type.isInstance(g.getChildAt(i)) && n++ == index) return type.cast(g.getChildAt(i));
        return null;
    }

    static void click(Dialog d, int id) {
        ((TextView) d.findViewById(id)).performClick();
        idle();
    }
}
