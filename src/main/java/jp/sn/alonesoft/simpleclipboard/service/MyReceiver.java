/*
 * Broadcast receiver that restores the clipboard service and its notification after boot, app
 * update, package install, time-zone change and a self-scheduled midnight alarm. Most handled
 * actions run the same recovery steps: start MyService, re-arm the next-midnight alarm, and show
 * or remove the notification according to the saved preference. The alarm fires only once, with a
 * package-qualified action, and receiving it schedules the following midnight, which forms a daily
 * chain. The static alarm helpers are also called from the settings screen.
 */
package jp.sn.alonesoft.simpleclipboard.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

import jp.sn.alonesoft.simpleclipboard.util.NotificationUtil;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;

public class MyReceiver extends BroadcastReceiver {
    // 日付が切り替わったとき
    public static final String MY_DATE_CHANGE_ACTION = ".action.MY_DATE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("aaa", "レシーバー");
        // Each branch compares the action string, and intents with any other action fall through
        // without doing anything.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("aaa", "レシーブ：起動");
            // スタートアップ
            startService(context);
            registerDateChangeReceiver(context);
            // Shows or clears the notification to match the saved checkbox preference.
            if (SPUtil.isDisplayNotificationBar(context)) {
                NotificationUtil.registerNotification(context);
            } else {
                NotificationUtil.removeNotification(context);
            }

        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.d("aaa", "レシーブ：アップデート");
            // アプリアップデート　完了時
            registerDateChangeReceiver(context);
            startService(context);
            if (SPUtil.isDisplayNotificationBar(context)) {
                NotificationUtil.registerNotification(context);
            } else {
                NotificationUtil.removeNotification(context);
            }

        } else if (Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())) {
            // Service and alarm restart for any install intent. The notification step runs only
            // when the data string (package:<name>) contains this app's package name.
            String packageUrl = intent.getData().toString();
            registerDateChangeReceiver(context);
            startService(context);

            // 自アプリかチェック
            if (packageUrl.contains(context.getPackageName())) {
                // 自分なら実行
                startService(context);
                if (SPUtil.isDisplayNotificationBar(context)) {
                    NotificationUtil.registerNotification(context);
                } else {
                    NotificationUtil.removeNotification(context);
                }
                Log.d("aaa", "レシーブ：インストール完了");
            }

        } else if (getDateChangedAction(context).equals(intent.getAction())) {
            // 日付変更
            startService(context);
            // Re-arming on each firing is what turns the one-shot midnight alarm into a daily
            // chain.
            registerDateChangeReceiver(context);
            if (SPUtil.isDisplayNotificationBar(context)) {
                NotificationUtil.registerNotification(context);
            } else {
                NotificationUtil.removeNotification(context);
            }
            Log.d("aaa", "レシーブ：日付変更");

        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // タイムゾーンの変更
            registerDateChangeReceiver(context);
            // Same recovery steps as the other branches; the alarm is rebuilt because the next
            // local midnight moves when the default time zone changes.
            startService(context);
            if (SPUtil.isDisplayNotificationBar(context)) {
                NotificationUtil.registerNotification(context);
            } else {
                NotificationUtil.removeNotification(context);
            }
            Log.e("aaa", "レシーブ：タイムゾーン変更");
        }
    }

    /**
     * サービスを開始する
     *
     * @param context Context
     */
    private void startService(Context context) {
        // On Android 8 and later startForegroundService requires the service to call
        // startForeground soon after, which MyService does in both onCreate and onStartCommand.
        Intent intent = new Intent(context, MyService.class);
        // Android version >= 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 深夜0時後に検知するレシーバーを登録する
     *
     * @param context application context
     */
    public static void registerDateChangeReceiver(Context context) {
        // Cancelling first replaces any pending alarm, so repeated calls leave exactly one. The
        // cancel matches because createDateChangePendingIntent builds an equal intent with the
        // same request code.
        unregisterDateChangeReceiver(context);
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        // 次の深夜を設定
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // Example: at 23:59 on the last day of a month, adding one day rolls over to the 1st of
        // the next month, and zeroing the hour, minute, second and millisecond gives 00:00:00.000
        // of that day in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createDateChangePendingIntent(context);
        // RTC takes wall-clock time in milliseconds, and set schedules a single firing.
        am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
        // The month is logged as Calendar reports it, so it is zero-based.
        Log.d("aaaa", "アラームセット y,m,d,h,M : " + cal.get(Calendar.YEAR) + "," + cal.get(Calendar.MONTH) + "," + cal.get(Calendar.DAY_OF_MONTH) + "," + cal.get(Calendar.HOUR_OF_DAY) + "," + cal.get(Calendar.MINUTE) + "," + cal.get(Calendar.SECOND));
    }

    /**
     * 深夜0時で検知するレシーバーを解除する
     *
     * @param context アプリコンテキスト
     */
    public static void unregisterDateChangeReceiver(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createDateChangePendingIntent(context));
    }

    /**
     * PendingIntentを作成する
     *
     * @param context アプリケーションコンテキスト
     * @return PendingIntent
     */
    private static PendingIntent createDateChangePendingIntent(Context context) {
        Intent intent = new Intent(MyReceiver.getDateChangedAction(context));
        // Request code 0 with an intent that carries only the action: an equal intent gives back
        // the same PendingIntent, which is why unregisterDateChangeReceiver can cancel the alarm
        // set here.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * 日付が変わった時用Actionを生成する
     *
     * @param context アプリケーションコンテキスト
     * @return アクション文字列
     */
    public static String getDateChangedAction(Context context) {
        // For a package name p the result is p followed by .action.MY_DATE_CHANGED, so each
        // installed package gets its own action string.
        return context.getPackageName() + MY_DATE_CHANGE_ACTION;
    }
}
