/*
 * Keeps a local list of favourite voice items in DbHelper, each under the prefix
 * yuyin_voice_collect: plus the current time. Saving and deleting act only when PreferenceManager
 * reports no logged-in user, while reading always uses the local store. Every operation lists the
 * keys with that prefix, loads each stored bean and matches beans by voice id.
 */
package com.ralnevan.app.core;

import android.content.Context;

import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.YuYinVoiceBean;
import com.ralnevan.app.db.DbHelper;
import com.ralnevan.app.thread.ThreadManager;
import com.ralnevan.app.util.DateTools;
import com.ralnevan.app.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class YuYinCollectCore  {
	
	
	/**
	 * 保存收藏的语音
	 * @param context
	 * @param voiceBean
	 */
	public void saveYuYinCollect(final Context context,final YuYinVoiceBean voiceBean){
		
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if(user==null){//未登录则保存到本地
			// The write runs on a ThreadManager worker, so this method returns before the entry is
			// stored.
			ThreadManager.getInstance().excute(new Runnable() {
				public void run() {
					String[] keys = DbHelper.getInstance(context).findKeys("yuyin_voice_collect:");
					//判断本地是否有数据，如果有就删除相同的收藏
					if(keys!=null&&keys.length!=0){							
						for(String s:keys){
							YuYinVoiceBean yuYinVoiceBean = DbHelper.getInstance(context).getObject(s,YuYinVoiceBean.class);
							String collectVoiceId = yuYinVoiceBean.getVoice_id();
							String voiceBeanVideoId = voiceBean.getVoice_id();
							// Older entries with the same voice id are deleted first, so saving an
							// item again replaces its earlier copies instead of adding another.
							if(collectVoiceId.equals(voiceBeanVideoId)){
								DbHelper.getInstance(context).del(s);
							}
						}
						DbHelper.getInstance(context).put("yuyin_voice_collect:"+DateTools.getLongCurrentTime(), voiceBean);
					}else{//否则直接保存
						DbHelper.getInstance(context).put("yuyin_voice_collect:"+DateTools.getLongCurrentTime(), voiceBean);
					}
				}
			});
		
		}
	}
	
	
	
	/**
	 * 获取所有语音收藏
	 * @param context
	 * @return
	 */
	public List<YuYinVoiceBean> getYuyinCollect(Context context){
		// -1 turns off the limit in the overload below.
		return getYuyinCollect(context, -1);
	}
	
	/**
	 * 获取指定条数的语音收藏，count小于0时获取全部
	 * @param context
	 * @return
	 */
	public List<YuYinVoiceBean> getYuyinCollect(Context context,int count){
		
		List<YuYinVoiceBean> yuyinCollects=new ArrayList<YuYinVoiceBean>();
		String[] keys = DbHelper.getInstance(context).findKeys("yuyin_voice_collect:");
		// A null key array, which findKeys returns on a database error, gives an empty list.
		if(keys!=null&&keys.length!=0){
			for(String s:keys){
				YuYinVoiceBean yuyinCollect = DbHelper.getInstance(context).getObject(s,YuYinVoiceBean.class);
				yuyinCollects.add(yuyinCollect);
				// The limit is checked after the add, so a count of 0 still returns one entry.
				if(count>=0){
					if(yuyinCollects.size()>=count){
						break;
					}
				}
			}
		}
		
		return yuyinCollects;
	}
	

	/**
	 * 删除语音收藏
	 * @param context
	 * @param delYuyinList
	 */
	public void deleteYuyinCollect(Context context,List<YuYinVoiceBean> delYuyinList){
		
		QJUserEntity user = PreferenceManager.getInstance().getUser();
		if(user==null){			
			deleteYuyinCollect(true, context, delYuyinList);
		}
	};
	
	/**
	 * 从数据库中删除语音收藏
	 * @param isDeleteDb
	 * @param context
	 * @param delYuyinList
	 */
	public void deleteYuyinCollect(boolean isDeleteDb,Context context,List<YuYinVoiceBean> delYuyinList){
		DbHelper dbHelper = DbHelper.getInstance(context);
		
		String[] keysAll = dbHelper.findKeys("yuyin_voice_collect:");
		
		// Each stored entry is compared by voice id with every item in delYuyinList, and each
		// match is deleted through its own open and close.
		for(String s:keysAll){
			YuYinVoiceBean yuyinCollect = dbHelper.getObject(s,YuYinVoiceBean.class);
			String yuyinCollectId = yuyinCollect.getVoice_id();
			for(YuYinVoiceBean deleteYuYinCollect:delYuyinList){
				String delVoiceId = deleteYuYinCollect.getVoice_id();
				if(yuyinCollectId.equals(delVoiceId)){
					dbHelper.del(s);
				}
			}
		}
		
	}
	
}
