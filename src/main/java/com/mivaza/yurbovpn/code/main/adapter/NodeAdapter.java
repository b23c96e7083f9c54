/*
 * Shows region names in item_node rows. The row at the chosen position gets the button colour and
 * the other rows are transparent.
 */
package com.mivaza.yurbovpn.code.main.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valnorex.framework.app.NodeEnitity;
import com.mivaza.yurbovpn.R;

import java.util.List;

/**
 * Node rows by region; the selected row is highlighted.
 */
public class NodeAdapter extends BaseQuickAdapter<NodeEnitity, BaseViewHolder> {
    private int selectedPosition = -1;

    public NodeAdapter(List<NodeEnitity> data) {
        super(R.layout.item_node, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row, so the previous row loses its highlight as the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeEnitity item) {
        helper.setText(R.id.tvRegion, item.getRegion());
        // This is a reference match against the item at that position, so only that exact object
        // counts as selected.
        boolean selected = item == getItem(selectedPosition);
        helper.itemView.setSelected(selected);
        helper.itemView.setBackgroundColor(selected ? helper.itemView.getResources().getColor(R.color.button) : Color.TRANSPARENT);
    }
}
