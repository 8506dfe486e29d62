/*
 * Runs keyword searches against two server endpoints and turns the replies into bean lists.
 * searchPro and searchNew each post the search string with a fixed page size of 10 and page 1
 * through HttpCollect, passing this object as the callback together with a request code.
 * onCallBack uses that code to pick the parser: a JSON array becomes a list of PDataBean or
 * NDataBean, which asycToMain hands on under the same code. No state is kept between calls, so
 * both searches can be in flight at once.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.PDataBean;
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

public class SearchEnterCore extends BaseCore implements INetCallBack{
    /**
     * Endpoint names handed to HttpCollect; the code constant sent with each one is what routes
     * its reply in onCallBack.
     */
    private static final String SEARCH_NEW_URL = "GetNewsListByStr";
    public static final String SEARCH_PRO_URL = "GetProListByStr";

    /**
     * Request codes travel with each post and come back in onCallBack, so they must stay distinct
     * within this class.
     */
    public static final int SEARCH_PRO_CODE = 1;
    public static final int SEARCH_NEW_CODE = 2;

    public SearchEnterCore(Context context) {
        super(context);

    }

    public SearchEnterCore(Context context, IAsyncExcuter mAsyncExcuter) {
        super(context, mAsyncExcuter);
    }

    @Override
    public void onCallBack(String responseStr, int code) {

        if (SEARCH_PRO_CODE == code){
            try {
                // The body must be a top-level JSON array; anything else throws JSONException,
                // which is caught below, so asycToMain is not called and no list is delivered. An
                // empty array delivers an empty list.
                JSONArray jsonArray = new JSONArray(responseStr);
                List<PDataBean> pDataBeans = new ArrayList<PDataBean>();
                for (int i = 0;i < jsonArray.length();i ++){
                    PDataBean pDataBean = new PDataBean();
                    JSONObject json = jsonArray.getJSONObject(i);

                    // Each key is copied only when present, so a missing key leaves the bean's
                    // default; a present key of the wrong type, such as a non-numeric Pid, throws
                    // and drops the whole batch. Example: [{"Pid":3,"Pname":"x"}] yields one bean
                    // with pid 3 and name x.
                    if (json.has("Pid")) pDataBean.setPid(json.getInt("Pid"));

                    if (json.has("Pname")) pDataBean.setPname(json.getString("Pname"));

                    if (json.has("Price")) pDataBean.setPrice(json.getString("Price"));

                    if (json.has("Pspec")) pDataBean.setPspec(json.getString("Pspec"));
                    if (json.has("Pno")) pDataBean.setPno(json.getString("Pno"));
                    if (json.has("Pcontent")) pDataBean.setPcontent(json.getString("Pcontent"));
                    if (json.has("Ptype")) pDataBean.setPtype(json.getInt("Ptype"));
                    if (json.has("Pishow")) pDataBean.setPishow(json.getInt("Pishow"));
                    if (json.has("Pisrecommend")) pDataBean.setPisrecommend(json.getInt("Pisrecommend"));
                    if (json.has("Pic")) pDataBean.setPic(json.getString("Pic"));
                    if (json.has("Pbctype")) pDataBean.setPbctype(json.getString("Pbctype"));

                    pDataBeans.add(pDataBean);
                }
                asycToMain(SEARCH_PRO_CODE,pDataBeans);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (SEARCH_NEW_CODE == code){
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                List<NDataBean> nDataBeans = new ArrayList<NDataBean>();
                for (int i = 0;i < jsonArray.length();i++) {
                    NDataBean nDataBean = new NDataBean();
                    JSONObject newsJson = jsonArray.getJSONObject(i);
                    if (newsJson.has("Nid")) nDataBean.setNid(newsJson.getInt("Nid"));

                    if (newsJson.has("Ntittle"))nDataBean.setNtittle(newsJson.getString("Ntittle"));
                    if (newsJson.has("Ncontent")) nDataBean.setNcontent(newsJson.getString("Ncontent"));
                    if (newsJson.has("Nishow")) nDataBean.setNishow(newsJson.getInt("Nishow"));

                    if (newsJson.has("Nishot")) nDataBean.setNishot(newsJson.getInt("Nishot"));

                    if (newsJson.has("Ntype")) nDataBean.setNtype(newsJson.getInt("Ntype"));

                    // The raw date string goes through DateTools.splitDate before it is stored on
                    // the bean.
                    if (newsJson.has("Ncreatdate")){
                        String dateJson = newsJson.getString("Ncreatdate");
                        nDataBean.setNcreatdate(DateTools.splitDate(dateJson));

                    }

                    nDataBeans.add(nDataBean);

                }
                asycToMain(SEARCH_NEW_CODE,nDataBeans);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable error, int code, String msg) {

    }
    /**
     * Only the first page of at most 10 matches is requested; the reply reaches onCallBack tagged
     * with SEARCH_PRO_CODE.
     */
    public void searchPro(String searchStr){
        Map<String,String> map = new HashMap<String, String>();
        map.put("str",searchStr);
        map.put("num","10");
        map.put("page","1");
        HttpCollect searchCollect = new HttpCollect(getContext(),
                SEARCH_PRO_URL,SEARCH_PRO_CODE, map,this);
        searchCollect.post();
    }
    public void searchNew(String searchStr){
        Map<String,String> map = new HashMap<String, String>();
        map.put("str",searchStr);
        map.put("num","10");
        map.put("page","1");
        HttpCollect searchCollect = new HttpCollect(getContext(),
                SEARCH_NEW_URL,SEARCH_NEW_CODE, map,this);
        searchCollect.post();
    }

}
