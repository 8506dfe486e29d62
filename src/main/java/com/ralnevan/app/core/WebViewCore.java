/*
 * Serves as the script bridge for a WebView page: the @JavascriptInterface methods are called from
 * page JavaScript, mostly with a JSON string whose paramter field itself holds a JSON string. They
 * parse that into a VideoBean, TvDownloadInfo or share values and hand it to TvPlayHistoryCore,
 * DownLoadCore or OnekeyShare, or report login state back as a string. Bridge calls arrive off the
 * UI thread, so anything touching fragments is posted through runOnUiThread on the context cast to
 * BaseActivity. The held fragment decides where closeWeb and popToDownView go.
 */
package com.ralnevan.app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.ralnevan.app.R;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.beans.TvDownloadInfo;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.fragment.DetailFragment;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.fragment.VideoListFragment;
import com.ralnevan.app.util.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewCore {
    /**
     * Must be a BaseActivity for closeWeb, popToDownView and popToLogin, which cast it; it also
     * supplies resources, the clipboard and the share dialog.
     */
    private Context context;
    private BaseFragment baseFragment;
    public WebViewCore(Context context, BaseFragment baseFragment) {
        this.context = context;
        this.baseFragment = baseFragment;
    }


    /**
     * Stores the fragment just as the BaseFragment constructor does.
     */
    public WebViewCore(Context context, VideoListFragment videoListFragment) {
        this.context = context;
        this.baseFragment = videoListFragment;
    }

    //是否登录
    @JavascriptInterface
    public String isLogin() {
        // Returns "0" when no user is stored or the JSON cannot be built; otherwise a JSON object
        // string, e.g. id 12 and login name abc give {"user_id":"12","mobile":"abc"}.
        String loginResult = "0";
        QJUserEntity userEntity = PreferenceManager.getInstance().getUser();

        if (userEntity != null) {
            String id = userEntity.getId();
            String iphone = userEntity.getLoginName();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", id);
                jsonObject.put("mobile", iphone);
                loginResult = jsonObject.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return loginResult;
        } else {
            return loginResult;
        }
    }

    //是否隐藏头导航
    @JavascriptInterface
    public void hideTopNav() {

    }

    //关闭WebView
    @JavascriptInterface
    public void closeWeb(String _json) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Any host that is not a VideoListFragment is cast to DetailFragment, so the
                // fragment passed in must be one of the two.
                if (baseFragment instanceof VideoListFragment) {
                    ((VideoListFragment) baseFragment).closeWeb();
                } else {
                    ((DetailFragment) baseFragment).closeWeb();
                }
            }
        });


    }

    //保存视频数据库
    @JavascriptInterface
    public void saveVideoInfo(String _json) {
        //json解析
        VideoBean videoBean = paseSaveVideoJson(_json);
        // A malformed message still yields a VideoBean with no fields set, and it is passed on to
        // be saved all the same.
        TvPlayHistoryCore tvPlayHistoryCore = new TvPlayHistoryCore();
        tvPlayHistoryCore.savePlayHistory(context, videoBean);
    }

    //下载视频
    @JavascriptInterface
    public void downVideoWithUrl(String _json) {
        // As with saving, a parse failure leaves a TvDownloadInfo with unset fields that is still
        // passed to DownLoadCore.
        TvDownloadInfo tvDownloadInfo = paseDownVideoJson(_json);

        DownLoadCore downLoadCore = new DownLoadCore(context);
        downLoadCore.downloadVideo(context, tvDownloadInfo);
    }

    //跳转到 我的下载界面
    @JavascriptInterface
    public void popToDownView(String _json) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Only a VideoListFragment host can open the download view; any other host ignores
                // the call.
                if (baseFragment instanceof VideoListFragment) {
                    ((VideoListFragment) baseFragment).goToKankan();
                }
            }
        });
    }

    //跳转到登录模块
    @JavascriptInterface
    public void popToLogin(String _json) {
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            // The login screen replaces the current fragment through the activity's manager under
            // the tag LoginFragment.
            public void run() {
                ((BaseActivity) context).getManager().replace(new LoginFragment(true), "LoginFragment");
            }
        });


    }

    //分享视频
    @JavascriptInterface
    public void appShareAction(String _json) {
        // The share dialog opens only if the message carries paramter and parses; absent inner
        // keys are shared as empty strings.
        paseShareJson(_json);

    }


    /**
     * Fills one OnekeyShare request from the parsed values: url serves as title link, share link
     * and site link, describe as both text and site name, then adds a copy-link entry whose click
     * copies url, and shows the dialog.
     */
    private void shareSdk(final String url, String name, String describe, String logo) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(name);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(describe);
        // imageUrl是图片的网络路径
        oks.setImageUrl(logo);
        // url分享链接
        oks.setUrl(url);
        oks.setFilePath(url);
        // comment是我对这条分享的评论
        oks.setComment("很好");
        // site是分享此内容的网站名称
        oks.setSite(describe);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        oks.setVenueDescription("This is a beautiful place!");

        // Icon for the extra copy-link entry, taken from the app drawable lianjie.
        Bitmap logoBtp = BitmapFactory.decodeResource(context.getResources(),R.drawable.lianjie);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCopy(url);
            }

        };
        oks.setCustomerLogo(logoBtp, label, listener);

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Puts the given text on the clipboard through the older android.text.ClipboardManager API,
     * hence the deprecation suppression, and confirms with a long toast.
     */
    @SuppressWarnings("deprecation")
    public void onClickCopy(String tvMsg) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(tvMsg);
        Toast.makeText(context, "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
    }

    private VideoBean paseSaveVideoJson(String json) {

        // Reads an outer object whose paramter value is a JSON string needing a second parse; e.g.
        // paramter holding the string {"video_id":"7","ctime":"30"} gives videoId 7 and playTime
        // 30. The keys video_address, url and ctime fill VideoAdress, WebUrl and PlayTime.
        VideoBean videoBean = new VideoBean();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("paramter")) {
                String paramter = jsonObject.getString("paramter");
                JSONObject paramterObj = new JSONObject(paramter);

                if (paramterObj.has("video_address")) {
                    String video_address = paramterObj.getString("video_address");
                    videoBean.setVideoAdress(video_address);
                }
                if (paramterObj.has("name")) {
                    String name = paramterObj.getString("name");
                    videoBean.setName(name);
                }
                if (paramterObj.has("video_id")) {
                    String video_id = paramterObj.getString("video_id");
                    videoBean.setVideoId(video_id);
                }
                if (paramterObj.has("logo")) {
                    String logo = paramterObj.getString("logo");
                    videoBean.setLogo(logo);
                }
                if (paramterObj.has("url")) {
                    String url = paramterObj.getString("url");
                    videoBean.setWebUrl(url);
                }
                if (paramterObj.has("ctime")) {
                    String ctime = paramterObj.getString("ctime");
                    videoBean.setPlayTime(ctime);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return videoBean;
    }

    private TvDownloadInfo paseDownVideoJson(String json) {
        // Same two-level layout as paseSaveVideoJson; name, video_id, logo and video_address fill
        // name, videoId, imageUrl and downloadUrl.
        TvDownloadInfo tvDownloadInfo = new TvDownloadInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("paramter")) {
                String paramter = jsonObject.getString("paramter");
                JSONObject paramterObj = new JSONObject(paramter);

                if (paramterObj.has("url")) {
                }
                if (paramterObj.has("name")) {
                    String name = paramterObj.getString("name");
                    tvDownloadInfo.setName(name);
                }
                if (paramterObj.has("video_id")) {
                    String video_id = paramterObj.getString("video_id");
                    tvDownloadInfo.setVideoId(video_id);
                }
                if (paramterObj.has("logo")) {
                    String logo = paramterObj.getString("logo");
                    tvDownloadInfo.setImageUrl(logo);
                }

                if (paramterObj.has("video_address")) {
                    String video_address = paramterObj.getString("video_address");
                    tvDownloadInfo.setDownloadUrl(video_address);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tvDownloadInfo;
    }

    /**
     * 解析分享参数：url 分享链接，name 视频名称，describe 视频描述，logo 视频封面
     */
    private void paseShareJson(String json) {

        // Empty strings are the defaults for any key the inner object lacks.
        String url = "";
        String name = "";
        String describe = "";
        String logo = "";
        try {

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("paramter")) {
                String paramter = jsonObject.getString("paramter");
                JSONObject paramterObj = new JSONObject(paramter);

                if (paramterObj.has("url")) {
                    url = paramterObj.getString("url");
                }
                if (paramterObj.has("name")) {
                    name = paramterObj.getString("name");
                }
                if (paramterObj.has("describe")) {
                    describe = paramterObj.getString("describe");
                }
                if (paramterObj.has("logo")) {
                    logo = paramterObj.getString("logo");
                }
                shareSdk(url,name,describe,logo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
