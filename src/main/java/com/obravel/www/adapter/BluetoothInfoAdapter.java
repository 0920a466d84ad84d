/*
 * Shows a list of Bluetooth devices, one row per device with its name. Each row gets a rounded
 * white card background. The row whose position equals the selected index also gets a
 * theme-colored border. The background is rebuilt on every bind, so changing the selection only
 * needs a refresh.
 */
package com.obravel.www.adapter;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.noober.background.drawable.DrawableCreator;
import com.obravel.www.R;

import java.util.List;

public class BluetoothInfoAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    /**
     * Adapter position of the highlighted row; -1 matches no row, so nothing is highlighted until
     * setSelectedItem is called.
     */
    private int selectedItem = -1;

    public BluetoothInfoAdapter(List<BluetoothDevice> data) {
        super(R.layout.layout_bluetooth_info_list, data);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // A full refresh rebinds every row, so the old selected row loses its border and the new
        // one gains it.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        helper.setText(R.id.tvDeviceName, item.getName());
        // The layout position is the value compared with selectedItem to choose the border color.
        Drawable drawable = getDrawableByPosition(helper.getLayoutPosition());
        LinearLayout llItem = helper.itemView.findViewById(R.id.llItem);
        llItem.setBackground(drawable);
    }

    private Drawable getDrawableByPosition(int position) {
        DrawableCreator.Builder builder = new DrawableCreator.Builder()
                .setCornersRadius(SizeUtils.dp2px(8))
                .setSolidColor(getColor(R.color.white))
                .setStrokeColor(getColor(R.color.white))
                .setStrokeWidth(SizeUtils.dp2px(1));
        // Only the stroke color differs; with selectedItem 2, row 2 gets a 1dp theme-color border
        // and the others keep a white border that blends into the white fill.
        if (position == selectedItem) {
            builder.setStrokeColor(getColor(R.color.uni_mat_theme_color));
        } else {
            builder.setStrokeColor(getColor(R.color.white));
        }
        return builder.build();
    }

    private int getColor(int resid) {
        return Utils.getApp().getColor(resid);
    }
}
