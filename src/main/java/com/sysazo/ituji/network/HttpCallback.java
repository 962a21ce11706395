/*
 * Callback interface reporting a finished request's success flag, error text and tag.
 */
package com.sysazo.ituji.network;

public interface HttpCallback {
    public void onFinish(boolean success,String error,String tag);
}
