/*
 * Loads the favourite clips into one list that the adapter shows directly. A long press starts a
 * drag that carries the row's position. On drop the activity moves that entry within the list,
 * redraws, and writes the whole order back through SQLUtil.updateSortNum.
 */
package jp.sn.alonesoft.simpleclipboard.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.adapter.DragListAdapter;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.db.DBInstance;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

/**
 * Lists the favourites. A long press drags a row, dropping it on another row moves it there, and
 * the new order is saved at once.
 */
public class ManualSortActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, so changing it and then calling notifyDataSetChanged is how a move
     * reaches the screen.
     */
    private ArrayList<MyClipData> values;
    private DragListAdapter adapter;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_sort);

        db = DBInstance.INSTANCE.getDb(this);
        values = SQLUtil.getClipTextListFavorite(db);
        adapter = new DragListAdapter(this, values);

        final ListView listView = findViewById(R.id.sort_list);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dragged row's position travels as the drag's local state.
                return view.startDragAndDrop(null, new View.DragShadowBuilder(view), position, 0);
            }
        });
        listView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    int from = (Integer) event.getLocalState();
                    int to = listView.pointToPosition((int) event.getX(), (int) event.getY());
                    // A drop outside any row, or on the row's own place, returns false and changes
                    // nothing.
                    if (to == ListView.INVALID_POSITION || to == from) {
                        return false;
                    }
                    // Remove, then insert: moving from 0 to 2 in [A, B, C, D] gives [B, C, A, D].
                    values.add(to, values.remove(from));
                    adapter.notifyDataSetChanged();
                    SQLUtil.updateSortNum(db, values);
                }
                // Returning true for the other drag events, above all ACTION_DRAG_STARTED, keeps
                // the list receiving events up to the drop.
                return true;
            }
        });
    }
}
