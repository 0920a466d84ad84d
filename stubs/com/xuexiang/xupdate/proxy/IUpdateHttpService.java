/*
 * Stand-in for XUpdate's (com.xuexiang) network service type, which no registry serves: the
 * callback that a request's reply reaches.
 */
package com.xuexiang.xupdate.proxy;

public interface IUpdateHttpService {

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }
}
