/*
 * Builds the editor from the launching intent and hands it to a single EditFragment: a stored clip
 * when the intent carries one, otherwise the text of a share, otherwise nothing. The menu's save
 * item asks that fragment to store the text, then closes the screen with RESULT_OK for the caller.
 */
package jp.sn.alonesoft.simpleclipboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.constant.MyConst;
import jp.sn.alonesoft.simpleclipboard.fragment.EditFragment;

/**
 * Hosts EditFragment: a clip from the list, text shared by another app, or an empty new text.
 */
public class EditActivity extends AppCompatActivity {

    private EditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager restores the fragment by its tag, with its old
        // arguments, so a new one is built only on first creation. Adding again would place a
        // second editor in the same container.
        editFragment = (EditFragment) getSupportFragmentManager().findFragmentByTag(EditFragment.FRAGMENT_NAME);
        if (editFragment == null) {
            // EditFragment finishes the activity without arguments, so a new text gets an empty
            // Bundle.
            Intent intent = getIntent();
            Bundle args = new Bundle();
            // A clip extra wins over a share, so an intent carrying both opens the stored clip.
            if (intent.hasExtra(MyConst.BUNDLE_KEY_CLIP_DATA)) {
                args.putSerializable(MyConst.BUNDLE_KEY_CLIP_DATA, intent.getSerializableExtra(MyConst.BUNDLE_KEY_CLIP_DATA));
            } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
                args.putString(MyConst.BUNDLE_KEY_OTHER_APP_DATA, intent.getStringExtra(Intent.EXTRA_TEXT));
            }
            editFragment = new EditFragment();
            editFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, editFragment, EditFragment.FRAGMENT_NAME).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_save) {
            editFragment.saveClipText();
            // RESULT_OK is set only on this path; leaving by back keeps the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
