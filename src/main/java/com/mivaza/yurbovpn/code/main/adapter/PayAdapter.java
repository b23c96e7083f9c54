/*
 * Binds each PayEntity of the given list to an item_pay row, putting its title in tvTitle and its
 * tip in tvTip.
 */
package com.mivaza.yurbovpn.code.main.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valnorex.framework.app.PayEntity;
import com.mivaza.yurbovpn.R;

import java.util.List;

/**
 * Plan rows: title and tip.
 */
public class PayAdapter extends BaseQuickAdapter<PayEntity, BaseViewHolder> {

    public PayAdapter(List<PayEntity> data) {
        super(R.layout.item_pay, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayEntity item) {
        helper.setText(R.id.tvTitle, item.getTitle());
        helper.setText(R.id.tvTip, item.getTip());
    }
}
