/*
 * Result callback for FFNetWork requests, always invoked on the main thread.
 */
package com.cynoza.savemoney.framework.http;

public interface FFNetWorkCallBack<T> {
    void onSuccess(T t);

    boolean onFail(T t);
}
