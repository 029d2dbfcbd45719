/*
 * Opens EditActivity the three ways it is reached: a row's edit button, the add button and a text
 * share. Each test checks what the editor shows and what saving stores. The editor is built from
 * the very intent MainActivity started, and the main screen is then cycled through stop and
 * restart so that it reads clip_table again.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import jp.sn.alonesoft.simpleclipboard.activity.EditActivity;
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditActivityTest extends AppTest {

    @Test
    public void editButtonOpensTheClipAndSavingUpdatesItsRow() {
        clip("hello", 1700000000000L, 0);
        ActivityController<MainActivity> main = launch();
        row(main.get(), 0, 0).findViewById(R.id.button_edit).performClick();

        // The intent MainActivity sent is replayed to build the editor as Android would.
        EditActivity editor = open(shadowOf(main.get()).getNextStartedActivity());
        EditText text = (EditText) editor.findViewById(R.id.edit_clip);
        assertEquals("hello", text.getText().toString());
        // The count shown is characters: "hello" gives 5 and "edited!" gives 7.
        assertEquals("5", ((TextView) editor.findViewById(R.id.text_word_count)).getText().toString());
        // Only the prefix is checked, because the day shown depends on the time zone.
        assertTrue(((TextView) editor.findViewById(R.id.text_clip_date)).getText().toString().startsWith("2023/11/1"));
        text.setText("edited!");
        assertEquals("7", ((TextView) editor.findViewById(R.id.text_word_count)).getText().toString());
        save(editor);

        // Returning to the main screen makes it reload the edited clip.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("edited!"), rows(main.get(), 0));
    }

    @Test
    public void addButtonOpensAnEmptyEditorAndSavingAddsAClip() {
        clip("old", 1000, 0);
        ActivityController<MainActivity> main = launch();
        main.get().findViewById(R.id.button_add).performClick();

        EditActivity editor = open(shadowOf(main.get()).getNextStartedActivity());
        EditText text = (EditText) editor.findViewById(R.id.edit_clip);
        assertEquals("", text.getText().toString());
        text.setText("new text");
        save(editor);

        main.pause().stop().restart().start().resume();
        idle();
        // The added clip is the newest, so it comes first.
        assertEquals(Arrays.asList("new text", "old"), rows(main.get(), 0));
    }

    @Test
    public void textSharedFromAnotherAppOpensInTheEditorAndIsStored() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text");
        // Asks the package manager which activity takes a plain-text share; a null handler fails
        // the test.
        ResolveInfo handler = app.getPackageManager().resolveActivity(send, 0);
        send.setClassName(app, handler.activityInfo.name);

        EditActivity editor = open(send);
        assertEquals("shared text", ((EditText) editor.findViewById(R.id.edit_clip)).getText().toString());
        save(editor);

        // A fresh launch lists the shared text.
        assertEquals(Arrays.asList("shared text"), rows(launch().get(), 0));
    }

    private EditActivity open(Intent intent) {
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private static void save(EditActivity editor) {
        // Saving must be handled, finish the editor and set RESULT_OK.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.menu_save));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
