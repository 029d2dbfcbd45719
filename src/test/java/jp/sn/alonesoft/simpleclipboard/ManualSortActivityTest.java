/*
 * Checks manual ordering of favourites from end to end. It seeds three favourite clips and one
 * non-favourite, shows the favourites tab of the main screen, opens the manual-sort screen from
 * the menu and feeds a drag-and-drop into its list by hand. It then reads the order back both from
 * SQLUtil and from the reopened main screen, so it covers the drag handling and what that handling
 * stores.
 */
package jp.sn.alonesoft.simpleclipboard;

import android.support.design.widget.TabLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.util.Arrays;

import jp.sn.alonesoft.simpleclipboard.activity.MainActivity;
import jp.sn.alonesoft.simpleclipboard.activity.ManualSortActivity;
import jp.sn.alonesoft.simpleclipboard.util.SQLUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManualSortActivityTest extends AppTest {

    @Test
    public void draggingAFavouriteSavesTheNewOrderForTheFavoritesTab() {
        clip("A", 1000, 1);
        clip("B", 2000, 1);
        clip("C", 3000, 1);
        clip("not a favourite", 4000, 0);
        // Runs before launch so the favourites tab starts as A, B, C, which is the order asserted
        // below.
        SQLUtil.updateSortNum(db(), SQLUtil.getClipTextListFavorite(db()));
        ActivityController<MainActivity> main = launch();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("A", "B", "C"), rows(main.get(), 1));

        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_sort_manual));
        ManualSortActivity sort = Robolectric.buildActivity(ManualSortActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();
        ListView list = (ListView) sort.findViewById(R.id.sort_list);
        // Only the three favourites are listed; the clip seeded with 0 stays out.
        assertEquals(3, list.getChildCount());

        // Drag C (row 2) and drop it on row 0.
        View dragged = list.getChildAt(2);
        // The listener must return true, consuming the long press, before the drag events are
        // sent.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, dragged, 2, 2));
        View target = list.getChildAt(0);
        drag(list, DragEvent.ACTION_DRAG_STARTED, 0, 2);
        // Y is one pixel below the top of row 0, so the drop lands inside that row. The local
        // state 2 tells the list which row moved, which gives C, A, B.
        assertTrue(drag(list, DragEvent.ACTION_DROP, target.getTop() + 1, 2));

        assertEquals(Arrays.asList("C", "A", "B"), texts(SQLUtil.getClipTextListFavorite(db())));
        // Dropping a row on itself changes nothing.
        drag(list, DragEvent.ACTION_DRAG_STARTED, 0, 0);
        assertFalse(drag(list, DragEvent.ACTION_DROP, target.getTop() + 1, 0));

        // Cycling the main screen through stop and restart makes it show its list again, so the
        // check below sees the stored order and not the first load.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(Arrays.asList("C", "A", "B"), rows(main.get(), 1));
    }

    /**
     * Builds a drag event at x 1 and the given y, carrying the source row index as local state,
     * and returns whether the list consumed it.
     */
    private static boolean drag(ListView list, int action, int y, int from) {
        return list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                .setX(1).setY(y).setLocalState(from).build());
    }
}
