/*
 * Requests one fixed page of articles from GetNewsList and turns the JSON array reply into
 * AssistSellData items, which are handed to asycToMain under ASSIST_SELL_DATA_CODE.
 * postAssistSellData starts the request with this object as HttpCollect's callback, and onCallBack
 * handles the reply only when its code matches.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.AssistSellData;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistSellDataCore extends BaseCore implements INetCallBack {
    public static final int ASSIST_SELL_DATA_CODE = 1;
    private static final String ASSIST_SELL_DATA_URL = "GetNewsList";

    public AssistSellDataCore(Context context) {
        super(context);
    }

    public AssistSellDataCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {
        if(code == ASSIST_SELL_DATA_CODE){
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                List<AssistSellData> assistList = new ArrayList<AssistSellData>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Only Nid, Ntittle, Ncontent and Ncreatdate are copied; the content is stored
                    // as received, and the date goes through DateTools.splitDate.
                    AssistSellData assistSellData = new AssistSellData();
                    if (json.has("Nid")) {
                        int id = json.getInt("Nid");
                        // An entry whose Nid is 101 is dropped before its other fields are read
                        // and never reaches the list; an entry with no Nid key is kept with its id
                        // unset.
                        if(id == 101) {
                            continue;
                        }
                        assistSellData.setWritingsId(id);
                    }
                    if (json.has("Ntittle")) {
                        String title = json.getString("Ntittle");
                        assistSellData.setWritingsTitle(title);
                    }
                    if (json.has("Ncontent")) {
                        String content = json.getString("Ncontent");
                        assistSellData.setWritingsContent(content);
                    }
                    if (json.has("Ncreatdate")) {
                        String dateJson = json.getString("Ncreatdate");
                        assistSellData.setWritingsTime(DateTools.splitDate(dateJson));
                    }
                    assistList.add(assistSellData);
                }
                // A JSONException on any element abandons the whole list, so nothing is posted for
                // that reply. Otherwise the list keeps the array's order, without the skipped
                // entries.
                asycToMain(ASSIST_SELL_DATA_CODE, assistList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    /**
     * The i, num and page values are fixed strings, so each call sends the same three parameters.
     */
    public void postAssistSellData(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("i", "12");
        map.put("num", "4");
        map.put("page", "1");
        HttpCollect assistSellDataCollect = new HttpCollect(getContext(), ASSIST_SELL_DATA_URL, ASSIST_SELL_DATA_CODE, map, this);
        assistSellDataCollect.post();
    }

}
