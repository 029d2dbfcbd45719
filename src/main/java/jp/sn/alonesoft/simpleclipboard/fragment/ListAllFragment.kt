/*
 * Shows the clip texts loaded through SQLUtil in a fast-scrolling list, and lets the user copy,
 * favorite, edit, sort, filter and delete them. A long press switches to a multi-select mode: an
 * ActionMode is started, and its callbacks and onStop both clear the adapter's selection and
 * unlock the paging of the host MainActivity. Taps copy a clip and stamp its use date, but while
 * multi-selecting they toggle selection instead. Every deletion goes through deleteClipText, which
 * updates the adapter, then the database, then the activity's favorite list.
 */
package jp.sn.alonesoft.simpleclipboard.fragment

import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Filterable
import android.widget.ListView

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import jp.sn.alonesoft.simpleclipboard.R
import jp.sn.alonesoft.simpleclipboard.activity.MainActivity
import jp.sn.alonesoft.simpleclipboard.adapter.ClipListAdapter
import jp.sn.alonesoft.simpleclipboard.adapter.DialogMenuAdapter
import jp.sn.alonesoft.simpleclipboard.adapter.DividerItemDecoration
import jp.sn.alonesoft.simpleclipboard.dataclass.DialogMenuData
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData
import jp.sn.alonesoft.simpleclipboard.db.DBInstance
import jp.sn.alonesoft.simpleclipboard.db.MySQLiteOpenHelper
import jp.sn.alonesoft.simpleclipboard.listener.ClipListItemListener
import jp.sn.alonesoft.simpleclipboard.manager.WrapContentLinearLayoutManager
import jp.sn.alonesoft.simpleclipboard.util.SPUtil
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil

class ListAllFragment : AbsClipListFragment(), ClipListItemListener {

    private var recyclerView: FastScrollRecyclerView? = null
    private var values: ArrayList<MyClipData>? = null
    private var db: SQLiteDatabase? = null
    private var adapter: ClipListAdapter? = null
    /**
     * The mode started by a long press. It is always finished through a safe call, so a null value
     * is tolerated everywhere.
     */
    private var actionMode: ActionMode? = null
    private var mActionMode: ActionMode? = null
    /**
     * While true, taps toggle selection, and the favorite, edit and pop-menu buttons do nothing.
     */
    private var multiSelect = false
    /**
     * Kept so that choosing a sort option can dismiss the dialog that is still open.
     */
    private var showDialog: AlertDialog? = null

    companion object {
        val FRAGMENT_NAME = ListAllFragment::class.java.name
    }

