/*
 * Loads a fixed page of download entries from GetNewsList and turns each JSON array element into
 * an NDataBean; the list goes to asycToMain under DOWNLOAD_CENTER_CODE. Each entry's HTML content
 * is kept whole, and the link target inside it is also parsed out with Jsoup and stored in the
 * bean's Npic field. postDownloadList starts the request with this object as HttpCollect's
 * callback.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownLoadCenterCore extends BaseCore implements INetCallBack {
    public static final int DOWNLOAD_CENTER_CODE = 1;
    private static final String DOWNLOAD_CENTER_URL = "GetNewsList";

    public DownLoadCenterCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {
        if(code == DOWNLOAD_CENTER_CODE){
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                List<NDataBean> nDataBeans = new ArrayList<>();
                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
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
                        // 取html内容中链接的href存入Npic
                        Document doc = Jsoup.parse(content);
                        nDataBean.setNcontent(content);
                        // Elements.attr returns the href of the first matched anchor that has one,
                        // or an empty string if none does. For <p><a href="a.pdf">A</a><a
                        // href="b.pdf">B</a></p>, Npic becomes a.pdf and the second link is
                        // ignored.
                        String pic = doc.select("a").attr("href");
                        nDataBean.setNpic(pic);
                    }
                    if (json.has("Ncreatdate")) {
                        String dateJson = json.getString("Ncreatdate");
                        nDataBean.setNcreatdate(DateTools.splitDate(dateJson));
                    }
                    // Entries are added in array order; a JSONException on any element drops the
                    // whole list, and nothing is handed on.
                    nDataBeans.add(nDataBean);
                }
                asycToMain(DOWNLOAD_CENTER_CODE, nDataBeans);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {

    }

    public void postDownloadList(){
        Map<String, String> map = new HashMap<String, String>();
        // The i, num and page values are fixed, so each call sends the same request.
        map.put("i", "13");
        map.put("num", "3");
        map.put("page", "1");
        HttpCollect downloadCenterCollect = new HttpCollect(getContext(), DOWNLOAD_CENTER_URL, DOWNLOAD_CENTER_CODE, map, this);
        downloadCenterCollect.post();
    }
}
