/*
 * Drives the main screen's clip lists the way a user would: tapping, favouriting, the row menu's
 * share and delete, long-press selection, search and the sort dialog. Clips are seeded with chosen
 * save dates so each tab's newest-first order is known. Results are checked both on screen through
 * rows and in clip_table through SQLUtil. Dialogs and popups are reached through Robolectric's
 * record of the latest one shown.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.adapter.ClipListAdapter;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClipListTest extends AppTest {

    @Test
    public void tappingARowCopiesItAndRefreshesItsUseDate() {
        clip("copy me", 1700000000000L, 0);
        MainActivity activity = launch().get();

        row(activity, 0, 0).performClick();

        assertEquals("copy me", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // The refreshed use date must be later than the seeded one.
        assertTrue(SQLUtil.getClipTextList(db(), app).get(0).getUseDate() > 1700000000000L);
        // Without the copy-and-close setting, the screen stays open after a copy.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyAndCloseSettingClosesTheApp() {
        // The setting is written before launch so the activity reads it while starting.
        setting(R.string.preference_key_copy_and_close, true);
        clip("copy me", 1000, 0);
        MainActivity activity = launch().get();

        row(activity, 0, 0).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartMovesAClipIntoFavoritesAndBackOut() {
        clip("plain", 1000, 0);
        MainActivity activity = launch().get();

        row(activity, 0, 0).findViewById(R.id.button_favorite).performClick();
        // Idling lets the Favorites tab redraw before it is read.
        idle();
        assertEquals(Arrays.asList("plain"), rows(activity, 1));
        assertEquals(1, SQLUtil.getClipTextListFavorite(db()).size());

        // The heart is pressed again, this time from the Favorites tab, which must empty that tab
        // and leave the clip in All.
        row(activity, 1, 0).findViewById(R.id.button_favorite).performClick();
        idle();
        assertEquals(Collections.emptyList(), rows(activity, 1));
        assertEquals(0, SQLUtil.getClipTextListFavorite(db()).size());
        assertEquals(Arrays.asList("plain"), rows(activity, 0));
    }

    @Test
    public void rowMenuDeletesAfterConfirmationFromBothListsAndShares() {
        clip("keep", 1000, 0);
        // The later save date puts "starred" in row 0, so the row menu acts on it.
        clip("starred", 2000, 1);
        MainActivity activity = launch().get();

        PopupMenu menu = rowMenu(activity, 0);
        select(menu, R.id.menu_share);
        // Share starts an ACTION_SEND that carries the clip text.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("starred", share.getStringExtra(Intent.EXTRA_TEXT));

        select(rowMenu(activity, 0), R.id.menu_delete);
        // Until the dialog is confirmed, both rows remain.
        assertEquals(Arrays.asList("starred", "keep"), rows(activity, 0));
        confirm();

        assertEquals(Arrays.asList("keep"), rows(activity, 0));
        // Deleting a favourite also clears it from the Favorites tab.
        assertEquals(Collections.emptyList(), rows(activity, 1));
        assertEquals(1, SQLUtil.getClipTextList(db(), app).size());
    }

    @Test
    public void rowMenuDeletesAtOnceWithoutConfirmationSetting() {
        setting(R.string.preference_key_delete_conf, false);
        clip("gone", 1000, 0);
        MainActivity activity = launch().get();

        select(rowMenu(activity, 0), R.id.menu_delete);
        // With confirmation off, the row menu deletes directly and no dialog is answered.
        idle();

        assertEquals(Collections.emptyList(), rows(activity, 0));
        assertEquals(0, SQLUtil.getClipTextList(db(), app).size());
    }

    @Test
    public void longPressSelectsRowsButNotFavouritesAndDeletesThem() {
        clip("one", 1000, 0);
        clip("two", 2000, 0);
        clip("starred", 3000, 1);
        MainActivity activity = launch().get();

        // Newest first, the rows are starred, two, one. The long press selects "one", giving 1/3;
        // tapping "starred" adds nothing, and tapping "two" makes 2/3.
        row(activity, 0, 2).performLongClick();
        idle();
        assertEquals("1/3", actionModeTitle(activity));
        // The tabs are disabled while rows are selected.
        assertFalse(tabEnabled(activity));

        row(activity, 0, 0).performClick();
        row(activity, 0, 1).performClick();
        idle();
        assertEquals("2/3", actionModeTitle(activity));

        ArrayList<View> delete = new ArrayList<>();
        // The delete action is found by its visible text in the action bar.
        activity.getWindow().getDecorView().findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        confirm();

        assertEquals(Arrays.asList("starred"), rows(activity, 0));
        assertEquals(1, SQLUtil.getClipTextList(db(), app).size());
        // Ending the selection re-enables the tabs.
        assertTrue(tabEnabled(activity));
    }

    @Test
    public void searchFiltersTheTabIgnoringCaseAndTabChangeClearsIt() throws Exception {
        clip("Apple pie", 1000, 0);
        clip("banana", 2000, 0);
        // The save dates give the order PINEAPPLE, banana, Apple pie, and "aPPle" matches the
        // first and last regardless of case.
        clip("PINEAPPLE", 3000, 0);
        MainActivity activity = launch().get();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setQuery("aPPle", false);
        // Filter results are awaited by polling rather than read right after setQuery.
        awaitRows(activity, 2);
        assertEquals(Arrays.asList("PINEAPPLE", "Apple pie"), rows(activity, 0));

        searchView.setQuery("", false);
        awaitRows(activity, 3);

        searchView.setQuery("banana", false);
        awaitRows(activity, 1);
        // A list handed to clearFilter becomes the filter's full list; before any filter it is not needed.
        new ClipListAdapter(app, new ArrayList<MyClipData>(), null).clearFilter(new ArrayList<MyClipData>());
        ((ClipListAdapter) recycler(activity, 0).getAdapter()).clearFilter(SQLUtil.getClipTextList(db(), app));
        // Once the adapter holds the full list, an empty query shows all three rows again and a
        // new query filters again.
        searchView.setQuery("", false);
        awaitRows(activity, 3);
        searchView.setQuery("banana", false);
        awaitRows(activity, 1);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the Favorites tab must bring back all three rows in All and collapse the
        // search field.
        awaitRows(activity, 3);
        assertFalse(item.isActionViewExpanded());
    }

    @Test
    public void sortDialogOffersTheOtherOrderAndReloadsInIt() {
        clip("saved first, used last", 1000, 0);
        clip("saved last", 2000, 0);
        // The first clip's use_date is raised to 3000. By save date "saved last" therefore leads,
        // and by use date the other clip does.
        db().execSQL("update clip_table set use_date = ? where clip_text = ?",
                new Object[]{3000, "saved first, used last"});
        MainActivity activity = launch().get();
        assertEquals(Arrays.asList("saved last", "saved first, used last"), rows(activity, 0));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_sort));
        idle();
        ListView menu = find(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), ListView.class);
        // The row for the order in use is disabled; the sort constant doubles as its row position.
        assertFalse(menu.getAdapter().isEnabled(SPUtil.SORT_SAVE_TIME_DESC));
        // Choosing row 1 must switch the stored kind to SORT_USE_TIME_DESC and reload the list in
        // that order.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        idle();

        assertEquals(SPUtil.SORT_USE_TIME_DESC, SPUtil.getSortKind(app));
        assertEquals(Arrays.asList("saved first, used last", "saved last"), rows(activity, 0));
    }

    private void setting(int key, boolean value) {
        // commit writes synchronously, so the value is in place before the next launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    private PopupMenu rowMenu(MainActivity activity, int position) {
        // Row menus are opened from tab 0 only, and the popup is taken from Robolectric's record
        // of the last one shown.
        row(activity, 0, position).findViewById(R.id.button_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void select(PopupMenu menu, int id) {
        // Calls the popup's listener directly with the item, then idles so the chosen action runs.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    private static void confirm() {
        // Answers the most recently shown dialog, which must be an AlertDialog, with its positive
        // button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String actionModeTitle(MainActivity activity) {
        // The action mode's title lives in the ActionBarContextView inside the decor view.
        return find(activity.getWindow().getDecorView(), android.support.v7.widget.ActionBarContextView.class)
                .getTitle().toString();
    }

    private static boolean tabEnabled(MainActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Child 0 of the TabLayout holds the tab views, and child 1 of that is the Favorites tab.
        return ((LinearLayout) tabs.getChildAt(0)).getChildAt(1).isEnabled();
    }

    private static void awaitRows(MainActivity activity, int count) throws InterruptedException {
        // Idles after each 10 ms sleep, for about five seconds at most; the assertion then reports
        // the real count.
        for (int i = 0; i < 500 && rows(activity, 0).size() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, rows(activity, 0).size());
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
