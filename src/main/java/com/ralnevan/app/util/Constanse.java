/*
 * Holds the app-wide constants: server base addresses, web page addresses, preference and cache
 * key names, broadcast action names and storage paths. Three of the server addresses can be
 * redirected through JVM system properties. Those properties, like the storage paths, are read
 * only once, when the class is first loaded, so later changes have no effect. The static tasks
 * list is shared download state that stays null until assigned.
 */
package com.ralnevan.app.util;

import android.os.Environment;

import com.ralnevan.app.download.MyDownLoadTask;

import java.io.File;
import java.util.List;

public class Constanse {

	// 服务器地址：系统属性qjapp.url（ASMX）和qjapp.api（接口）可指向别处
	public static final String URL = System.getProperty("qjapp.url", "http://appws.mainsite.example/qjapp.asmx/");

	/**
	 * System.getProperty returns the given default when the property is unset, so the literal is
	 * used unless the property was set before class load.
	 */
	public static final String API_URL = System.getProperty("qjapp.api", "https://api.service.example/Index.php");

	public static final String WEB_URL = "http://www.mainsite.example/";
	public static final String WEB_URL2 = "http://www.mainsite.example";

	public static final String IMAGES_URL = "http://www.mainsite.example/images/upimg/";

	// 商城产品图片目录：系统属性qjapp.shop可指向别处
	public static final String SHOP_IMAGES_URL = System.getProperty("qjapp.shop", "http://www.shop.example/images/upimg/");

	public static final String FILES_URL = "http://www.mainsite.example/files/";

	public static final String DOWNLOAD_APP_URL = "https://api.appsite.example/download.html";

	// home 界面
	public static final String HOME_BANNER_LIST = "home_banner";
	public static final String HOME_NEWS_LIST = "home_new_list";
	public static final String HOME_NOTICE = "home_notice";
	public static final String HOME_TV_URL = "http://www.tvsite.example/index.html";
	public static final String HOME_DOCTOR_URL = "http://www.doctorsite.example/index.aspx";
	public static final String HOME_SPORTS_URL = "http://www.sportsite.example/";
	public static final String HOME_RALNEVAN_DOCTOR_URL = "http://www.hospitalsite.example/";
	public static final String HOME_HOT_PRODUCT = "home_hot_PRODUCT";
	public static final String HOME_TOP_BANNER = "home_top_banner";
	// 电子杂志
	public static final String ABOUT_DOC = "about_doc";
	public static final String ABOUT_CALTURE = "about_calture";
	public static final String ABOUT_PROFILE = "about_profile";
	
	// 界面
	public static final String DIRECTOT_DATA = "director_data";

	// 问答中心
	public static final String QUESTION_LIST = "question";

	// 默认放在/sdcard/ralnevan/img下
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * The name has a separator on both sides. FILE_PATH therefore ends in a separator, and
	 * IMAGE_PATH and CRASH_PATH append their folder name directly, e.g. root + "/ralnevan/img".
	 */
	public static final String APP_FILE_NAME = File.separator + "ralnevan"
			+ File.separator;

	public static final String IMAGE_PATH = SD_PATH + APP_FILE_NAME + "img";

	public static final String FILE_PATH = SD_PATH + APP_FILE_NAME;

	public static final String CRASH_PATH = SD_PATH + APP_FILE_NAME + "mcrash"; // 捕获异常后存储文件的路径

	// 下载少儿内容后sharedPreferences的name
	public static final String DOWNLOAD_MSG = "download";

	public static final String DOWNLOAD_BEAN_LIST = "download_bean_list";
	/**
	 * These two strings use a package-style form, unlike the short preference keys around them.
	 */
	public static final String DOWNLOAD_CENTER_MSG = "com.ralnevan.download.download_msg";
	public static final String DOWNLOAD_VIDEO_CENTER_MSG = "com.ralnevan.download.video.download_msg";
	public static final String DOWNLOAD_INFO_LIST = "download_info_list";
	// 下载问答内容后sharedPreferences的name
	public static final String DOWNLOAD_TAG_LIST = "tag_list";

	// 存储搜索记录
	public static final String HISTORY = "history:";// 搜索记录
	public static final String TV_HOME_SEARCH_HISTORY = "tv_home_search_histroy:";// 搜索记录
	public static final String TV_VIDEO_PLAY_HISTORY = "tv_video_play_histroy:";// 电视中点播记录

	public static final String YUYIN_HOME_SEARCH_HISTORY = "yuyin_home_search_histroy:";// 语音版搜索记录

	public static final String YUYIN_VOICE_COLLECT = "yuyin_voice_collect:";// 语音收藏

	/**
	 * Shared across the app and null until assigned, so readers must handle null.
	 */
	public static List<MyDownLoadTask> tasks = null;

}
