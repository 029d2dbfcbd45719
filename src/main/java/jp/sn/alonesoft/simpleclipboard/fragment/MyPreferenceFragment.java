/*
 * Builds the settings screen from the preference XML and connects each entry to an action. The
 * notification-bar checkbox starts the clipboard service and arms the midnight alarm through
 * MyReceiver. The remove-all entry asks for confirmation before SQLUtil deletes every saved text.
 * The rate, other-apps, license and privacy entries open the store, a WebView dialog or a browser.
 * All of this wiring happens in onCreate after addPreferencesFromResource, because findPreference
 * can only find keys once the XML has been loaded, and onCreateView only recolours the list view
 * that the superclass creates.
 */
package jp.sn.alonesoft.simpleclipboard.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Locale;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.service.MyReceiver;
import jp.sn.alonesoft.simpleclipboard.service.MyService;
import jp.sn.alonesoft.simpleclipboard.util.MyUtil;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

// TODO: delete Log
public class MyPreferenceFragment extends PreferenceFragment {
    // フラグメントクラス名
    public static final String FRAGMENT_NAME = MyPreferenceFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 設定画面を開く
        addPreferencesFromResource(R.xml.preference);

        // -----------------------
        // 通知バーに表示
        CheckBoxPreference checkPreference = (CheckBoxPreference) findPreference(getString(R.string.preference_key_display_notification_bar));
        // isChecked already holds the new state here, because the checkbox toggles and saves
        // itself before this listener runs. The service is started in both the checked and
        // unchecked case, so MyService reads the preference again and registers or removes the
        // notification itself.
        checkPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // チェックがついた場合
                boolean isCheck = ((CheckBoxPreference) preference).isChecked();
                if (isCheck) {
                    Log.d("aaa", "チェックした");
                } else {
                    Log.d("aaa", "チェックを外した");
                }

                // サービスの開始
                Intent intent = new Intent(getActivity(), MyService.class);
                // From Android 8 a service started this way must be launched with
                // startForegroundService, and MyService answers this by calling startForeground in
                // onCreate and onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
                // Re-arms the next-midnight alarm. registerDateChangeReceiver cancels any pending
                // one first, so repeated clicks still leave a single alarm.
                MyReceiver.registerDateChangeReceiver(getActivity().getApplicationContext());

                return true;
            }
        });
        // On Android 8 and later the checkbox is taken out of the general category, since on those
        // versions MyService always shows its foreground notification whatever the preference
        // says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("category_key_general");
            preferenceCategory.removePreference(checkPreference);
        }

        // -----------------------
        // すべて削除
        Preference buttonRemoveAll = findPreference(getString(R.string.common_preference_key_remove_all));
        buttonRemoveAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is deleted on this click; deletion waits for the OK button of the
                // confirmation dialog.
                showRemoveConfDialog();
                return true;
            }
        });

        // -----------------------
        // レビューを書く
        Preference buttonGooglePlay = findPreference(getString(R.string.common_preference_key_rate));
        buttonGooglePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showGooglePlay();
                return true;
            }
        });

        // -----------------------
        // その他のアプリ
        Preference buttonRecommended = findPreference(getString(R.string.common_preference_key_recommended_apps));
        buttonRecommended.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showRecommended();
                return true;
            }
        });

        // -----------------------
        // ライセンス
        Preference buttonLicense = findPreference(getString(R.string.common_preference_key_license));
        buttonLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLicense();
                return true;
            }
        });

        // -----------------------
        // プライバシーポリシー
        Preference buttonPrivacyPolicy = findPreference(getString(R.string.common_preference_key_privacy_policy));
        buttonPrivacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only the language code is compared, so any Japanese locale such as ja_JP gets
                // the Japanese policy page and every other language gets the default page.
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage(); //言語

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                if ("ja".equals(language)) {
                    intent.setData(Uri.parse("https://developer.example/appdev/privacypolicy-ja"));
                } else {
                    intent.setData(Uri.parse("https://developer.example/appdev/privacypolicy"));
                }
                startActivity(intent);
                return true;
            }
        });

        // -----------------------
        // アプリバージョン表示
        Preference buttonAppVersion = findPreference(getString(R.string.common_preference_key_app_version));
        PackageManager pm = getActivity().getPackageManager();
        // Starts empty so the summary stays blank when the package lookup fails.
        String versionName = "";
        try {
            // Flag 0 asks only for the basic PackageInfo, which already includes the manifest
            // versionName.
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        buttonAppVersion.setSummary(versionName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the preference list view, and only its background colour is
        // changed here, using the app_background colour resource through MyUtil.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // 背景色をセット
        view.setBackgroundColor(MyUtil.getColorFromResources(getActivity(), R.color.app_background));
        return view;
    }

    /**
     * Google Playを起動する
     */
    private void showGooglePlay() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // A market URI with this app's own package id opens its store details page. The package
        // name is read from the host activity at click time.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * ライセンスダイアログを表示する
     */
    private void showLicense() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the dialog, not an existing view hierarchy, holds
        // the layout. The WebView inside it then loads license.html from the bundled assets.
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_license, null);
        alert.setView(ll);

        // WebViewにhtmlを読み込む
        WebView webView = ll.findViewById(R.id.license_web);
        webView.loadUrl("file:///android_asset/license.html");

        // A null listener means the close button only dismisses the dialog.
        alert.setPositiveButton(getString(R.string.dialog_button_close), null);
        alert.show();
    }

    /**
     * おすすめのアプリを開く
     */
    private void showRecommended() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // Opens a store search for apps by the same publisher.
        intent.setData(Uri.parse("market://search?q=pub:Sample Developer"));
        startActivity(intent);
    }

    /**
     * テキストをすべて削除
     */
    private void showRemoveConfDialog() {
        // すべて削除
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.menu_delete);
        alert.setMessage(R.string.preference_summary_remove_all);
        alert.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the UI thread after OK is pressed: SQLUtil deletes all saved texts, then
                // a completion toast is shown.
                SQLUtil.removeAllText(getActivity());
                MyUtil.showMessageToast(getActivity(), getString(R.string.message_delete_complete));
            }
        });
        // Cancel has a null listener, so it only dismisses the dialog and nothing is deleted.
        alert.setNegativeButton(R.string.dialog_button_cancel, null);
        alert.show();
    }
}
