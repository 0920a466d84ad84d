/*
 * Shows device records in a list, one row per record with the registered name, MAC and product
 * key. Each row has a rounded white card background built fresh on every bind. The row whose
 * layout position equals the selected index gets a theme-colored border instead of a white one.
 */
package com.obravel.www.adapter;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.noober.background.drawable.DrawableCreator;
import com.obravel.www.R;

import java.util.List;

public class DeviceInfoAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

    /**
     * Position of the highlighted row; the start value -1 matches no row.
     */
    private int selectedItem = -1;

    public DeviceInfoAdapter(List<DeviceInfo> data) {
        super(R.layout.layout_device_info_list, data);
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        // Every row is rebound, not just the old and new selection, so each background is rebuilt.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.setText(R.id.tvDeviceName, item.regDeviceName);
        helper.setText(R.id.tvDeviceMac, item.mac);
        helper.setText(R.id.tvProductKey, item.productKey);

        // A new drawable is made per bind, so rows never share a background object.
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
        // With selectedItem 0, only the first row gets the theme-color stroke; every other row
        // keeps a white stroke on white fill.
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
