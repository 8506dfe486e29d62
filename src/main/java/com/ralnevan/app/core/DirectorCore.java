/*
 * Fetches one article by a fixed id from GetNews and turns the first element of the JSON array
 * reply into an NDataBean. postDirector sends the request with this object as HttpCollect's
 * callback. onCallBack reacts only to CEO_CODE and hands the bean to asycToMain under that code.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorCore extends BaseCore implements INetCallBack {
    /**
     * This code must match what postDirector passes to HttpCollect, since onCallBack uses it to
     * recognise the reply.
     */
    public static final int CEO_CODE = 4;
    private String CEO_URL = "GetNews";

    public DirectorCore(Context context) {
        super(context);
    }

    public DirectorCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {
        if (CEO_CODE == code) {
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                // Only index 0 is read. An empty array throws JSONException here, and so does an
                // integer field whose value is not a number; in either case no bean is handed on.
                JSONObject json = jsonArray.getJSONObject(0);
                NDataBean nDataBean = new NDataBean();
                if (json.has("Nid")) {
                    int id = json.getInt("Nid");
                    nDataBean.setNid(id);
                }
                if (json.has("Ntittle")) {
                    String title = json.getString("Ntittle");
                    nDataBean.setNtittle(title);
                }
                if (json.has("Ncontent")) {
                    String content = json.getString("Ncontent");
                    nDataBean.setNcontent(content);
                }
                if (json.has("Nishot")){
                    int isHot= json.getInt("Nishot");
                    nDataBean.setNishot(isHot);
                }
                if (json.has("Ntype")){
                    int Ntype= json.getInt("Ntype");
                    nDataBean.setNtype(Ntype);
                }
                if (json.has("Ncreatdate")) {
                    String dateJson = json.getString("Ncreatdate");
                    // The date string is stored after DateTools.splitDate; the other fields are
                    // copied as received when their key is present.
                    nDataBean.setNcreatdate(DateTools.splitDate(dateJson));
                }
                if (json.has("Npic")) {
                    String image = json.getString("Npic");
                    nDataBean.setNpic(image);
                }
                asycToMain(CEO_CODE, nDataBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    public void postDirector() {
        Map<String, String> map = new HashMap<String, String>();
        // The id is a fixed string, so each call requests the same article.
        map.put("id", "15");
        HttpCollect ceoHttpCollect = new HttpCollect(getContext(), CEO_URL, CEO_CODE, map, this);
        ceoHttpCollect.post();
    }
}
