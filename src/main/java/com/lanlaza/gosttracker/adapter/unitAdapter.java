package com.lanlaza.gosttracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlaza.gosttracker.R;
import com.lanlaza.gosttracker.bean.BeanUnit;

import java.util.List;

/**
 * The drawer's unit rows: each unit's name, in the order of the list it is given ("See All Units"
 * first when the list starts with it). The selected row is highlighted; -1 selects none.
 */
public class unitAdapter extends BaseAdapter {
    private final Context context;
    private final List<BeanUnit> units;
    private int selectedItem = -1;

    public unitAdapter(Context context, List<BeanUnit> units) {
        this.context = context;
        this.units = units;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_list, parent, false));
        row.setText(units.get(position).getName());
        row.setBackgroundColor(position == selectedItem
                ? context.getResources().getColor(R.color.row_selected) : Color.TRANSPARENT);
        return row;
    }
}
