/*
 * Formats epoch-millisecond timestamps as text, using date or time patterns read from string
 * resources and the device's default locale.
 */
package jp.sn.alonesoft.simpleclipboard.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.sn.alonesoft.simpleclipboard.R;

public class MyDateUtil {

    /**
     * A new SimpleDateFormat is built on each call, so the pattern always follows the current
     * resource configuration.
     */
    public static String longToDateString(Context context, long dateLong) {

        Date formatDate = new Date(dateLong);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.ymd_format), Locale.getDefault());

        return sdf.format(formatDate);
    }

    public static String longToTimeString(Context context, long dateLong) {

        Date formatDate = new Date(dateLong);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.time_format), Locale.getDefault());

        return sdf.format(formatDate);
    }

}
