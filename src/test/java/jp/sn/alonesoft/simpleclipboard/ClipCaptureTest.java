/*
 * Runs the clipboard-capture service under Robolectric and checks which copies it stores. The
 * tests copy through the real ClipboardManager and idle the main looper so listeners run. They
 * then poll clip_table and the notification with short sleeps rather than expecting results the
 * moment the copy returns.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.service.MyService;
import jp.sn.alonesoft.simpleclipboard.util.NotificationUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipCaptureTest extends AppTest {

    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Test
    public void serviceButtonStartsCaptureThatStoresNewTextsAndShowsTheLatest() throws Exception {
        MainActivity activity = launch().get();
        // Launching starts the service too, so the record is cleared to be sure the next intent
        // comes from the button.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.start_service).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the test creates it from the
        // captured intent and delivers one start command.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);

        // An empty copy comes first; the later two-row check shows it was not stored.
        copy("");
        copy("first");
        await(1);
        // Only "first" is stored at this point, so row 0 is that clip.
        long firstUse = SQLUtil.getClipTextList(db(), app).get(0).getUseDate();
        copy("second");
        await(2);
        // The app's clock is Robolectric's, which moves only when told to.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        copy("first");
        // The repeat's use date is refreshed first, then the notification.
        for (int i = 0; i < 500 && (useDate("first") == firstUse || !"first".equals(notificationText())); i++) {
            Thread.sleep(10);
        }
        assertEquals("first", notificationText());

        // The repeat only refreshed its use date: still two rows.
        assertEquals(2, texts().size());
        assertTrue(texts().containsAll(java.util.Arrays.asList("first", "second")));
        assertNotEquals(firstUse, useDate("first"));

        Notification notification = notification();
        // The notification must be ongoing, and tapping it must open MainActivity.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void destroyedServiceNoLongerStoresCopies() throws Exception {
        // The service is created, started and destroyed before the copy, so a stored row would
        // mean its listener outlived destroy.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1).destroy();
        copy("after the service ended");
        // There is nothing to poll for, so a fixed wait gives a late store time to show up.
        Thread.sleep(300);
        assertEquals(0, texts().size());
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("test", text));
        // Idling runs the main-looper callbacks, which is where clipboard listeners are called.
        idle();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.MY_NOTIFICATION_ID);
    }

    private String notificationText() {
        Notification notification = notification();
        // Returns null before any notification is posted, which keeps the polling loop going.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void await(int rows) throws InterruptedException {
        // Returns quietly after about five seconds; the caller's assertions then report the
        // shortfall.
        for (int i = 0; i < 500 && texts().size() < rows; i++) {
            Thread.sleep(10);
        }
    }

    private long useDate(String text) {
        for (MyClipData data : SQLUtil.getClipTextList(db(), app)) {
            if (data.getClipText().equals(text)) {
                return data.getUseDate();
            }
        }
        // Returns -1 when the text is not stored.
        return -1;
    }

    private List<String> texts() {
        return texts(SQLUtil.getClipTextList(db(), app));
    }
}
