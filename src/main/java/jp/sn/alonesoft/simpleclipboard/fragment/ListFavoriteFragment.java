/*
 * Favorites tab: shows the clips that SQLUtil.getClipTextListFavorite returns in a fast-scroll
 * RecyclerView, and takes item callbacks through ClipListItemListener, which it hands to the
 * adapter as this. The values list is shared with the adapter, so a reload empties and refills
 * that same list and then notifies the adapter. A tap copies the text and records its use time.
 * The favorite button flips the flag on screen and in the database and drops the row from this
 * tab. Delete removes the clip here, in the database and in the other list through MainActivity.
 */
package jp.sn.alonesoft.simpleclipboard.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.adapter.ClipListAdapter;
import jp.sn.alonesoft.simpleclipboard.adapter.DividerItemDecoration;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.listener.ClipListItemListener;
import jp.sn.alonesoft.simpleclipboard.manager.WrapContentLinearLayoutManager;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

public class ListFavoriteFragment extends AbsClipListFragment implements ClipListItemListener {

    public static final String FRAGMENT_NAME = ListFavoriteFragment.class.getName();

    private FastScrollRecyclerView recyclerView;
    private final ArrayList<MyClipData> values = new ArrayList<>();
    private ClipListAdapter adapter;
    private SQLiteDatabase db;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here because the first createData in onStart already queries it.
        db = DBInstance.INSTANCE.getDb(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_list, container, false);
        recyclerView = view.findViewById(R.id.clip_list);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this tab reloads favorites from the database.
        createData();
        Log.d("お気に入りフラグメント", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("お気に入りフラグメント", "onResume");
    }

    private void createData() {
        // The first start builds the adapter and layout manager. Later starts only reload into the
        // existing adapter.
        if (adapter != null) {
            updateList();

        } else {

            ArrayList<MyClipData> tempList = SQLUtil.getClipTextListFavorite(db);
            values.addAll(tempList);

            adapter = new ClipListAdapter(getActivity(), values, this);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager
                    .VERTICAL,
                    false));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void updateList() {
        // Returns without doing anything until the first createData has made the adapter.
        if (values == null || db == null || adapter == null) {
            return;
        }

        Log.d("お気に入りフラグメント", "リストアップデート");
        // ﾘｽﾄの全件削除
        while (values.size() > 0) {
            values.remove(0);
        }

        // DBのﾌｪｯﾁ
        ArrayList<MyClipData> tempList = SQLUtil.getClipTextListFavorite(db);
        values.addAll(tempList);

        // clearFilter runs before the change notice, so the adapter redraws from the reloaded
        // list.
        adapter.clearFilter();

        // データ更新通知
        adapter.notifyDataSetChanged();
    }

    @Override
    public void filterList(final String query) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter must implement Filterable for this cast. The query is
                    // lowercased, so "Abc" is filtered as "abc".
                    if (recyclerView != null && adapter != null
                            && recyclerView.getAdapter() != null) {
                        Filter filter = ((Filterable) recyclerView.getAdapter()).getFilter();
                        filter.filter(query.toLowerCase());
                    }
                }
            });
        }
    }

    @Override
    public ClipListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void deleteClipText(final MyClipData pData) {
        // Order: remove from this adapter, then the database row, then MainActivity removes it
        // from the other list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // リストとDBから削除
                adapter.deleteData(pData);
                SQLUtil.deleteClipText(db, pData);
                ((MainActivity) getActivity()).deleteDataForAllList(pData);
            }
        });
    }

    @Override
    public void deleteRows() {

    }

    @Override
    public void listItemClickListener(int position, MyClipData pData) {
        // 手動コピー処理
        clipText(pData.getClipText());

        // 使用時間を更新
        SQLUtil.updateUseDate(db, pData);
        // The database is written first, then the object's use time is set to now so the two
        // match.
        pData.setUseDate(System.currentTimeMillis());

        // Posted to the UI thread so that every list is refreshed after the use time changed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).updateAllList();
            }
        });
    }

    @Override
    public void listItemLongClickListener(int position, MyClipData pData) {

    }

    @Override
    public void favoriteButtonClickListener(final View v, final MyClipData pData) {
        // Runs on the UI thread in this order: flip the icon and the object's flag, write the
        // change with changeFavorite, refresh all lists, then remove the row here, since
        // un-favoriting takes it out of this tab.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animFavoriteButton(v, pData); // 画面上の表示を変更
                SQLUtil.changeFavorite(db, pData); // DB変更

                MainActivity activity = (MainActivity) getActivity();

                // 他のﾘｽﾄにも適用させる
                activity.updateAllList();

                adapter.deleteData(pData);
            }
        });
    }

    @Override
    public void editButtonClickListener(View v, MyClipData pData) {
        // Opens the editor for this clip with REQUEST_EDIT.
        animEditButton(v, pData);
    }

    @Override
    public void popMenuButtonClickListener(View v, MyClipData pData) {
        // Shows the delete and share popup for this row.
        showPopMenu(v, pData);
    }
}
