/*
 * Version-check reply: getSuccess flags the call and getResult holds a ResultDTO of four strings.
 */
package com.obravel.www.update;

/**
 * 版本检查接口返回
 */
public class CustomResult {

    private boolean success;
    private ResultDTO result;

    public boolean getSuccess() {
        return success;
    }

    public ResultDTO getResult() {
        return result;
    }

    /**
     * Every value stays a String here, so a numeric comparison has to parse it first, and
     * Integer.parseInt throws on text that is not digits.
     */
    public static class ResultDTO {
        private String version; // 版本号(整数)，与 versionCode 比较
        private String versionCode; // 版本名称
        private String note; // 更新说明
        private String url; // 下载地址

        public String getVersion() {
            return version;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getNote() {
            return note;
        }

        public String getUrl() {
            return url;
        }
    }
}
