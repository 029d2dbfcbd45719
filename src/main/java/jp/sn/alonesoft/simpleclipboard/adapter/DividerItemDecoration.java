package jp.sn.alonesoft.simpleclipboard.adapter;

import android.content.Context;

/**
 * The clip lists' row divider: the support library's divider, drawn with the theme's listDivider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
