/*
 * Renders each clip as a list row showing its text, cut to at most TEXT_BODY_MAX_LENGTH
 * characters, and its formatted save date. It reads from the same list it hands to ArrayAdapter
 * and recycles rows through a ViewHolder kept in each view's tag.
 */
package jp.sn.alonesoft.simpleclipboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.constant.MyConst;
import jp.sn.alonesoft.simpleclipboard.dataclass.MyClipData;
import jp.sn.alonesoft.simpleclipboard.util.MyDateUtil;

// カスタムクラス。 ArrayAdapter<T>を継承する
// 独自のViewを構築する
public class DragListAdapter extends ArrayAdapter<MyClipData> {

    private ArrayList<MyClipData> dataList;
    Context context;
    /**
     * Holds whichever holder getView used last; it is overwritten on every call.
     */
    private ViewHolder holder;
    private int layoutId;

    public DragListAdapter(Context context, ArrayList<MyClipData> pList) {
        super(context, 0, pList);

        this.context = context;
        layoutId = R.layout.item_sort_clip_list;
        dataList = pList;

    }

    // ArrayAdapter<T>のgetViewをオーバーライド
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the layout_ parameters on the XML root are not applied.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
            convertView = ll;
            holder = new ViewHolder();
            holder.clipText = ll.findViewById(R.id.text_clip);
            holder.clipDateText = ll.findViewById(R.id.text_clip_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyClipData data = dataList.get(position);

        // getClipText must be non-null here; longer texts are cut to their first
        // TEXT_BODY_MAX_LENGTH characters.
        if(data.getClipText().length()>MyConst.TEXT_BODY_MAX_LENGTH){
            holder.clipText.setText(data.getClipText().substring(0,MyConst.TEXT_BODY_MAX_LENGTH));
        }else {
            holder.clipText.setText(data.getClipText());
        }

        holder.clipDateText.setText(MyDateUtil.longToDateString(context,data.getSaveDate()));

        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change when the list is reordered.
        return position;
    }

    @Override
    public MyClipData getItem(int position) {
        return dataList.get(position);
    }

    private class ViewHolder {
        private ViewGroup ll;
        private TextView clipText;
        private TextView clipDateText;
    }

}
