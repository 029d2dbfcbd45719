package jp.sn.alonesoft.simpleclipboard;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.fragment.ListAllFragment;
import jp.sn.alonesoft.simpleclipboard.fragment.ListFavoriteFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app started from its launcher intent, clips stored beforehand,
 * and the rows a tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() {
        // DBInstance keeps its handle in a static field, which outlives each test's app.
        DBInstance.INSTANCE.release();
    }

    protected ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected SQLiteDatabase db() {
        return DBInstance.INSTANCE.getDb(app);
    }

    /** Stores a clip with the given use date and favourite flag; returns its id. */
    protected long clip(String text, long useDate, int favorite) {
        ContentValues values = new ContentValues();
        values.put("clip_text", text);
        values.put("save_date", useDate);
        values.put("use_date", useDate);
        values.put("fav_flg", favorite);
        return db().insert("clip_table", null, values);
    }

    /** The texts of the clips, in the order given. */
    protected static List<String> texts(List<MyClipData> clips) {
        List<String> texts = new ArrayList<>();
        for (MyClipData data : clips) {
            texts.add(data.getClipText());
        }
        return texts;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the rows that a tab's list shows. */
    protected static List<String> rows(MainActivity activity, int tab) {
        RecyclerView list = recycler(activity, tab);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text_clip)).getText().toString());
        }
        return texts;
    }

    /** The list of tab 0 (All) or tab 1 (Favorites). */
    protected static RecyclerView recycler(MainActivity activity, int tab) {
        Class<?> type = tab == 0 ? ListAllFragment.class : ListFavoriteFragment.class;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (RecyclerView) fragment.getView().findViewById(R.id.clip_list);
            }
        }
        throw new AssertionError("tab " + tab + " shows no list");
    }

    protected static View row(MainActivity activity, int tab, int position) {
        return recycler(activity, tab).getChildAt(position);
    }
}
