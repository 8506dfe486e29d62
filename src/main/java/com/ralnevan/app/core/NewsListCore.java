/*
 * Fetches a page of news from the GetNewsList endpoint and posts it to the main thread as a list
 * of News. postNewsList sends the i, num and page values through HttpCollect. onCallBack parses
 * the JSON array reply and uses Jsoup to pull the first image out of each item's HTML content as
 * its picture. Failed requests are reported by posting null under the request's code, so the
 * receiver must handle a null list.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.News;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsListCore extends BaseCore implements INetCallBack {

    public NewsListCore(Context context) {
        super(context);
    }

    public NewsListCore(Context context, IAsyncExcuter excuter) {
        super(context, excuter);
    }

    public static final int NEWS_LIST_CODE = 1;
    public static final int NEWS_LIST_PRODUCTS_CODE = 2;
    public final String NEWS_LIST_URL = "GetNewsList";


    @Override
    public void onCallBack(String responseStr, int code) {
        // Only NEWS_LIST_CODE replies are parsed. A reply that is not a JSON array posts nothing
        // at all, not even an empty list.
        if (code == NEWS_LIST_CODE) {
            try {
                JSONArray newListArray = new JSONArray(responseStr);
                ArrayList<News> newsList = new ArrayList<>();
                for (int i = 0; i < newListArray.length(); i++){
                    News news = new News();
                    JSONObject newsJson = newListArray.getJSONObject(i);
                    if (newsJson.has("Nid")){
                        news.setNewId(newsJson.getInt("Nid"));
                    }
                    if (newsJson.has("Ntittle")){
                        news.setNewTitle(newsJson.getString("Ntittle"));
                    }
                    if (newsJson.has("Ncontent")){
                        // The full HTML is kept as the content, and the picture is derived from it
                        // below.
                        String newsContent = newsJson.getString("Ncontent");
                        news.setNewContent(newsContent);
                        /*捕获第一张图片的URL*/
                        try {
                            Document document = Jsoup.parse(newsContent);
                            Elements elements = document.select("img");
                            // When the content has no img tag, get(0) throws. The catch below then
                            // leaves the picture unset, while the rest of the item is still filled
                            // in.
                            Element imgElement = elements.get(0);
                            String imgUrl =  imgElement.attr("src");
                            // A non-empty src that does not start with http is prefixed with the
                            // site root; an empty one stays empty (default picture).
                            if (!(imgUrl == null || imgUrl.equals("")) && !imgUrl.startsWith("http")) {
                                imgUrl = "http://www.newsportal.example/" + imgUrl;
                            }
                            news.setNewPic(imgUrl);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (newsJson.has("Nishow")){
                        news.setNewIsShow(newsJson.getInt("Nishow"));
                    }
                    if (newsJson.has("Nishot")){
                        news.setNewIsHot(newsJson.getInt("Nishot"));
                    }
                    if (newsJson.has("Ntype")){
                        news.setNewType(newsJson.getInt("Ntype"));
                    }
                    if (newsJson.has("Ncreatdate")){
                        String dateJson = newsJson.getString("Ncreatdate");
                        // The raw date text is converted by DateTools.splitDate, with no error
                        // handling around it here.
                        news.setNewTime(DateTools.splitDate(dateJson));
                    }

                    newsList.add(news);
                }
                asycToMain(NEWS_LIST_CODE,newsList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallError(Throwable t, int code, String msg) {
        // The failing request's own code is posted with a null result, which is how a caller
        // learns that the list request failed.
        asycToMain(code, null);
    }

    /**
     * The three arguments are sent as strings under the keys i, num and page. Every call uses
     * NEWS_LIST_CODE, so replies to overlapping calls cannot be told apart by code.
     */
    public void postNewsList(int i, int num, int page) {
        HashMap<String, String> newsListMap = new HashMap<>();
        newsListMap.put("i", String.valueOf(i));
        newsListMap.put("num", String.valueOf(num));
        newsListMap.put("page", String.valueOf(page));
        HttpCollect newsListCollect = new HttpCollect(getContext(), NEWS_LIST_URL, NEWS_LIST_CODE, newsListMap, this);
        newsListCollect.post();
    }




}
