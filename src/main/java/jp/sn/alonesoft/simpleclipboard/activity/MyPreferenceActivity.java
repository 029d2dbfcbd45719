/*
 * Shows MyPreferenceFragment full-screen through the framework fragment manager.
 */
package jp.sn.alonesoft.simpleclipboard.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.sn.alonesoft.simpleclipboard.fragment.MyPreferenceFragment;

/**
 * The settings screen: hosts the framework MyPreferenceFragment.
 */
public class MyPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment itself, and replacing it here
        // would throw that restored state away.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MyPreferenceFragment(), MyPreferenceFragment.FRAGMENT_NAME)
                    .commit();
        }
    }
}
