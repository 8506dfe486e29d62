/*
 * Fetches the home screen's banner, news list, featured item, announcements and charity entry over
 * HTTP, and turns each JSON reply into String, News or NDataBean objects. Each request method tags
 * its call with one of the public codes. onCallBack branches on that code, hands the parsed result
 * out through asycToMain, and then writes it to DbHelper on a ThreadManager thread under a fixed
 * key. When a request fails, onCallError reads that key back on a background thread and delivers
 * the cached value instead, so the keys in the add methods and in onCallError must match.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.util.Log;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DateTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HomeCore extends BaseCore implements INetCallBack {
    /**
     * 首页banner
     */
    public static final int HOME_BANNER_CODE = 1;
    /**
     * 首页新闻列表
     */
    public static final int HOME_NEWS_LIST = 2;
    /**
     * 首页本期精选
     */
    public static final int HOME_NEW_PRODUCT = 3;
    /**
     * 首页爱心公益
     */
    public static final int LOVE_CHARITY_CODE = 4;
    /**
     * 首页公告
     */
    public static final int ANNOUNCEMENT_CODE = 5;
    /**
     * 首页精选新闻
     */
    public static final int HOME_NEWS_LIST2 = 6;

    /**
     * Endpoint names passed to HttpCollect. The news list, featured item and announcement requests
     * all use HOME_NEWS_LIST_URL and differ only by their parameters and result code.
     */
    private String HOME_BANNER_URL = "GetBanner";
    private String HOME_NEWS_LIST_URL = "GetNewsList";
    private String HOME_NEW_PRODUCT_URL = "GetHotProducts";
    
    private String LOVE_CHARITY_URL="GetNews";

    public HomeCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    public HomeCore(Context context) {
        super(context);
    }

    @Override
    public void onCallBack(String responseStr, int code) {
        // Empty replies are dropped without delivering anything, and the cache is neither read nor
        // written, so the caller keeps whatever it already shows.
        if (responseStr.isEmpty()) {
            return;
        }
        // The banner reply is a JSON array of strings; for example, ["a.jpg","b.jpg"] becomes a
        // two-item list in the same order.
        if (code == HOME_BANNER_CODE) {
            try {
                JSONArray bannerArray = new JSONArray(responseStr);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < bannerArray.length(); i++) {
                    list.add(bannerArray.getString(i));
                }
                // The list is delivered first and then handed to addHomeBannerDataToDB, which
                // stores it asynchronously under the key onCallError reads back.
                asycToMain(HOME_BANNER_CODE, list);
                addHomeBannerDataToDB(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (code == HOME_NEWS_LIST) {
            try {
                JSONArray newListArray = new JSONArray(responseStr);
                ArrayList<News> newsList = new ArrayList<News>();
                for (int i = 0; i < newListArray.length(); i++) {
                    News news = new News();
                    JSONObject newsJson = newListArray.getJSONObject(i);
                    // Each field is copied only when its key is present, so a missing key leaves
                    // the News default in place. A present key with the wrong type makes getInt or
                    // getString throw, which aborts the whole list through the outer catch.
                    if (newsJson.has("Nid")) {
                        news.setNewId(newsJson.getInt("Nid"));
                    }
                    if (newsJson.has("Ntittle")) {
                        news.setNewTitle(newsJson.getString("Ntittle"));
                    }
                    if (newsJson.has("Ncontent")) {
                        String newsContent = newsJson.getString("Ncontent");
                        try {
                            // The picture is the src of the first img tag in the HTML content. If
                            // there is no img, get(0) throws and the inner catch swallows it, so
                            // only the picture stays unset and the rest of the item is kept.
                            Document doc = Jsoup.parse(newsContent);
                            Elements elements = doc.select("img");
                            String imgUrl = elements.get(0).attr("src");
                            if (!(imgUrl == null || imgUrl.equals(""))) {
                                // A relative src such as upload/a.jpg is prefixed with the site's
                                // base address; an empty src is stored unchanged.
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = "http://www.news-site.example/" + imgUrl;
                                }
                            }
                            news.setNewPic(imgUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        news.setNewContent(newsContent);
                    }
                    if (newsJson.has("Nishow")) {
                        news.setNewIsShow(newsJson.getInt("Nishow"));
                    }
                    if (newsJson.has("Nishot")) {
                        news.setNewIsHot(newsJson.getInt("Nishot"));
                    }
                    if (newsJson.has("Ntype")) {
                        news.setNewType(newsJson.getInt("Ntype"));
                    }
                    if (newsJson.has("Ncreatdate")) {
                        try {
                            String dateJson = newsJson.getString("Ncreatdate");
                            // Takes the number between the last '(' and the following ')'. For
                            // "/Date(123)/", splitting on '(' gives ["/Date", "123)/"], and
                            // splitting the last part on ')' gives "123", which is read as
                            // milliseconds and formatted by DateTools. Text that is not a number
                            // there makes parseLong throw; the catch below leaves only the time
                            // unset.
                            String[] dateParts = dateJson.split("\\(");
                            String longDate = dateParts[dateParts.length - 1].split("\\)")[0];
                            news.setNewTime(DateTools.formatDate(new Date(Long.parseLong(longDate))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newsList.add(news);
                }
                asycToMain(HOME_NEWS_LIST, newsList);
                // Stored under the same key that onCallError falls back to when this request
                // fails.
                addHomeNewsDataToDB(newsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }
        // Same field mapping as the news list, except that the date text is passed whole to
        // DateTools.splitDate instead of being parsed here.
        if (code == HOME_NEWS_LIST2) {
            try {
                JSONArray newListArray = new JSONArray(responseStr);
                ArrayList<News> newsList = new ArrayList<News>();
                for (int i = 0; i < newListArray.length(); i++) {
                    News news = new News();
                    JSONObject newsJson = newListArray.getJSONObject(i);
                    if (newsJson.has("Nid")) {
                        news.setNewId(newsJson.getInt("Nid"));
                    }
                    if (newsJson.has("Ntittle")) {
                        news.setNewTitle(newsJson.getString("Ntittle"));
                    }
                    if (newsJson.has("Ncontent")) {
                        String newsContent = newsJson.getString("Ncontent");
                        news.setNewContent(newsContent);
                        try {
                            Document doc = Jsoup.parse(newsContent);
                            Elements elements = doc.select("img");
                            String imgUrl = elements.get(0).attr("src");
                            if (!(imgUrl == null || imgUrl.equals(""))) {
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = "http://www.news-site.example/" + imgUrl;
                                }
                            }
                            news.setNewPic(imgUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (newsJson.has("Nishow")) {
                        news.setNewIsShow(newsJson.getInt("Nishow"));
                    }
                    if (newsJson.has("Nishot")) {
                        news.setNewIsHot(newsJson.getInt("Nishot"));
                    }
                    if (newsJson.has("Ntype")) {
                        news.setNewType(newsJson.getInt("Ntype"));
                    }
                    if (newsJson.has("Ncreatdate")) {
                        news.setNewTime(DateTools.splitDate(newsJson.getString("Ncreatdate")));
                    }
                    newsList.add(news);
                }
                // Only the first parsed item is delivered and cached as the selected entry. The
                // rest of the list is discarded, and an empty list delivers nothing.
                if (newsList.isEmpty()) return;
                asycToMain(HOME_NEWS_LIST2, newsList.get(0));
                // The featured item is cached under home_hot_PRODUCT, which onCallError reads back
                // as a single News object.
                addHomeProductDataToDB(newsList.get(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        // Announcement items go into NDataBean. Unlike News, it reads an Npic field directly
        // rather than pulling a picture out of the content, and Nishow is not read here.
        if (code == ANNOUNCEMENT_CODE) {
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                List<NDataBean> nDataBeans = new ArrayList<NDataBean>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject json = jsonArray.getJSONObject(i);
                    NDataBean nDataBean = new NDataBean();
                    if (json.has("Nid")) {
                        nDataBean.setNid(json.getInt("Nid"));
                    }
                    if (json.has("Ntittle")) {
                        nDataBean.setNtittle(json.getString("Ntittle"));
                    }
                    if (json.has("Ncontent")) {
                        nDataBean.setNcontent(json.getString("Ncontent"));
                    }

                    if (json.has("Nishot")) {
                        nDataBean.setNishot(json.getInt("Nishot"));
                    }
                    if (json.has("Ntype")) {
                        nDataBean.setNtype(json.getInt("Ntype"));
                    }
                    if (json.has("Ncreatdate")) {
                        
                        nDataBean.setNcreatdate(DateTools.splitDate(json.getString("Ncreatdate")));
                    }

                    if (json.has("Npic")) {
                        nDataBean.setNpic(json.getString("Npic"));
                    }
                    nDataBeans.add(nDataBean);
                }

                asycToMain(ANNOUNCEMENT_CODE, nDataBeans);
                addHomeNoticeDataToDB(nDataBeans);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (LOVE_CHARITY_CODE == code) {
            try {
                JSONArray jsonArray = new JSONArray(responseStr);
                NDataBean nDataBean = new NDataBean();
                JSONObject json = jsonArray.getJSONObject(0);
                if (json.has("Nid")) {
                    nDataBean.setNid(json.getInt("Nid"));
                }
                if (json.has("Ntittle")) {
                    nDataBean.setNtittle(json.getString("Ntittle"));
                }
                if (json.has("Ncontent")) {
                    nDataBean.setNcontent(json.getString("Ncontent"));
                }

                if (json.has("Nishot")) {
                    nDataBean.setNishot(json.getInt("Nishot"));
                }
                if (json.has("Ntype")) {
                    nDataBean.setNtype(json.getInt("Ntype"));
                }
                if (json.has("Ncreatdate")) {
                    nDataBean.setNcreatdate(DateTools.splitDate(json.getString("Ncreatdate")));
                }

                if (json.has("Npic")) {
                    nDataBean.setNpic(json.getString("Npic"));
                }
                // Logged at error level on every successful parse, including the full content
                // text.
                Log.e("home", "nDataBean:"+nDataBean.toString());

                asycToMain(LOVE_CHARITY_CODE, nDataBean);
                // Cached under director_data, the key onCallError reads for LOVE_CHARITY_CODE.
                addDirectotDataToDB(nDataBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, final int code, String msg) {
        // The fallback runs on a ThreadManager thread because it reads DbHelper. Each branch uses
        // the key its matching add method writes and delivers only when a value comes back, so a
        // failure before any successful reply delivers nothing. A code with no branch here
        // produces no result.
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = DbHelper.getInstance(getContext());
                if (code == HOME_BANNER_CODE) {
                    ArrayList<String> topList = dbHelper.get("home_top_banner", ArrayList.class);
                    if (topList != null) asycToMain(HOME_BANNER_CODE, topList);
                } else if (code == HOME_NEWS_LIST) {
                    ArrayList<News> newsList = dbHelper.get("home_new_list", ArrayList.class);
                    if (newsList != null) asycToMain(HOME_NEWS_LIST, newsList);
                } else if (code == HOME_NEWS_LIST2) {
                    News news = dbHelper.getObject("home_hot_PRODUCT", News.class);
                    if (news != null) asycToMain(HOME_NEWS_LIST2, news);
                } else if (LOVE_CHARITY_CODE == code) {
                    NDataBean nDataBean = dbHelper.getObject("director_data", NDataBean.class);
                    if (nDataBean != null) asycToMain(LOVE_CHARITY_CODE, nDataBean);
                } else if (code == ANNOUNCEMENT_CODE) {
                    ArrayList<NDataBean> nDataBeans = dbHelper.getObject("home_notice", ArrayList.class);
                    if (nDataBeans != null) asycToMain(ANNOUNCEMENT_CODE, nDataBeans);
                }
            }
        });
    }

    /* 获取新闻列表 */
    public void postHomeNewsList() {
        // Parameters are sent as strings: the news list asks for i=5, num=3, page=1. Every request
        // method in this class asks only for page 1.
        int i = 5;
        int num = 3;
        int page = 1;
        Map<String, String> homeNewsListMap = new HashMap<String, String>();
        homeNewsListMap.put("i", i + "");
        homeNewsListMap.put("num", num + "");
        homeNewsListMap.put("page", page + "");
        HttpCollect httpCollect = new HttpCollect(getContext(),
                HOME_NEWS_LIST_URL, HOME_NEWS_LIST, homeNewsListMap, this);
        httpCollect.post();
    }

    /* 获取专题 */
    public void postHomeNewsList2() {
        // The featured request uses the news endpoint with i=4 and num=8, but it is tagged
        // HOME_NEWS_LIST2, so onCallBack keeps only the first item of the reply.
        int i = 4;
        int num = 8;
        int page = 1;
        Map<String, String> homeNewsListMap = new HashMap<String, String>();
        homeNewsListMap.put("i", i + "");
        homeNewsListMap.put("num", num + "");
        homeNewsListMap.put("page", page + "");
        HttpCollect httpCollect = new HttpCollect(getContext(),
                HOME_NEWS_LIST_URL, HOME_NEWS_LIST2, homeNewsListMap, this);
        httpCollect.post();
    }

    /* 获取banner */
    public void postHomeBanner() {
        // Uses the HttpCollect constructor without a parameter map; the reply is parsed as a plain
        // string array.
        HttpCollect bannerCollect = new HttpCollect(getContext(), HOME_BANNER_URL, HOME_BANNER_CODE, this);
        bannerCollect.post();
    }

    /* 获取公告 */
    public void getAnnouncement() {
        // Sends i=6 and num=5 to the news endpoint. The reply comes back tagged ANNOUNCEMENT_CODE
        // and is parsed into NDataBean items.
        int i = 6;
        int num = 5;
        int page = 1;
        Map<String, String> homeNewsListMap = new HashMap<String, String>();
        homeNewsListMap.put("i", i + "");
        homeNewsListMap.put("num", num + "");
        homeNewsListMap.put("page", page + "");
        HttpCollect httpCollect = new HttpCollect(getContext(),
                HOME_NEWS_LIST_URL, ANNOUNCEMENT_CODE, homeNewsListMap, this);
        httpCollect.post();
    }

    /* 持久化储存 */
    private void addHomeBannerDataToDB(final List<String> topList) {
        // Stored under home_top_banner, the key onCallError reads for HOME_BANNER_CODE.
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                DbHelper dbHelper = DbHelper.getInstance(getContext());
                dbHelper.put("home_top_banner", topList);
            }
        });
    }

    private void addHomeNewsDataToDB(final List<News> newsList) {
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Stored under home_new_list, the key onCallError reads for HOME_NEWS_LIST.
                DbHelper.getInstance(getContext()).put("home_new_list", newsList);
            }
        });
    }

    // 精选
    private void addHomeProductDataToDB(final News hotProduct) {
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                DbHelper.getInstance(getContext()).put("home_hot_PRODUCT", hotProduct);
            }
        });
    }

    // 公告储存
    private void addHomeNoticeDataToDB(final List<NDataBean> nDataBeans) {
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Stored under home_notice; onCallError reads it back with getObject rather than
                // get.
                DbHelper.getInstance(getContext()).put("home_notice", nDataBeans);
            }
        });
    }

    // 爱心公益
    private void addDirectotDataToDB(final NDataBean nDataBean) {
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Holds the charity entry under director_data; the key name must stay in step with
                // onCallError.
                DbHelper.getInstance(getContext()).put("director_data", nDataBean);
            }
        });
    }

    /* 获取爱心公益 */
    public void postLoveCharity() {
        // Requests one fixed item, id 568, from the GetNews endpoint. onCallBack uses only the
        // first element of the reply.
        int id = 568;
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id + "");

        HttpCollect collect = new HttpCollect(getContext(), LOVE_CHARITY_URL, LOVE_CHARITY_CODE, map, this);
        collect.post();
    }
}
