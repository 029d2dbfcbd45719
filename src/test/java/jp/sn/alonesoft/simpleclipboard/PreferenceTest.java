/*
 * Drives the settings screen as a user would. It opens MyPreferenceActivity from the main screen's
 * menu, then taps rows by their preference key and checks each effect. The effects are a flipped
 * SPUtil setting, a view intent for a store or web link, the license dialog, or the remove-all
 * dialog that keeps favourites. openSettings() must run before click() or view(), since both rely
 * on the activity and fragment it stores.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.activity.MyPreferenceActivity;
import jp.sn.alonesoft.simpleclipboard.fragment.MyPreferenceFragment;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreferenceTest extends AppTest {

    private MyPreferenceActivity settings;
    private MyPreferenceFragment fragment;

    private void openSettings() {
        MainActivity main = launch().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        settings = Robolectric.buildActivity(MyPreferenceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The fragment is found by its tag, so the row lookups in click() go through the same list
        // the screen shows.
        fragment = (MyPreferenceFragment) settings.getFragmentManager().findFragmentByTag(MyPreferenceFragment.FRAGMENT_NAME);
    }

    @Test
    public void everyRowDoesItsJob() throws Exception {
        openSettings();

        // From API 26 the service keeps its own notification, so that row is gone.
        assertNull(fragment.findPreference(app.getString(R.string.preference_key_display_notification_bar)));
        assertEquals("1.0.1", fragment.findPreference(app.getString(R.string.common_preference_key_app_version)).getSummary());

        // Copy-and-close starts off and delete confirmation starts on; each tap flips the stored
        // value.
        assertFalse(SPUtil.isCopyAndClose(app));
        click(R.string.preference_key_copy_and_close);
        assertTrue(SPUtil.isCopyAndClose(app));
        assertTrue(SPUtil.isDeleteConf(app));
        click(R.string.preference_key_delete_conf);
        assertFalse(SPUtil.isDeleteConf(app));

        // Each link row must start an ACTION_VIEW intent. view() takes these intents one at a
        // time, so its calls follow the taps in order.
        click(R.string.common_preference_key_rate);
        assertEquals("market://details?id=" + app.getPackageName(), view());
        click(R.string.common_preference_key_recommended_apps);
        assertTrue(view().startsWith("market://search?q=pub:"));
        click(R.string.common_preference_key_privacy_policy);
        assertTrue(view().startsWith("https://"));

        click(R.string.common_preference_key_license);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) dialog.findViewById(R.id.license_web);
        assertEquals("file:///android_asset/license.html", shadowOf(page).getLastLoadedUrl());
        // Besides the URL, the asset itself must exist and hold some bytes.
        try (InputStream html = app.getAssets().open("license.html")) {
            assertTrue(html.available() > 0);
        }
    }

    @Test
    public void removeAllAsksThenKeepsOnlyFavourites() {
        clip("plain", 1000, 0);
        clip("starred", 2000, 1);
        openSettings();

        click(R.string.common_preference_key_remove_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both clips are still stored while the dialog waits, so opening it alone deletes nothing.
        assertEquals(2, SQLUtil.getClipTextList(db(), app).size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After confirming, only the starred clip is left.
        assertEquals(1, SQLUtil.getClipTextList(db(), app).size());
        assertEquals("starred", SQLUtil.getClipTextListFavorite(db()).get(0).getClipText());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row as the screen's list shows it. */
    private void click(int key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // Walks the adapter instead of using findPreference, so the row found is one the list
        // actually displays. Items that are not a Preference, or that have another key, are passed
        // over.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && app.getString(key).equals(((Preference) row).getKey())) {
                // The row view comes from the adapter and is passed with its position and id, as a
                // real tap would send them.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                idle();
                return;
            }
        }
        // A missing row fails the test instead of letting it pass silently.
        throw new AssertionError("no row " + app.getString(key));
    }

    private String view() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity that the settings screen started.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
