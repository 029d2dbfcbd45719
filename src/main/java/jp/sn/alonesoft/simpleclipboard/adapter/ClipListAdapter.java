/*
 * Feeds clip records into a RecyclerView, drawing each row with cut-down text, save date, favorite
 * state and selection marks, and passing row clicks, long clicks and button taps to a
 * ClipListItemListener. The `values` list given to the constructor is the displayed list and is
 * changed in place: deletions remove from it, and the nested ClipFilter replaces its contents on
 * each filter pass. ClipFilter keeps its own copy of the unfiltered clips, made when getFilter is
 * first called, so deletions and clearFilter must also update that copy or removed clips come back
 * once the filter is cleared. Two separate selection states exist: selectedValues, checked by list
 * membership, drives the area_selected marker, while mSelectedItemsIds drives the row background.
 */
package jp.sn.alonesoft.simpleclipboard.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.constant.MyConst;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.listener.ClipListItemListener;
import jp.sn.alonesoft.simpleclipboard.util.MyDateUtil;
import jp.sn.alonesoft.simpleclipboard.util.MyUtil;

public class ClipListAdapter extends RecyclerView.Adapter<ClipListAdapter.ViewHolder> implements Filterable{

    private final Context context;
    private final ArrayList<MyClipData> values;
    /**
     * Membership is tested with contains, so it depends on MyClipData's equals; the list is public
     * and filled by callers.
     */
    public ArrayList<MyClipData> selectedValues = new ArrayList<>();
    private final ClipListItemListener listener;
    /**
     * Stays null until getFilter is first called, which is why the delete methods check it before
     * touching the filter's copy.
     */
    private ClipFilter _filter;
    /**
     * Holds only keys whose value is true, so its size is the selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public ClipListAdapter(Context context, ArrayList<MyClipData> values, ClipListItemListener pClipListItemListener) {
        super();
        this.context = context;
        this.values = values;
        this.listener = pClipListItemListener;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_clip_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MyClipData data = values.get(position);
        // getClipText must be non-null here; a text longer than TEXT_BODY_MAX_LENGTH shows only
        // its first TEXT_BODY_MAX_LENGTH characters.
        if(data.getClipText().length()>MyConst.TEXT_BODY_MAX_LENGTH){
            holder.clipText.setText(data.getClipText().substring(0,MyConst.TEXT_BODY_MAX_LENGTH));
        }else {
            holder.clipText.setText(data.getClipText());
        }
        // Both branches set the visibility because holders are recycled and may still show a
        // previous row's marker; INVISIBLE keeps the marker's space in the layout.
        if(selectedValues.contains(data)){
            holder.areaSelected.setVisibility(View.VISIBLE);
        }else{
            holder.areaSelected.setVisibility(View.INVISIBLE);
        }

        holder.clipDateText.setText(MyDateUtil.longToDateString(context,data.getSaveDate()));

        // Listeners are rebuilt on every bind, capturing the position and clip as they were at
        // bind time.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.listItemClickListener(position, data);
            }
        });
        holder.ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.listItemLongClickListener(position, data);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });


        // A flag of 0 means not favorite; any other value is drawn as favorite with the filled
        // icon and the on color.
        if (data.getFavoriteFlg() == 0) {
            holder.favButton.setColorFilter(MyUtil.getColorFromResources(context, R.color.favorite_off),
                    PorterDuff.Mode.SRC_IN);
            holder.favButton.setImageResource(R.drawable.ic_favorite_border);
        } else {
            holder.favButton.setColorFilter(MyUtil.getColorFromResources(context, R.color.favorite_on),
                    PorterDuff.Mode.SRC_IN);
            holder.favButton.setImageResource(R.drawable.ic_favorite);
        }
        holder.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.favoriteButtonClickListener(view,data);
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.editButtonClickListener(view,data);
            }
        });

        holder.popMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.popMenuButtonClickListener(view,data);
            }
        });

        // Looks up by clip id; SparseBooleanArray.get returns false for keys that are absent.
        if (mSelectedItemsIds.get(data.getId())) {
            // 選択中
            holder.ll.setBackgroundColor(MyUtil.getColorFromResources(context, android.R.color.holo_blue_light));
        } else {
            // 未選択
            TypedValue outValue = new TypedValue();
            // The unselected case restores the theme's selectableItemBackground, needed because a
            // recycled row may still carry the blue highlight.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            holder.ll.setBackgroundResource(outValue.resourceId);
        }

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever rows move or are removed.
        return position;
    }

    /**
     * Matches by id rather than by equals, removes only the first match, animates its removal at
     * that index and drops the same clip from the filter's unfiltered copy.
     */
    public void deleteData(MyClipData clipData){
        for(int i = 0; i < values.size(); i++){
            MyClipData originalData = values.get(i);
            if(originalData.getId() == clipData.getId()){
                values.remove(i);
                notifyItemRemoved(i);
                if(_filter!=null)_filter.deleteData(originalData);
                break;
            }
        }
    }

