/*
 * Turns the update server's JSON into an XUpdate result. Both parseJson variants use the same
 * parse. An update is reported when the server's version number is greater than the installed
 * version code, always as forced and not ignorable. Any exception, or a response with success
 * false, yields null.
 */
package com.obravel.www.update;

import com.blankj.utilcode.util.AppUtils;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xutil.net.JsonUtil;

public class CustomUpdateParser implements IUpdateParser {
    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        //解析json，返回更新实体类UpdateEntity
        return getParseResult(json);
    }

    private UpdateEntity getParseResult(String json) {
        try {
            CustomResult result = JsonUtil.fromJson(json, CustomResult.class);
            CustomResult.ResultDTO resultDTO = result.getResult();
            // The version must be a base-10 integer: "12" against installed code 10 gives
            // hasUpdate true, while "1.2" throws NumberFormatException, which is caught, and null
            // is returned.
            int version = Integer.valueOf(resultDTO.getVersion());
            int appCode = AppUtils.getAppVersionCode();
            if (result != null && result.getSuccess()) {
                return new UpdateEntity()
                        .setHasUpdate(version > appCode)
                        // 强更检查，非强更升级需要关闭这行配置
                        .setForce(true)
                        // 忽略此版本检查，非强更升级需要开启这行配置
                        .setIsIgnorable(false)
                        .setVersionCode(version)
                        .setVersionName(resultDTO.getVersionCode())
                        .setUpdateContent(resultDTO.getNote())
                        .setDownloadUrl(resultDTO.getUrl())
                        .setSize(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any caught exception or when success is false.
        return null;
    }

    @Override
    public void parseJson(String json, IUpdateParseCallback callback) throws Exception {
        //解析json，通过callback返回更新实体类UpdateEntity
        callback.onParseResult(getParseResult(json));
    }

    @Override
    public boolean isAsyncParser() {
        // Declares the parser synchronous.
        return false;
    }
}
