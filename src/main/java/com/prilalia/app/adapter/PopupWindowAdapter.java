package com.prilalia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalia.app.R;
import com.prilalia.app.model.PopupDataModel;

import java.util.List;

/**
 * Overflow-menu rows (icon + text) in list order, so a clicked position indexes the caller's list.
 */
public class PopupWindowAdapter extends BaseAdapter {

    Context mContext;
    List<PopupDataModel> mData;

    public PopupWindowAdapter(Context context, List<PopupDataModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_item, parent, false);
        ImageView icon = convertView.findViewById(R.id.popup_icon);
        TextView text = convertView.findViewById(R.id.popup_text);
        icon.setImageResource(mData.get(position).getIcon());
        text.setText(mData.get(position).getActionText());
        return convertView;
    }
}
