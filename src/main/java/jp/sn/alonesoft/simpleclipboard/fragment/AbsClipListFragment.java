/*
 * Shared base for the clip list tabs. It loads the favorite and edit animations and supplies the
 * per-item actions that each subclass forwards from its list listener: copy on tap, favorite icon
 * toggle, opening the editor, and a popup with delete and share. Delete asks for confirmation only
 * when SPUtil.isDeleteConf is true, then calls the subclass's deleteClipText. Reload, filter and
 * delete stay abstract, so each tab supplies its own data. The editor is started for a result, and
 * the host must be a MainActivity because both start methods cast it to close its search view.
 */
package jp.sn.alonesoft.simpleclipboard.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.activity.EditActivity;
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.adapter.ClipListAdapter;
import jp.sn.alonesoft.simpleclipboard.constant.MyConst;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.MySQLiteOpenHelper;
import jp.sn.alonesoft.simpleclipboard.util.MyUtil;
import jp.sn.alonesoft.simpleclipboard.util.SPUtil;

public abstract class AbsClipListFragment extends Fragment {

    /**
     * Request codes for startActivityForResult, so that editing an existing clip and creating a
     * new one return under different codes.
     */
    public static final int REQUEST_NEW_EDIT = 101;
    public static final int REQUEST_EDIT = 102;

    public static final int TAB_POSITION_ALL = 0;
    public static final int TAB_POSITION_FAVORITE = 1;

