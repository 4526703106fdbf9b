/*
 * Drives the push service end to end. A local server answers the push request with one stream
 * holding three messages, and RemoteService is created. The test then polls the main looper until
 * notifications appear and checks the request's query, the notifications, the badge count
 * broadcasts and the intent a notification reopens. Finally it waits for the service to open a
 * second request once the served stream has ended.
 */
package com.belrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrolia.common.BadgeUtil;
import com.belrolia.common.RemoteService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends BelroliaBase {

    /**
     * Builds one wxMESSAGE element with a fixed ticker, text, vibrate pattern and sound flag.
     * Title and link are inserted unescaped, so they must hold no double quote.
     */
    static String message(String title, String link) {
        return "<wxMESSAGE tickerText=\"新消息\" contentTitle=\"" + title + "\" contentText=\"请查看\" link=\"" + link
                + "\" vibrate=\"0,100,200,300\" sound=\"true\"/>";
    }

    @Test
    public void pollsTheServerNotifiesCountsTheBadgeAndReconnectsWhenTheStreamEnds() throws Exception {
        String stream = "<MASTUDIO>" + message("您有3条新消息", "link=news.mas?id=1") + message("处理成功，剩余2条", "")
                + message("通知", "link=note.mas") + "</MASTUDIO>";
        int port = serve(200, stream.getBytes("UTF-8"), null);
        // The shipped Push section is rewritten to point at the port just opened instead of 8400.
        ini("[Push]\nServer=127.0.0.1\nPort=8400", "[Push]\nServer=127.0.0.1\nPort=" + port);
        arcData user = new arcData();
        // The space and the ampersand check that the user name is percent-encoded in the query, as
        // %20 and %26.
        user.username = "alice b&c";
        arcTools._saveArcData(arcTools._FullPath("config.dat"), user);
        android.app.Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<RemoteService> push = Robolectric.buildService(RemoteService.class).create();
        // Waits up to 500 rounds of 10 ms, about five seconds, for the background thread to raise
        // both notifications. The idle between sleeps lets work posted to the main looper run.
        for (int i = 0; i < 500 && shadowOf(nm).getAllNotifications().size() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(served.startsWith("/mas/push?user=alice%20b%26c&imei=H32000000000000&appid=belrolia "));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        // There are two notifications but a badge of 3: every message counts toward the badge,
        // while only two of the three end as notifications.
        assertEquals(3, BadgeUtil.m_count);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
        assertEquals(2, sent.get(sent.size() - 2).getIntExtra("badge_count", -1));
        Notification first = shown.get(0);
        // Notification order is not relied on; the first message's notification is found by its
        // title.
        for (Notification n : shown)
            if ("您有3条新消息".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) first = n;
        Intent reopen = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(belrolia.class.getName(), reopen.getComponent().getClassName());
        // The reopen intent carries the link and the ticker text as UTF-8 byte arrays, not as
        // strings.
        assertEquals("link=news.mas?id=1", new String(reopen.getByteArrayExtra("argv"), "UTF-8"));
        assertEquals("新消息", new String(reopen.getByteArrayExtra("args"), "UTF-8"));
        assertArrayEquals(new long[] {0, 100, 200, 300}, first.vibrate);
        assertEquals(Notification.DEFAULT_SOUND, first.defaults);

        // Waits up to 2000 rounds of 10 ms for the second request, which only comes after the
        // served stream closes.
        for (int i = 0; i < 2000 && requests < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("the thread reconnected after the stream ended", 2, requests);
        push.destroy();
    }
}
