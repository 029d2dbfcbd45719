/*
 * Callback contract between the clip list and its host, with one method for each user action on a
 * row. Each method gets the row's MyClipData plus either the list position (row click, long press)
 * or the tapped button view (edit, favourite, menu).
 */
package jp.sn.alonesoft.simpleclipboard.listener;

import android.view.View;

import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;

public interface ClipListItemListener {
    /**
     * ListItemがクリックされた場合<br/>
     * - テキストをクリップボードにコピー<br/>
     */
    void listItemClickListener(int position, MyClipData myClipData);

    /**
     * ListItemが長押しされた場合<br/>
     * - スルーする<br/>
     */
    void listItemLongClickListener(int position, MyClipData myClipData);

    /**
    * EditButtonがクリックされた場合<br/>
    * - 編集画面を開く<br/>
    */
    void editButtonClickListener(View v, MyClipData myClipData);

    /**
    * FavoriteButtonがクリックされた場合<br/>
    * - お気に入りステータスを変更する<br/>
     */
    void favoriteButtonClickListener(View v, MyClipData myClipData);

    /**
     * PopMenuButtonがクリックされた場合<br/>
     * - メニューを表示する<br/>
     */
    void popMenuButtonClickListener(View v, MyClipData myClipData);
}
