/*
 * postNewDetail sends the id to the GetNews endpoint through HttpCollect, with this core as the
 * callback. onCallBack turns the reply into a News before handing it to asycToMain. Fields missing
 * from the reply keep the News defaults, and a reply that is not a JSON object posts nothing.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a single news item by id and reads the JSON object that comes back into a News, which
 * is posted to the main thread under NEW_DETAIL_CODE.
 */
public class NewDetailCore extends BaseCore implements INetCallBack {

    public NewDetailCore(Context context) {
        super(context);
    }

    public NewDetailCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    public static final int NEW_DETAIL_CODE = 1;

    /**
     * Endpoint name handed to HttpCollect. It is an instance field, unlike the static request
     * code.
     */
    public final String NEW_DETAIL_URL = "GetNews";


    @Override
    public void onCallBack(String responseStr, int code) {
        // Null or empty replies, and replies for any other code, are dropped without posting
        // anything.
        if (responseStr != null && !responseStr.equals("") && code == NEW_DETAIL_CODE){
            try{
                News news = new News();
                JSONObject detailJson = new JSONObject(responseStr);
                if (detailJson.has("Nid")){
                    news.setNewId(detailJson.getInt("Nid"));
                }
                if (detailJson.has("Ntittle")){
                    news.setNewTitle(detailJson.getString("Ntittle"));
                }
                if (detailJson.has("Ncontent")){
                    news.setNewContent(detailJson.getString("Ncontent"));
                }
                if (detailJson.has("Nishow")){
                    news.setNewIsShow(detailJson.getInt("Nishow"));
                }
                if (detailJson.has("Nishot")){
                    news.setNewIsHot(detailJson.getInt("Nishot"));
                }
                if (detailJson.has("Ntype")){
                    news.setNewType(detailJson.getInt("Ntype"));
                }
                if (detailJson.has("Ncreatdate")){
                    // The date arrives wrapped, for example "/Date(1500000000000)/". The text
                    // after the last '(' is cut at the first ')', leaving 1500000000000, which is
                    // read as milliseconds since the epoch and formatted by DateTools.
                    try {
                        String dateJson = detailJson.getString("Ncreatdate");
                        String[] dateParts = dateJson.split("\\(");
                        String lastPart = dateParts[dateParts.length - 1];
                        String longDate = lastPart.split("\\)")[0];
                        Date date = new Date(Long.parseLong(longDate));
                        news.setNewTime(DateTools.formatDate(date));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                asycToMain(NEW_DETAIL_CODE, news);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Request failures post nothing, so a caller waiting on NEW_DETAIL_CODE gets no reply for
     * them.
     */
    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }
    /**
     * 发送获取新闻详情请求
     * @param newID 新闻ID
     */
    public void postNewDetail(int newID){
        HashMap<String,String> newDetailMap = new HashMap<>();
        newDetailMap.put("id", String.valueOf(newID));
        HttpCollect newDetailCollect = new HttpCollect(getContext(),NEW_DETAIL_URL,NEW_DETAIL_CODE,newDetailMap,this);
        newDetailCollect.post();
    }
}
