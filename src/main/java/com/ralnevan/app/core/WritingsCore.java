/*
 * Fetches article lists from the GetNewsList endpoint and turns the JSON replies into bean lists
 * for the caller. Each post method builds a form with a category, a page size and page 1, then
 * hands it to HttpCollect with a request code and this object as the callback. onCallBack branches
 * on that code. Each branch walks a JSON array, copies whichever of Nid, Ntittle, Ncontent and
 * Ncreatdate are present into a new bean, and passes the finished list to asycToMain with the same
 * code.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.base.BaseCore;
import com.ralnevan.app.beans.AssistSellData;
import com.ralnevan.app.beans.DownLoadBean;
import com.ralnevan.app.beans.Writings;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.INetCallBack;
import com.ralnevan.app.net.HttpCollect;
import com.ralnevan.app.util.DateTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WritingsCore extends BaseCore implements INetCallBack{

	/**
	 * 文章列表接口
	 */
	public final String WRITINGS_URL="GetNewsList";
	
	/**
	 * Request codes passed to HttpCollect with each request; onCallBack branches on the code it
	 * receives, so the three values must stay distinct.
	 */
	public final static int WRITINGS_CODE=1;
	public final static int DOWNLOAD_CENTER_CODE=2;
	public final static int ASSIST_SELL_DATA_CODE=3;
	

	public WritingsCore(Context context, IAsyncExcuter asycMain) {
		super(context, asycMain);
	}

	public WritingsCore(Context context) {
		super(context);
	}

	/**
	 * A code matching none of the three constants is ignored. A key missing from an item just
	 * leaves that bean field unset, so the only item ever dropped is the Nid 101 case below.
	 */
	public void onCallBack(String responseStr, int code) {
		if(code==WRITINGS_CODE){
		try {
			// A JSONException anywhere abandons the whole branch, whether from the top-level parse
			// or from a field of the wrong type, so asycToMain is not called for that reply.
			JSONArray jArray=new JSONArray(responseStr);	
			List<Writings> writingsList=new ArrayList<Writings>();
			for(int i=0;i<jArray.length();i++){
				Writings writings = new Writings();
				JSONObject jb = jArray.getJSONObject(i);
				if(jb.has("Nid")){
					writings.setWritingsId(jb.getInt("Nid"));				
				}
				if(jb.has("Ntittle")){
					writings.setWritingsTitle(jb.getString("Ntittle"));							
				}
				if(jb.has("Ncontent")){
					String content_all = jb.getString("Ncontent");
					writings.setWritingsContent(content_all);
					//提取作者
					String[] parts= content_all.split("文\\/");
					// The split pattern is 文 followed by a slash, and parts[1] is the text after
					// the first such marker. Example: content "intro\n文/ ab c\nbody" gives
					// parts[1] " ab c\nbody". The text before the first newline, with spaces
					// removed, is "abc", and it is stored as "文/abc". Content without the marker
					// leaves the writer unset.
					if(parts.length>1){
						String temp= parts[1];
						String writer=temp.split("\\\n")[0].replace(" ", "");
						if(!writer.startsWith("文/")){
							writings.setWriter("文/"+writer);
						}
					}
					
				}
				if(jb.has("Ncreatdate")){
					writings.setWritingsTime(DateTools.splitDate(jb.getString("Ncreatdate")));
				}
				
				writingsList.add(writings);
			}
			asycToMain(WRITINGS_CODE, writingsList);
		} catch (JSONException e) {
			e.printStackTrace();		
		}
		
		}else if(code==DOWNLOAD_CENTER_CODE){
			try {
				JSONArray jArray=new JSONArray(responseStr);	
				List<DownLoadBean> downloadList=new ArrayList<DownLoadBean>();
				for(int i=0;i<jArray.length();i++){
					JSONObject jb = jArray.getJSONObject(i);
					DownLoadBean downLoadBean=new DownLoadBean();
					if(jb.has("Nid")){
						int nid=jb.getInt("Nid");
						downLoadBean.setNid(nid);
					}
					if(jb.has("Ntittle")){
						downLoadBean.setNtitle(jb.getString("Ntittle"));
					}
					if(jb.has("Ncontent")){
						// Ncontent is HTML here, and jsoup's attr returns the href of the first
						// anchor that has one.
						Document doc = Jsoup.parse(jb.getString("Ncontent"));
						Elements links = doc.select("a");
						String nurl = links.attr("href");
						// A relative href gets the site base prepended. One starting with a
						// backslash and slash is joined as is; any other is joined with
						// File.separator between.
						if(!nurl.startsWith("http")){
							if(nurl.startsWith("\\/")){
								nurl="http://www.appnews.example/"+nurl;
							}else{
								nurl="http://www.appnews.example/"+File.separator+nurl;
							}
						}
						downLoadBean.setNurl(nurl);
					}
					if(jb.has("Ncreatdate")){
						downLoadBean.setNdate(DateTools.splitDate(jb.getString("Ncreatdate")));
					}
					
					downloadList.add(downLoadBean);
				}
				asycToMain(DOWNLOAD_CENTER_CODE, downloadList);
				
			} catch (JSONException e) {
				e.printStackTrace();		
			}	
		}else if(code==ASSIST_SELL_DATA_CODE){
			try {
				JSONArray jArray=new JSONArray(responseStr);	
				List<AssistSellData> assistSellList=new ArrayList<AssistSellData>();
				for(int i=0;i<jArray.length();i++){
					JSONObject jb = jArray.getJSONObject(i);
					AssistSellData assistSellData = new AssistSellData();
					if(jb.has("Nid")){
						// An item without Nid skips this check and is kept.
						int writingId=jb.getInt("Nid");
						//跳过ID为101的条目
						if(writingId==101){
							continue;
						}
						assistSellData.setWritingsId(writingId);				
					}
					if(jb.has("Ntittle")){
						assistSellData.setWritingsTitle(jb.getString("Ntittle"));							
					}
					if(jb.has("Ncontent")){
						String content_all = jb.getString("Ncontent");
						assistSellData.setWritingsContent(content_all);
					}
					if(jb.has("Ncreatdate")){
						assistSellData.setWritingsTime(DateTools.splitDate(jb.getString("Ncreatdate")));
					}					
									
					assistSellList.add(assistSellData);
				}
				asycToMain(ASSIST_SELL_DATA_CODE, assistSellList);
				
			} catch (JSONException e) {
				e.printStackTrace();		
			}			
		}
		
	}

	
	/**
	 * 文章列表：下载中心：13  <br>
	 * 辅营销数据：12 <br>
	 */
	public void postDownloadList(){
		// Only the first page of 50 is requested, so later items in category 13 are not fetched.
		Map<String, String> params=new HashMap<String, String>();
		params.put("i", "13"); //文章类别
		params.put("num", "50"); //当前一次获取的条数
		params.put("page", "1"); //获取第几页
		HttpCollect collect=new HttpCollect(getContext(), WRITINGS_URL, DOWNLOAD_CENTER_CODE, params, this);
		collect.post();	
	}
	
	public void postAssistSellData(){
		// Because onCallBack drops the Nid 101 item, the resulting list can hold fewer than 4
		// entries.
		Map<String, String> params=new HashMap<String, String>();
		params.put("i", "12"); //文章类别
		params.put("num", "4"); //当前一次获取的条数
		params.put("page", "1"); //获取第几页
		HttpCollect collect=new HttpCollect(getContext(), WRITINGS_URL, ASSIST_SELL_DATA_CODE, params, this);
		collect.post();	

	}
	
	/**
	 * Failed requests end here with no action, so the caller gets no asycToMain call for them.
	 */
	@Override
	public void onCallError(Throwable t, int errorNo, String strMsg) {

	}

}
