/*
 * Sends login, registration and password-reset forms to fixed HTTP endpoints, adding the device
 * model, platform, app version and network type to each, and uploads video play history. The post
 * methods build a parameter map, add the device fields through addDaviceMap, and post it with
 * HttpJsonCollect under that request's own code. submitVideoPlay loads the play history on a
 * ThreadManager thread and keeps it in fields with the user id. It then signals a Handler, whose
 * message calls ApiHelp.videoPlay on the Handler's thread.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.net.HttpJsonCollect;
import com.ralnevan.app.thread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginCore extends BaseCore implements INetCallBack {
    private static final String LOGIN_URL = "https://api.service.example/Index.php?p=tv&c=user&a=Login";
    private static final String REGISTER_URL = "https://api.service.example/Index.php?p=tv&c=user&a=Register";
    private static final String RESET_URL = "https://api.service.example/Index.php?p=tv&c=user&a=Reset";
    private static final String SENDMSG_URL = "https://api.service.example/Index.php?p=tv&c=user&a=SendMsg";
    /**
     * Request codes passed to HttpJsonCollect, so a callback can tell which request a reply
     * belongs to.
     */
    private static final int LOGIN_REQUEST = 0;
    private static final int REGISTER_REQUEST = 1;
    private static final int RESET_REQUEST = 2;
    private static final int SENDMSG_REQUEST = 3;

    /**
     * Kept in its own field because addDaviceMap, the background Runnable and the Handler all need
     * it.
     */
    private Context context;

    public LoginCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
        this.context = context;
    }

    public void postLogin(String logName, String password, String deviceToken) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_name", logName);
        map.put("password", password);
        map.put("device_token", deviceToken);
        // Device keys are added after the caller's keys. None of them overlap, so no form value is
        // replaced.
        addDaviceMap(map, context);
        HttpJsonCollect httpCollect = new HttpJsonCollect(getContext(), false, LOGIN_URL, LOGIN_REQUEST, map, this);
        httpCollect.post();
    }

    public void postRegister(String mobile, String password, String msgCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("sms_code", msgCode);
        map.put("password", password);
        addDaviceMap(map, context);
        HttpJsonCollect httpCollect = new HttpJsonCollect(getContext(), false, REGISTER_URL, REGISTER_REQUEST, map, this);
        httpCollect.post();
    }

    public void postResetPwd(String mobile, String password, String msgCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("sms_code", msgCode);
        map.put("password", password);
        addDaviceMap(map, context);
        HttpJsonCollect httpCollect = new HttpJsonCollect(getContext(), false, RESET_URL, RESET_REQUEST, map, this);
        httpCollect.post();
    }

    public void postSendMsg(String mobile, String msgType) {
        ApiHelp.getInstance();
    }


    @Override
    public void onCallBack(String responseStr, int code) {

    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    /**
     * 添加设备信息
     */
    private void addDaviceMap(Map<String, String> map, Context context) {
        // Builds four device fields: the model from Build.MODEL, a fixed platform label, the app's
        // versionName, and the network label from GetNetworkType.
        String model = Build.MODEL;
        String PhoneType = "Android";
        PackageManager pm = context.getPackageManager();

        // If the package lookup fails, the exception is only printed and appversion is sent as an
        // empty string.
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = "";
        if (info != null) {
            versionName = info.versionName;
        }
        String netWork = GetNetworkType(context);

        map.put("network", netWork);
        map.put("device_xh", model);
        map.put("device_bb", PhoneType);
        map.put("appversion", versionName);
    }

    /**
     * 获取网络类型
     */
    public static String GetNetworkType(Context contenxt) {
        // Returns an empty string when no network is connected, or when the connected network is
        // neither Wi-Fi nor mobile.
        String strNetworkType = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) contenxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();
                int networkType = networkInfo.getSubtype();
                // Known mobile subtypes map to generation labels; for example, NETWORK_TYPE_HSPA
                // gives "3G" and NETWORK_TYPE_LTE gives "4G".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            strNetworkType = "3G";
                        } else {
                            strNetworkType = subtypeName;
                        }

                        break;
                }
            }
        }

        return strNetworkType;
    }

    /**
     * userId is set on the calling thread and videoBeanList on the background thread; the Handler
     * reads both when its message arrives. A second call before that message is handled replaces
     * both values.
     */
    private String userId;
    private List<VideoBean> videoBeanList;
    /**
     * Created with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that built this LoginCore. The message carries no data and only triggers videoPlay with the
     * current field values; a JSONException from videoPlay is printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApiHelp apiHelp = ApiHelp.getInstance();
            try {
                apiHelp.videoPlay(context, new ApiHelp.IApiCallBack() {
                    @Override
                    public void onApiCallBack(Object object, int code) {

                    }
                }, userId, videoBeanList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The history is read off the calling thread, then sendEmptyMessage(0) moves the upload to the
     * Handler's thread. The list is assigned before the message is sent, so the Handler sees it.
     */
    public void submitVideoPlay(String userId) {
        this.userId = userId;
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                TvPlayHistoryCore tvPlayHistoryCore = new TvPlayHistoryCore();
                videoBeanList = tvPlayHistoryCore.getPlayHistory(context);
                handler.sendEmptyMessage(0);
            }
        });

    }
}
