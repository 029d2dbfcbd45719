/*
 * Passes orientation and the reverse-layout flag straight to LinearLayoutManager and adds no
 * behaviour of its own.
 */
package jp.sn.alonesoft.simpleclipboard.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the clip lists.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
