package com.obravel.www;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.blankj.utilcode.util.Utils;

/**
 * 应用入口，AnlMatWifiHelper.initIot 把 Utils.getApp() 当作 AApplication 使用
 */
public class MyApplication extends AApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 工具类初始化
        Utils.init(this);
    }
}
