/*
 * Contract for a command that publishes data, handles the server's reply, and gives the numeric
 * type PushRegistry matches it by.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.http.response.CommonResponse;

public interface ActionHandler<T> {
    void send(Context context, T t) throws Exception;

    void onResponse(Context context, String topic, String message, CommonResponse response) throws Exception;

    int getType();
}
