/*
 * Minimal BaseCore that registers as an INetCallBack but leaves both callbacks empty, so nothing
 * it receives is parsed, stored or passed on.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;

public class TVCore extends BaseCore implements INetCallBack {
    public TVCore(Context context) {
        super(context);
    }

    public TVCore(Context context, IAsyncExcuter asyncExcuter) {
        super(context, asyncExcuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {

    }

    @Override
    public void onCallError(Throwable error, int code, String msg) {

    }
}
