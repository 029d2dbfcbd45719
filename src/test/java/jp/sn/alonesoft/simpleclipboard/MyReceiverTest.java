/*
 * Exercises MyReceiver through real broadcasts: for each registered action the app must start
 * MyService, schedule an alarm and post the ongoing notification showing the current clipboard
 * text. Two further cases check that turning the notification setting off takes the notification
 * away, and that an install of a different package starts the service yet posts nothing. Shadows
 * of the alarm and notification managers let each test inspect what was scheduled and posted.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.sn.alonesoft.simpleclipboard.service.MyReceiver;
import jp.sn.alonesoft.simpleclipboard.service.MyService;
import jp.sn.alonesoft.simpleclipboard.util.NotificationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyReceiverTest extends AppTest {

    /**
     * Both shadows wrap the app's own system services, so they see whatever the receiver schedules
     * or posts.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void eachRegisteredActionRestoresServiceAlarmAndOngoingNotification() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("test", "latest"));
        // The date-changed action comes from MyReceiver itself, and the last entry names the
        // receiver explicitly through install().
        Intent[] intents = {
                new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent(Intent.ACTION_MY_PACKAGE_REPLACED),
                new Intent(Intent.ACTION_TIMEZONE_CHANGED),
                new Intent(MyReceiver.getDateChangedAction(app)),
                install(app.getPackageName()),
        };
        // Notifications, alarms and started services are cleared at the start of each pass, so the
        // assertions below can only be met by the current intent.
        for (Intent intent : intents) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            alarms.getScheduledAlarms().clear();
            shadowOf(app).clearStartedServices();

            app.sendBroadcast(intent);
            idle();

            // The action is the failure message, so a failing run names the intent that broke.
            assertEquals(intent.getAction(), MyService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertNotNull(intent.getAction(), alarms.getNextScheduledAlarm());
            Notification notification = notifications.getNotification(NotificationUtil.MY_NOTIFICATION_ID);
            assertNotNull(intent.getAction(), notification);
            // The text must equal the clip set above, which shows the notification is built from
            // the clipboard.
            assertEquals("latest", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        }
    }

    @Test
    public void notificationSettingOffRemovesTheNotification() {
        // The notification is posted first, so its absence afterwards shows that the receiver
        // removed it and did not simply skip posting it.
        NotificationUtil.registerNotification(app);
        // commit() writes synchronously, so the setting is in place before the broadcast is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_display_notification_bar), false).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertNull(notifications.getNotification(NotificationUtil.MY_NOTIFICATION_ID));
    }

    @Test
    public void otherPackagesInstallLeavesTheNotificationAlone() {
        app.sendBroadcast(install("com.example.other"));
        idle();

        // The service still starts for another package; only the notification is withheld.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(notifications.getNotification(NotificationUtil.MY_NOTIFICATION_ID));
    }

    /**
     * Robolectric registers a manifest receiver with its actions alone, so a package: URI reaches
     * it only when the intent names the receiver.
     */
    private Intent install(String packageName) {
        return new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.parse("package:" + packageName))
                .setClassName(app, MyReceiver.class.getName());
    }
}
