/*
 * Checks the main screen at start. It covers the tabs and list contents, the service start and
 * midnight alarm on first launch, the trimming of old clips, the rate prompt's thresholds, and the
 * lists after recreation. Clips are seeded into clip_table through AppTest.clip before launch,
 * since the activity reads the table while starting.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

import hotchemi.android.rate.AppRate;
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.service.MyService;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithTabsAndStoredClips() {
        StringBuilder longText = new StringBuilder();
        // Builds 250 digits, 0 to 9 repeated, longer than the 200 characters a row shows.
        for (int i = 0; i < 250; i++) {
            longText.append(i % 10);
        }
        clip("first", 1000, 0);
        clip(longText.toString(), 2000, 0);

        MainActivity activity = launch().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Favorites", tabs.getTabAt(1).getText());
        // Newest save date first, the long text cut at 200 characters.
        assertEquals(Arrays.asList(longText.substring(0, 200), "first"), rows(activity, 0));
        TextView date = (TextView) row(activity, 0, 1).findViewById(R.id.text_clip_date);
        // A save date of 1000 ms is shown as a year/month/day date.
        assertEquals("1970/01/01", date.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_add).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_service).getVisibility());
        assertNotNull(activity.findViewById(R.id.ad_View));
    }

    @Test
    public void firstLaunchStartsServiceAndArmsMidnightAlarmOnce() {
        launch();

        // The first launch must start MyService.
        assertEquals(MyService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The start of the next day in the default time zone, where the alarm must be set.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // Alarms are cleared so the second launch is judged on its own; it must start no service
        // and set no alarm.
        alarms.getScheduledAlarms().clear();
        launch();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void launchTrimsNonFavouritesBeyond200OldestUseFirst() {
        for (int i = 1; i <= 203; i++) {
            // Real use dates: use_date is a text column, so they sort as text of 13 digits.
            clip("clip " + i, 1700000000000L + i, 0);
        }
        // The favourite has the oldest use date of all, yet it must survive trimming.
        clip("old favourite", 1600000000000L, 1);

        launch();

        // 200 non-favourites plus the favourite make 201.
        assertEquals(201, SQLUtil.getClipTextList(db(), app).size());
        assertEquals(1, SQLUtil.getClipTextListFavorite(db()).size());
        // Clips 1 to 3, the three lowest use dates, are the ones removed.
        for (int i = 1; i <= 3; i++) {
            assertFalse(texts(SQLUtil.getClipTextList(db(), app)).contains("clip " + i));
        }
        assertTrue(texts(SQLUtil.getClipTextList(db(), app)).contains("clip 4"));
    }

    @Test
    public void ratePromptWaitsFor14DaysAnd14Launches() {
        // Clears AppRate's static instance so state from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // Records an install 15 days ago with 12 launches.
        app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000)
                .putInt("android_rate_launch_times", 12).commit();

        launch();
        // This launch makes 13, so there is no prompt yet.
        assertNull(ShadowDialog.getLatestDialog());

        // The launch after that reaches 14 and shows the prompt.
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void recreatedActivityKeepsWorkingLists() {
        clip("kept", 1000, 0);
        clip("starred", 2000, 1);
        // recreate rebuilds the activity as a configuration change would.
        MainActivity activity = launch().recreate().get();
        idle();

        assertEquals(Arrays.asList("starred", "kept"), rows(activity, 0));
        assertEquals(Arrays.asList("starred"), rows(activity, 1));
        // A tap on the recreated list still copies, so its listeners were attached again.
        row(activity, 0, 1).performClick();
        assertEquals("kept", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