    /**
     * Loaded once in onCreate and reused for every press, so they are null until onCreate has run.
     */
    private Animation animFavoriteOn;
    private Animation animFavoriteOff;
    private Animation animEditClick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animFavoriteOn = AnimationUtils.loadAnimation(getActivity(), R.anim.favorite_set_on);
        animFavoriteOff = AnimationUtils.loadAnimation(getActivity(), R.anim.favorite_set_off);
        animEditClick = AnimationUtils.loadAnimation(getActivity(), R.anim.edit_button_rotation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("AbsClipListFragment", "onAttach");

        if (context == null) {
            Log.d("AbsClipListFragment", "context is null");
        }

        if (context instanceof MainActivity) {
            Log.d("AbsClipListFragment", "context is MainActivity");
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("AbsClipListFragment", "onActivityCreated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("AbsClipListFragment", "onDetach");
    }

    /**
     * ﾘｽﾄの項目のｵｰﾊﾞｰﾌﾛｰﾒﾆｭｰを表示する
     *
     * @param v
     * @param pData
     */
    protected void showPopMenu(View v, final MyClipData pData) {
        // Anchored to the pressed row view. The items come from menu_clip_item.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        getActivity().getMenuInflater().inflate(R.menu.menu_clip_item, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns true for every item, including unhandled ones, which marks the click as
                // consumed.
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:

                        // 削除確認の表示
                        if (SPUtil.isDeleteConf(getActivity())) {
                            // The preference decides whether the user must confirm. Without it the
                            // item goes straight to the subclass's delete.
                            showDeleteConfDialog(pData);

                        } else {
                            deleteClipText(pData);
                        }

                        break;
                    case R.id.menu_share:
                        share(pData);

                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * お気に入りボタンの状態を変更する
     *
     * @param v
     * @param pData
     */
    protected void animFavoriteButton(final View v, final MyClipData pData) {
        // The caller must pass an ImageButton, or this cast throws ClassCastException.
        final ImageButton favButton = (ImageButton) v;

        // The flag is read before it is flipped. An item at FAVORITE_OFF (0) gets the filled icon
        // and becomes FAVORITE_ON (1), and the reverse for 1. Only the in-memory object changes
        // here; ListFavoriteFragment writes it with SQLUtil.changeFavorite right after.
        if (pData.getFavoriteFlg() == MySQLiteOpenHelper.FAVORITE_OFF) {
            // ON
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favButton.setColorFilter(
                            MyUtil.getColorFromResources(getActivity(), R.color.favorite_on),
                            PorterDuff.Mode.SRC_IN);
                    v.startAnimation(animFavoriteOn);
                    favButton.setImageResource(R.drawable.ic_favorite);
                }
            });


            pData.setFavoriteFlg(MySQLiteOpenHelper.FAVORITE_ON);

        } else {
            // OFF
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favButton.setColorFilter(MyUtil.getColorFromResources(getActivity(), R.color
                            .favorite_off), PorterDuff.Mode.SRC_IN);
                    v.startAnimation(animFavoriteOff);
                    favButton.setImageResource(R.drawable.ic_favorite_border);
                }
            });

            pData.setFavoriteFlg(MySQLiteOpenHelper.FAVORITE_OFF);
        }

    }

    /**
     * 編集ﾎﾞﾀﾝ押下時の動作
     *
     * @param v
     * @param pData
     */
    protected void animEditButton(View v, final MyClipData pData) {
        // Opens the editor for this clip with REQUEST_EDIT.
        startEditActivity(pData, REQUEST_EDIT);
    }

    /**
     * 新規追加の編集ｱｸﾃｨﾋﾞﾃｨを起動する
     */
    public void showNewEditActivity() {
        startEditActivity(REQUEST_NEW_EDIT);
    }

    /**
     * リストタッチ時の動作
     *
     * @param clipText
     */
    protected void clipText(String clipText) {
        // Copies to the system clipboard. When the copy-and-close preference is on, the whole
        // activity finishes right after.
        MyUtil.copyToClipboard(getActivity(), clipText);

        // close
        if (SPUtil.isCopyAndClose(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * Puts the clip in as a Serializable extra under BUNDLE_KEY_CLIP_DATA, the same key
     * EditFragment looks for in its arguments.
     */
    protected void startEditActivity(MyClipData pData, int requestCode) {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra(MyConst.BUNDLE_KEY_CLIP_DATA, pData);
        startActivityForResult(intent, requestCode);

        // 検索ﾋﾞｭｰを閉じる
        MainActivity activity = (MainActivity) getActivity();
        // This cast requires the host to be MainActivity; any other activity makes it throw.
        activity.closeSearchView();
    }

    /**
     * Starts the editor with no clip extra. With no clip, EditFragment saves through
     * insertNewClipText.
     */
    protected void startEditActivity(int requestCode) {
        Intent intent = new Intent(getActivity(), EditActivity.class);
        startActivityForResult(intent, requestCode);

        // 検索ﾋﾞｭｰを閉じる
        MainActivity activity = (MainActivity) getActivity();
        activity.closeSearchView();
    }

    /**
     * Cancel uses a null listener, which only dismisses the dialog; only OK deletes.
     */
    private void showDeleteConfDialog(final MyClipData pData) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.menu_delete);
        alert.setMessage(R.string.message_delete_clip_text);
        alert.setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick
                            (DialogInterface dialogInterface,
                             int i) {
                        deleteClipText(pData);
                    }
                });
        alert.setNegativeButton(R.string.dialog_button_cancel, null);
        alert.show();
    }

    private void share(MyClipData pData) {
        // Only the clip's text is shared.
        MyUtil.shareText(getActivity(), pData.getClipText());
    }

    /**
     * リスト項目の削除確認
     */
    public void deleteRowsConf() {
        // Same dialog text as the single-item delete, but OK calls the subclass's deleteRows.
        // ListFavoriteFragment's deleteRows is empty.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.menu_delete);
        alert.setMessage(R.string.message_delete_clip_text);
        alert.setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick
                            (DialogInterface dialogInterface,
                             int i) {
                        deleteRows();
                    }
                });
        alert.setNegativeButton(R.string.dialog_button_cancel, null);
        alert.show();
    }

    /**
     * Hooks each tab implements: reload from the database, filter by a query, expose the adapter,
     * bulk delete and single delete.
     */
    public abstract void updateList();

    public abstract void filterList(String input);

    public abstract ClipListAdapter getAdapter();

    public abstract void deleteRows();

    public abstract void deleteClipText(MyClipData pData);
}
