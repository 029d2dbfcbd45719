/*
 * Seeds clip_table from a system property, then starts whatever activity the manifest names as
 * launcher and drives it through create, start and resume. It reads the tabs and visible rows back
 * from the view tree, prints them, and draws the window's decor view into a bitmap for the PNG.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

/**
 * The start: launches the app as Android does, through the manifest's launcher intent, under
 * Robolectric, prints the main screen and saves it as target/main-screen.png. Texts given with
 * -Dclips="a|b" are stored first, as if they had been copied earlier.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The pipe is escaped because split takes a regex, and with no property set the split
        // yields one empty string.
        for (String clip : System.getProperty("clips", "").split("\\|")) {
            // Empty pieces, as from an absent property or "a||b", are skipped rather than stored.
            if (!clip.isEmpty()) {
                SQLUtil.saveClipText(DBInstance.INSTANCE.getDb(context), clip);
            }
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the run follows the manifest
        // rather than naming an activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println((tabs.getSelectedTabPosition() == i ? "[tab] " : " tab  ") + tabs.getTabAt(i).getText());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.clip_list);
        // Counts only the rows the RecyclerView has laid out, not every stored clip.
        System.out.println(list.getChildCount() + " rows shown");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.text_clip)).getText()
                    + "  (" + ((TextView) row.findViewById(R.id.text_clip_date)).getText() + ")");
        }

        View screen = activity.getWindow().getDecorView();
        // The canvas draws real pixels under the native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory is missing; try-with-resources closes the
        // file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/main-screen.png");
    }
}