    private val actionModeCallbacks = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            multiSelect = true
            // Only one item is added, and onActionItemClicked recognises it by comparing this same
            // title string.
            menu.add(context!!.getString(R.string.menu_delete))
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu was left unchanged.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            var result = false
            when {
                item.title == context!!.getString(R.string.menu_delete) -> {
                    when {
                        // A preference chooses between deleteRowsConf and deleting the selection
                        // immediately with deleteRows.
                        SPUtil.isDeleteConf(context) -> deleteRowsConf()
                        else -> deleteRows()
                    }
                    result = true
                }
            }
            return result
        }

        // Runs whenever the mode ends, whether from deleteRows, an empty selection or the user
        // closing it. It resets the selection state and redraws every row so no row stays
        // highlighted.
        override fun onDestroyActionMode(mode: ActionMode) {
            multiSelect = false
            adapter!!.selectedValues.clear()
            actionMode?.finish()
            actionMode = null
            adapter!!.notifyDataSetChanged()
            (activity as MainActivity).unlockPaging()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched once per fragment instance; updateList returns early while this is null.
        db = DBInstance.getDb(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_main_list, container, false)
        recyclerView = view.findViewById(R.id.clip_list)
        val dividerItemDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)
        this.recyclerView!!.addItemDecoration(dividerItemDecoration)
        this.recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                val btAdd = (activity as MainActivity).getButtonAdd()
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it again. A
                // dy of 0 leaves it as it is.
                if (dy > 0) {
                    btAdd.hide()
                } else if (dy < 0) {
                    if (!btAdd.isShown) {
                        btAdd.show()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        return view
    }

    /**
     * Repeats the action-mode cleanup so that leaving the screen never keeps multi-select or
     * locked paging alive.
     */
    override fun onStop() {
        super.onStop()
        (activity as MainActivity).unlockPaging()
        multiSelect = false
        adapter!!.selectedValues.clear()
        actionMode?.finish()
        actionMode = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the list is reloaded from the database each time the fragment
        // becomes visible.
        createData()
        Log.d("全てフラグメント", "onStart")
    }

    override fun onResume() {
        super.onResume()
        Log.d("全てフラグメント", "onResume")
    }

    /**
     * The first call builds the adapter and layout manager. Later calls only refresh the data
     * through updateList, so the RecyclerView keeps the same adapter.
     */
    private fun createData() {
        if (adapter != null) {
            updateList()
            return
        }
        // クリップテキストの読み込み
        values = SQLUtil.getClipTextList(db, activity)
        adapter = ClipListAdapter(activity, values, this)
        recyclerView!!.layoutManager = WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.adapter = adapter
    }

    override fun updateList() {
        // Skips the refresh until onCreate and createData have both run.
        if (values == null || db == null || adapter == null) {
            return
        }
        // Empties values in place rather than reassigning it, so the list object given to
        // ClipListAdapter in createData is the one that gets refilled.
        while (values!!.size > 0) {
            values!!.removeAt(0)
        }
        val tempList: List<MyClipData> = SQLUtil.getClipTextList(db, activity)
        values!!.addAll(tempList)
        adapter!!.notifyDataSetChanged()
        // Called after the refill, so any active filter is dropped and the full reloaded list
        // shows.
        adapter!!.clearFilter()
    }

    // リストのフィルター
    override fun filterList(query: String) {
        // The filter is posted to the UI thread and skipped when the fragment is detached. The
        // query is lower-cased before it is filtered.
        if (activity == null) return
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                // フィルター
                if (recyclerView != null && adapter != null && recyclerView!!.adapter != null) {
                    (recyclerView!!.adapter as Filterable).filter.filter(query.toLowerCase())
                }
            }
        })
    }

    override fun getAdapter(): ClipListAdapter? {
        return this.adapter
    }

    /**
     * Order per item: remove from the adapter, delete the row from the database, then remove it
     * from the activity's favorite list.
     */
    override fun deleteClipText(pData: MyClipData) {
        activity!!.runOnUiThread {
            adapter!!.deleteData(pData)
            SQLUtil.deleteClipText(db, pData)
            (activity as MainActivity).deleteDataForFavoriteList(pData)
        }
    }

    // 選択されている色々なものを削除
    override fun deleteRows() {

        // Uses the adapter's own selection list. Finishing the mode afterwards triggers
        // onDestroyActionMode, which clears the selection.
        val temp = adapter!!.selectedValues
        temp.map { deleteClipText(it) }
        adapter!!.notifyDataSetChanged()
        actionMode?.finish()

    }

    // 色々なものソート
    fun showSortDialog() {
        val context = activity!!
        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(activity)
        // Two options: position 0 sorts by save date and position 1 by use date. The stored
        // position is passed to DialogMenuAdapter as the current choice.
        val lv = inflater.inflate(R.layout.dialog_menu_layout, null) as ListView
        builder.setTitle(R.string.menu_sort)
        builder.setView(lv)
        val initItemList = ArrayList<DialogMenuData>()
        initItemList.add(DialogMenuData(resources.getString(R.string.dialog_menu_save_date)))
        initItemList.add(DialogMenuData(resources.getString(R.string.dialog_menu_use_date)))
        val sortPos = SPUtil.getSortKind(activity)
        val adapter = DialogMenuAdapter(activity, initItemList, sortPos)
        lv.adapter = adapter
        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (showDialog != null) {
                    showDialog!!.dismiss()
                    showDialog = null
                }
                // ソート種別を保存してリストを更新
                SPUtil.setSortKind(activity, position)

                updateList()
            }
        }
        builder.setPositiveButton(R.string.dialog_button_close, null)

        showDialog = builder.show()

    }

    // アイテムクリック
    override fun listItemClickListener(position: Int, pData: MyClipData) {
        // Favorite rows can never be selected. Each tap toggles the row and updates the title, for
        // example from "3/10" to "2/10", and deselecting the last row finishes the mode.
        if (multiSelect) {
            if (pData.favoriteFlg == MySQLiteOpenHelper.FAVORITE_ON) return
            // MultiSelect処理
            if (adapter!!.selectedValues.contains(pData)) {
                adapter!!.selectedValues.remove(pData)
            } else {
                adapter!!.selectedValues.add(pData)
            }
            adapter!!.notifyItemChanged(position)
            this.actionMode?.setTitle(actionModeTitle)

            if (adapter!!.selectedValues.isEmpty()) {
                this.actionMode?.finish()
            }
        } else {
            // 単体処理
            // クリップボードにコピー
            clipText(pData.clipText)

            // SQLに書き込み
            SQLUtil.updateUseDate(db, pData)

            // Sets the in-memory object to match the use date just written to the database, so the
            // list shows it without a reload.
            pData.useDate = System.currentTimeMillis()

            activity!!.runOnUiThread {
                val mainActivity = activity as MainActivity
                mainActivity.updateFavoriteList()
            }
        }
    }

    // アイテムロングクリック
    override fun listItemLongClickListener(position: Int, pData: MyClipData) {
        // A long press toggles the mode. Turning it off clears the selection and finishes the
        // mode. Turning it on from a favorite row is undone at once.
        multiSelect = !multiSelect
        val mainActivity = activity as MainActivity
        // 選択オフ
        if (!multiSelect) {
            mainActivity.unlockPaging()
            while (adapter!!.selectedValues.size > 0) {
                adapter!!.selectedValues.removeAt(0)
            }
            this.actionMode?.finish()
        } else {
            if (pData.favoriteFlg == MySQLiteOpenHelper.FAVORITE_ON) {
                multiSelect = false
                return
            }
            mainActivity.lockPaging()
            if (adapter!!.selectedValues.contains(pData)) {
                mainActivity.unlockPaging()
                while (adapter!!.selectedValues.size > 0) {
                    adapter!!.selectedValues.removeAt(0)
                }
                this.actionMode?.finish()
            } else {
                // Selects the pressed row, starts the action mode and sets its title, for example
                // "1/12".
                mainActivity.lockPaging()
                adapter!!.selectedValues.add(pData)
                this.actionMode = mainActivity.startActionMode(actionModeCallbacks)
                adapter!!.notifyItemChanged(position)
                this.actionMode?.setTitle(actionModeTitle)
            }
        }

        // Redraws every row so the selection highlight matches the new mode.
        adapter!!.notifyDataSetChanged()

    }

    /**
     * Shows the selected count over the size of values, the full loaded list rather than the
     * filtered rows. For example, 2 selected of 15 gives "2/15".
     */
    private val actionModeTitle: String
        get() {
            val sb = StringBuffer()
            sb.append(this.adapter!!.selectedValues.size)
            sb.append("/")
            sb.append(this.values!!.size)
            return sb.toString()
        }

    override fun favoriteButtonClickListener(v: View, pData: MyClipData) {
        if (multiSelect) return
        animFavoriteButton(v, pData)

        // The favorite flag is changed in the database first, so the activity's favorite list is
        // refreshed from the updated data.
        SQLUtil.changeFavorite(db, pData)
        val mainActivity = activity as MainActivity
        mainActivity.updateFavoriteList()
    }

    fun setNullToActionMode() {
        when {
            mActionMode != null -> mActionMode = null
        }
    }

    override fun editButtonClickListener(v: View, pData: MyClipData) {
        // Editing is disabled while multi-selecting, so a tap on the button only counts as a
        // possible selection.
        if (multiSelect) return
        animEditButton(v, pData)
    }

    override fun popMenuButtonClickListener(v: View, pData: MyClipData) {
        if (multiSelect) return
        showPopMenu(v, pData)
    }

}
