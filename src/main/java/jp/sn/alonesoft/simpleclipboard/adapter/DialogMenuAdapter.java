/*
 * Builds the rows of a dialog menu list from DialogMenuData entries, each with a title, an
 * optional summary and an optional icon. One row index, disablePosition, is drawn and reported as
 * disabled; the default INVALID_POSITION matches no row, so then every row is enabled. Icons stay
 * hidden until setDisplayIcon(true) is called, because isDisplayIcon starts false. Rows are
 * recycled through a ViewHolder kept in each row view's tag.
 */
package jp.sn.alonesoft.simpleclipboard.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.dataclass.DialogMenuData;

// カスタムクラス。 ArrayAdapter<T>を継承する
// 独自のViewを構築する
public class DialogMenuAdapter extends ArrayAdapter<DialogMenuData> {

    private ArrayList<DialogMenuData> dataList;
    Context context;
    /**
     * Holds whichever holder getView used last; it is overwritten on every call.
     */
    private ViewHolder holder;
    private int layoutId;

    private static final int INVALID_POSITION = -1;
    private int disablePosition;

    public DialogMenuAdapter(Context context, ArrayList<DialogMenuData> pList) {
        this(context,pList,INVALID_POSITION);
    }

    public DialogMenuAdapter(Context context, ArrayList<DialogMenuData> pList , int disablePosition) {
        // Resource id 0 is passed because getView inflates layoutId itself rather than relying on
        // ArrayAdapter's default view.
        super(context, 0, pList);
        this.context = context;
        layoutId = R.layout.list_item_popup_menu;
        dataList = pList;
        this.disablePosition = disablePosition;

    }



    // ArrayAdapter<T>のgetViewをオーバーライド
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the layout_ parameters on the XML root are not applied.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
            convertView = ll;
            holder = new ViewHolder();

            holder.menuTitle = ll.findViewById(R.id.text_menu);
            holder.menuSummary = ll.findViewById(R.id.text_menu_summary);
            holder.icon = ll.findViewById(R.id.menu_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DialogMenuData data = dataList.get(position);
        holder.menuTitle.setText(data.getMenuTitle());
        // A null or empty summary is hidden with GONE so it takes no space; otherwise VISIBLE is
        // set again, since a recycled row may have had it hidden.
        if(data.getSummary()==null || "".equals(data.getSummary())){
            holder.menuSummary.setVisibility(View.GONE);
        }else{
            holder.menuSummary.setVisibility(View.VISIBLE);
            holder.menuSummary.setText(data.getSummary());
        }

        if(position == disablePosition){
            // Disabling the view only changes how it looks; isEnabled below is what makes the list
            // treat this row as not clickable.
            convertView.setEnabled(false);
            holder.menuTitle.setTextColor(getColorFromResources(context,R.color.colorPrimary));
            holder.icon.setColorFilter(getColorFromResources(context,R.color.colorPrimary));
        }else{
            convertView.setEnabled(true);
            TypedValue outValue = new TypedValue();
            // Enabled rows get the theme's selectableItemBackground and the normal text color.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            convertView.setBackgroundResource(outValue.resourceId);

            holder.menuTitle.setTextColor(getColorFromResources(context, R.color.colorDialogMenuItemText));
            holder.icon.setColorFilter(getColorFromResources(context, R.color.colorPrimary));
        }

        // An icon id of -1 means the entry has no icon.
        if (!this.isDisplayIcon || data.getIconResId() == -1) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(data.getIconResId());
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DialogMenuData getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // With the default disablePosition of -1, this is true for every real row.
        return position != disablePosition;
    }


    private class ViewHolder {
        TextView menuTitle;
        TextView menuSummary;
        ImageView icon;
    }

    private int getColorFromResources(Context context, int resId) {
        // Context.getColor exists only from API 23 (M); older devices use Resources.getColor.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getColor(resId)
                : context.getResources().getColor(resId);
    }

    private boolean isDisplayIcon;
    public boolean isDisplayIcon() {
        return isDisplayIcon;
    }

    public void setDisplayIcon(boolean displayIcon) {
        isDisplayIcon = displayIcon;
    }
}