    /**
     * Same removal as the overload above, keyed by a raw id.
     */
    public void deleteData(int pId){
        for(int i = 0; i< values.size(); i++){
            MyClipData originalData = values.get(i);
            if(originalData.getId()==pId){
                values.remove(i);
                notifyItemRemoved(i);
                if(_filter!=null)_filter.deleteData(originalData);
                break;
            }
        }
    }

    public void toggleSelection(int pos) {
        // Flips the entry stored under the key pos; a missing key reads as false, so the first
        // toggle selects.
        selectView(pos, !mSelectedItemsIds.get(pos));
    }

    public void removeSelection() {
        // A new map replaces the old one, so a map obtained earlier from getSelectedIds keeps its
        // old contents.
        mSelectedItemsIds = new  SparseBooleanArray();
        notifyDataSetChanged();
    }
    public void selectView(int position, boolean value) {
        // Only true is stored and false deletes the key, keeping getSelectedCount equal to the
        // number of selections; every change rebinds all rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }


    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy.
        return mSelectedItemsIds;
    }




    @Override
    public Filter getFilter() {
        // The filter copies `values` as it stands now, so clips deleted before this call are
        // already absent from its unfiltered list.
        if(_filter == null)
            _filter = new ClipFilter(this,values);
        return _filter;
    }

    /**
     * フィルターの元リストを現在の表示リストで置き換える
     */
    public void clearFilter(){
        if(_filter!=null){
            _filter.setOriginalList(values);
        }
    }

    /**
     * Copies the given list's contents into the filter's unfiltered list; does nothing if
     * getFilter has never been called.
     */
    public void clearFilter(ArrayList<MyClipData> pOriginalList){
        if(_filter!=null){
            _filter.setOriginalList(pOriginalList);
        }
    }

    public void updateFilter(MyClipData clipData){
        // Removes by equals from both filter lists, and requires getFilter to have been called
        // first.
        _filter.originalList.remove(clipData);
        _filter.filteredValues.remove(clipData);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup ll;
        private final TextView clipText;
        private final TextView clipDateText;
        private final View areaSelected;
        private final ImageButton favButton;
        private final ImageButton editButton;
        private final ImageButton popMenuButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the clickable row whose background shows selection.
            ll = (ViewGroup) itemView;
            clipText = itemView.findViewById(R.id.text_clip);
            clipDateText = itemView.findViewById(R.id.text_clip_date);
            favButton = itemView.findViewById(R.id.button_favorite);
            editButton = itemView.findViewById(R.id.button_edit);
            popMenuButton = itemView.findViewById(R.id.button_more);
            areaSelected = itemView.findViewById(R.id.area_selected);
        }
    }

    /**
     * Filters on Filter's worker thread and then replaces the adapter's displayed list with the
     * matches.
     */
    public class ClipFilter extends Filter{

        private final ArrayList<MyClipData> originalList;
        private final ArrayList<MyClipData> filteredValues;
        private final ClipListAdapter adapter;


        /**
         * Clears and refills the same list object; originalList is created in the constructor and
         * never reassigned, so the null check always passes.
         */
        public void setOriginalList(ArrayList<MyClipData> originalList) {
            if(this.originalList!=null){
                this.originalList.clear();
                this.originalList.addAll(originalList);
            }
        }

        private ClipFilter(ClipListAdapter adapter, ArrayList<MyClipData> originalList) {
            super();
            this.adapter = adapter;
            this.originalList = new ArrayList<MyClipData>(originalList);
            this.filteredValues = new ArrayList<MyClipData>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The same list object is reused for every pass; results.values gets a copy, so the next
            // pass does not change a list that publishResults is still reading.
            filteredValues.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint restores every unfiltered clip.
            if (constraint.length() == 0) {
                filteredValues.addAll(originalList);
            } else {
                final int count = originalList.size();
                for (int i = 0; i < count; i++) {
                    final MyClipData data = originalList.get(i);
                    // Clips with null text are skipped; the rest are kept when their lowercased
                    // text contains the constraint.
                    if(data.getClipText()!=null){
                        if (data.getClipText().toLowerCase().contains(constraint)) {
                            Log.d("aaa","追加："+data.getClipText());
                            filteredValues.add(data);
                        }
                    }

                }
            }
            results.count = filteredValues.size();
            results.values = new ArrayList<MyClipData>(filteredValues);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Log.d("publishResults","results :" + results.count);
            @SuppressWarnings("unchecked")
            List<MyClipData> items = (ArrayList<MyClipData>) results.values;
            // Runs on the UI thread and refills `values` in place, so the list the caller passed
            // in changes too.
            values.clear();
            values.addAll(items);
            adapter.notifyDataSetChanged();
        }
        public void deleteAt(int position) {
           // Removes by index from the unfiltered list only; the displayed list is untouched.
           originalList.remove(position);
        }

        public void deleteData(MyClipData pData){
            // Removes the first unfiltered clip whose id matches, leaving the displayed list
            // alone.
            for(int i = 0; i<originalList.size(); i++){
                if(originalList.get(i).getId()==pData.getId()){
                    originalList.remove(i);
                    break;
                }
            }
        }

    }

}
