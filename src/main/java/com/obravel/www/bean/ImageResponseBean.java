/*
 * Mirrors the nested guide reply: result holds cdSetupNet, which holds the context string, so a
 * caller walks getResult().getCdSetupNet().getContext() and must allow null at each level.
 */
package com.obravel.www.bean;

/**
 * 蓝牙激活引导接口返回，result.cdSetupNet.context 为引导页 HTML
 */
public class ImageResponseBean {

    private boolean success;
    private String message;
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private CdSetupNetBean cdSetupNet;

        public CdSetupNetBean getCdSetupNet() {
            return cdSetupNet;
        }
    }

    public static class CdSetupNetBean {
        private String context;

        public String getContext() {
            return context;
        }
    }
}
