/*
 * Boots the app once under Robolectric with the device state it expects, then reports what the
 * first screen shows. phone must run before the activity is built: it mounts external storage,
 * sets a connected Wi-Fi network, grants the manifest's permissions and copies resource.ini into
 * the belrolia directory on the card. start then waits for setup, login or main to stand. It
 * prints every visible, non-empty text of the window and of any showing dialog, and saves a PNG of
 * the window.
 */
package com.belrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: Robolectric hosts belrolia as a phone with an SD card and a network would. Run with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The host's part: SD card, network, permissions and the shipped resource.ini. */
    static void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and the Wi-Fi slot get the same connected info, so either kind
        // of lookup finds a network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Grants exactly the permissions the manifest requests, read back through the package
        // manager.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        File dir = new File(Environment.getExternalStorageDirectory(), "belrolia");
        dir.mkdirs();
        // REPLACE_EXISTING lets the copy run again over a file left behind by an earlier run.
        Files.copy(new File("src/main/assets/resource.ini").toPath(), new File(dir, "resource.ini").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper until the first screen (setup, login or the main view) stands. */
    static void untilFirstScreen() throws InterruptedException {
        // Gives up after 400 rounds of 25 ms, about ten seconds. The extra idle afterwards runs
        // whatever the last round posted.
        for (int i = 0; i < 400 && belrolia.m_setup == null && belrolia.m_login == null && belrolia.m_main == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void texts(View v, StringBuilder out) {
        // Skips hidden views and empty texts; each text goes on its own line, indented by two
        // spaces.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        // Walks children depth first, so texts come out in view tree order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void start() throws Exception {
        phone();
        Activity activity = Robolectric.buildActivity(belrolia.class).setup().get();
        untilFirstScreen();
        StringBuilder out = new StringBuilder("Screen:\n");
        texts(activity.getWindow().getDecorView(), out);
        // Only dialogs still showing are listed, because dismissed ones remain in the shadow's
        // list.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) {
                out.append("Dialog:\n");
                texts(d.getWindow().getDecorView(), out);
            }
        System.out.print(out);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode is what lets draw
        // produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The picture is written under target, relative to the directory the tests run from.
        File png = new File("target/belrolia-start.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }
}
