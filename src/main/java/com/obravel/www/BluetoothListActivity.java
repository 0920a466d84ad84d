/*
 * Lists the names of nearby BLE devices found by a scan on the shared client from ClientManager.
 * onCreate binds the names list to the adapter and asks for permission through AnlMatWifiHelper.
 * The search starts only once onPermissionAllowed fires. The search callbacks are the only writers
 * of names: onSearchStarted empties it and onDeviceFounded appends each new non-empty name, each
 * change followed by notifyDataSetChanged. onDestroy stops the scan on that shared client.
 */
package com.obravel.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.obravel.www.adapter.TestBluetoothInfoAdapter;
import com.obravel.www.utils.AnlMatWifiHelper;
import com.obravel.www.utils.ClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表：搜索附近的 BLE 设备并列出名称
 */
public class BluetoothListActivity extends AppCompatActivity {

    /**
     * Holds distinct, non-empty names in the order first seen, so a device reported twice, or two
     * devices with one name, gives a single row.
     */
    private final List<String> names = new ArrayList<>();
    private TestBluetoothInfoAdapter adapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BluetoothListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);

        adapter = new TestBluetoothInfoAdapter(names);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        // 与其他蓝牙搜索一样，先申请蓝牙权限
        new AnlMatWifiHelper().permissionCheck(new AnlMatWifiHelper.PermissionListener() {
            @Override
            public void onPermissionAllowed() {
                search();
            }
        });
    }

    private void search() {
        // A BLE-only search of 5000 ms per round, run for two rounds, as the library builder's
        // duration and times arguments.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 2).build();
        ClientManager.getClient().search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                // Clearing here means a repeated search starts from an empty list instead of
                // keeping the rows of the last one.
                names.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                String name = result.device.getName();
                // 同名设备只显示一次
                if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                    names.add(name);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The client is process-wide, so without this stop a running scan would keep calling back
        // into this finished activity's list.
        ClientManager.getClient().stopSearch();
        super.onDestroy();
    }
}
