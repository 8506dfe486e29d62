/*
 * Downloads the question and answer list from the GetQA endpoint and posts it to the main thread
 * as QA objects. getQA sends fixed parameters through HttpCollect with this core as the callback,
 * and onCallBack parses the JSON array reply.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.QA;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QACore extends BaseCore implements INetCallBack{

    private static final String GET_QA_URL = "GetQA";
    public static final int GET_QA_CODE = 1;

    public QACore(Context context) {
        super(context);
    }

    public QACore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    public void getQA(){
        Map<String,String> getQAMap = new HashMap<>();
        // The request is always page 1 with num 100 and uid "0", so repeated calls ask for the
        // same data.
        getQAMap.put("num","100");
        getQAMap.put("uid","0");
        getQAMap.put("page","1");
        HttpCollect getQACollect = new HttpCollect(getContext(),GET_QA_URL,GET_QA_CODE,getQAMap,this);
        getQACollect.post();
    }
    @Override
    public void onCallBack(String responseStr, int code) {
        if (GET_QA_CODE == code){
            try {
                // A reply that is not a JSON array posts nothing. Otherwise every element becomes
                // a QA, and a missing Qcontent or Acontent keeps its default.
                JSONArray jsonArray = new JSONArray(responseStr);
                List<QA> qaList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject json = jsonArray.getJSONObject(i);
                    QA qa = new QA();
                    if (json.has("Qcontent")){
                        qa.setQcontent(json.getString("Qcontent"));
                    }
                    if (json.has("Acontent")){
                        qa.setAcontent(json.getString("Acontent"));
                    }
                    qaList.add(qa);
                }
                asycToMain(GET_QA_CODE,qaList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Failures post nothing, so a caller gets no GET_QA_CODE reply for them.
     */
    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }
}
