/*
 * Checks whether a newer app build is available. updata() sends the installed versionName to
 * ApiHelp.getQJAppVersion, and its anonymous callback parses the JSON reply and posts updataCode
 * to the main thread with a flag and the goto_url value. onCallBack does the same parsing for
 * replies that arrive through the INetCallBack path and posts without a URL. Versions are compared
 * as integers after their dots are removed. Both paths act only when code.errorCode is 0 and a
 * datas object is present.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.ApiHelp;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCore extends BaseCore implements INetCallBack {

    public MainCore(Context context) {
        super(context);
    }

    public MainCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    /**
     * Public, static and not final, so every instance shares it. It is the only code onCallBack
     * accepts and the code that both update paths post.
     */
    public static int updataCode = 1;

    @Override
    public void onCallBack(String responseStr, int code) {
        if (updataCode == code) {
            Log.e("responseStr", responseStr);
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject codeJson = jsonObject.getJSONObject("code");
                if (codeJson.has("errorCode")) {
                    int errorCode = codeJson.getInt("errorCode");
                    if (errorCode == 0 && jsonObject.has("datas")) {
                        // This remote version is used when datas has no MyProperty. Against an
                        // installed "1.0.0" (100) it still takes the equal-or-newer branch below.
                        int version = 100;
                        JSONObject datasJson = jsonObject.getJSONObject("datas");
                        if (datasJson.has("MyProperty")) {
                            String versionS = datasJson.getString("MyProperty");
                            // Dots are stripped before parsing, so "2.0.1" gives 201 and "1.10.0"
                            // gives 1100.
                            version = Integer.parseInt(versionS.replaceAll("\\.", ""));
                            Log.e("lym", "version:" + version);
                        }
                        if (datasJson.has("IsForce")) {
                            try {
                                String isForce = datasJson.getString("IsForce");
                                PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                // An installed version equal to the remote one also counts here,
                                // so 201 <= 201 goes on to check IsForce. As the comments inside
                                // say, true marks an optional update and false a forced one. Any
                                // IsForce value other than "0" or "1" posts nothing.
                                if (Integer.parseInt(pi.versionName.replaceAll("\\.", "")) <= version) {
                                    if (isForce.equals("0")) {
                                        //非强制更新
                                        asycToMain(updataCode, true);
                                    } else if (isForce.equals("1")) {
                                        //强制更新
                                        asycToMain(updataCode, false);
                                    }
                                } else {
                                    // When the installed version is higher, the optional-update
                                    // flag true is posted.
                                    asycToMain(updataCode, true);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    /**
     * Reads the installed versionName first and sends it with the request along with index 0. Any
     * exception thrown while starting the request is swallowed by the empty catch at the end.
     */
    public void updata() {
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            ApiHelp apiHelp = ApiHelp.getInstance();
            apiHelp.getQJAppVersion(getContext(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int index) {
                    // The reply object is expected to be the raw JSON string and is cast without a
                    // check.
                    String responseStr = (String) object;
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        JSONObject codeJson = jsonObject.getJSONObject("code");
                        if (codeJson.has("errorCode")) {
                            int errorCode = codeJson.getInt("errorCode");
                            if (errorCode == 0 && jsonObject.has("datas")) {
                                int version = 100;
                                JSONObject datasJson = jsonObject.getJSONObject("datas");
                                if (datasJson.has("MyProperty")) {
                                    String versionS = datasJson.getString("MyProperty");
                                    version = Integer.parseInt(versionS.replaceAll("\\.", ""));
                                    Log.e("lym", "version:" + version);
                                }
                                // Stays empty when datas has no goto_url, and is passed on
                                // unchanged with either flag.
                                String gotoUrl = "";
                                if (datasJson.has("goto_url")){
                                    gotoUrl = datasJson.getString("goto_url");
                                }
                                if (datasJson.has("IsForce")) {
                                    try {
                                        String isForce = datasJson.getString("IsForce");
                                        PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                        int versionNameTemp = Integer.parseInt(pi.versionName.replaceAll("\\.", ""));
                                        // This path needs a strictly higher remote version.
                                        // Installed 120 against remote 123 posts, but 123 against
                                        // 123 posts nothing, and an installed version that is
                                        // higher posts nothing either.
                                        if (versionNameTemp < version) {
                                            if (isForce.equals("0")) {
                                                //非强制更新
                                                asycToMain(updataCode, true, gotoUrl);
                                            } else if (isForce.equals("1")) {
                                                //强制更新
                                                asycToMain(updataCode, false, gotoUrl);
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, pi.versionName, 0);
        } catch (Exception e) {
        }
    }

}
