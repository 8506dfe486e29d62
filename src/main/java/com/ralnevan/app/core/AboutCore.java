/*
 * Fetches about-page articles over HTTP and turns the JSON replies into NDataBean objects. getNews
 * and getNewsList each build a parameter map and post it through HttpCollect, with this object as
 * the callback. The reply comes back to onCallBack with the same request code, which picks the
 * parser. Results and failures both go to asycToMain under that code, with null standing for a
 * failure. Only the list reply is written to DbHelper on its own; single articles are stored only
 * when a caller uses addProfileToDB or addCultureToDB.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.util.Log;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutCore extends BaseCore implements INetCallBack {
    /**
     * The two codes must differ because one onCallBack serves both requests and routes by code
     * alone; each URL constant is passed to HttpCollect together with its code.
     */
    public static final int COMPANY_CODE = 1;
    public static final String COMPANY_URL = "GetNews";
    public static final int DEVELOPMENT_DOC_CODE = 3;
    public static final String DEVELOPMENT_DOC_URL = "GetNewsList";

    public AboutCore(Context context) {
        super(context);
    }

    public AboutCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }


    /**
     * Expects responseStr to be a JSON array of article objects. A field is copied only when its
     * key is present, so a missing key leaves the bean's default. Integer keys are read with
     * getInt, and dates pass through DateTools.splitDate before they are set.
     */
    @Override
    public void onCallBack(String responseStr, int code) {
        // Only the first element of the array is used. An answer that cannot be read (an empty
        // array, a field of the wrong type) is posted as a failure, with no data.
        if (COMPANY_CODE == code) {
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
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
                if (json.has("Nishow")){
                    int isShow= json.getInt("Nishow");
                    nDataBean.setNishow(isShow);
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
                    nDataBean.setNcreatdate(DateTools.splitDate(dateJson));
                }
                if (json.has("Npic")) {
                    String image = json.getString("Npic");
                    nDataBean.setNpic(image);
                }
                // The single article's content is set as received, unlike the list branch, which
                // passes each content through StringTools.replaceAll first.
                asycToMain(COMPANY_CODE, nDataBean);

            } catch (JSONException e) {
                Log.e("lym", e.toString());
                e.printStackTrace();
                asycToMain(COMPANY_CODE, null);
            }
        }else if(DEVELOPMENT_DOC_CODE==code){
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                List<NDataBean> nDataBeans = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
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
                        nDataBean.setNcontent(StringTools.replaceAll(content));
                    }
                    if (json.has("Nishow")){
                        int isShow= json.getInt("Nishow");
                        nDataBean.setNishow(isShow);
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
                        nDataBean.setNcreatdate(DateTools.splitDate(dateJson));
                    }
                    if (json.has("Npic")) {
                        String image = json.getString("Npic");
                        nDataBean.setNpic(image);
                    }
                    nDataBeans.add(nDataBean);
                }
                // The list is posted first and then saved under the key about_doc; a JSONException
                // anywhere in the loop skips both steps, so DbHelper is not called for that reply.
                asycToMain(DEVELOPMENT_DOC_CODE, nDataBeans);
                addDocToDB(nDataBeans);

            } catch (JSONException e) {
                e.printStackTrace();
                asycToMain(DEVELOPMENT_DOC_CODE, null);
            }
        }


    }

    /**
     * A failure is posted under its code with no data, so the fragment shows the kept copy.
     */
    @Override
    public void onCallError(Throwable t, int code, String msg) {
        asycToMain(code, null);
    }

    /**
     * Sends the article id as the only parameter; the reply is handled by the COMPANY_CODE branch,
     * which reads just the first array element.
     */
    public void getNews(int id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        HttpCollect getNewsProfileCollect = new HttpCollect(getContext(), COMPANY_URL, COMPANY_CODE, map, this);
        getNewsProfileCollect.post();
    }
    /**
     * The parameters are fixed strings, so every call sends the same request; the reply goes to
     * the DEVELOPMENT_DOC_CODE branch.
     */
    public void getNewsList(){
        Map<String, String> map = new HashMap<String, String>();
        map.put("i", "35");
        map.put("num", "20");
        map.put("page", "1");
        HttpCollect getNewsCultureCollect = new HttpCollect(getContext(), DEVELOPMENT_DOC_URL, DEVELOPMENT_DOC_CODE, map, this);
        getNewsCultureCollect.post();
    }

    /**
     * Each of the three store methods fetches DbHelper.getInstance for the context and puts its
     * value under its own fixed key: about_doc for the list, about_profile and about_calture for
     * single beans.
     */
    private void addDocToDB(List<NDataBean> nDataBeans){
        DbHelper dbHelper = DbHelper.getInstance(getContext());
        dbHelper.put("about_doc", nDataBeans);

    }
    public void addProfileToDB(NDataBean nDataBean){
        DbHelper dbHelper = DbHelper.getInstance(getContext());
        dbHelper.put("about_profile", nDataBean);
    }
    public  void addCultureToDB(NDataBean nDataBean){
        DbHelper dbHelper = DbHelper.getInstance(getContext());
        dbHelper.put("about_calture", nDataBean);
    }

}
