/*
 * Fills the Bluetooth row layout from plain strings, setting only the device-name text, with no
 * selection state or custom background.
 */
package com.obravel.www.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obravel.www.R;

import java.util.List;

public class TestBluetoothInfoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public TestBluetoothInfoAdapter(List<String> data) {
        super(R.layout.layout_bluetooth_info_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tvDeviceName, item);
    }
}
