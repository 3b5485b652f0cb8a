/*
 * Request callback: a typed result or an error code and message, followed by onFinish.
 */
package com.selvivo.http;

public interface OnHttpResultHandler<E> {

    void onSuccess(E result);

    void onError(int code, String message);

    /**
     * Server calls this after onSuccess or onError, and also when checkNetWork refuses a request.
     */
    void onFinish();

}
