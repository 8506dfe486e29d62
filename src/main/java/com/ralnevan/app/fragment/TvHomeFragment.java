/*
 * Shows a TV home screen: a RecyclerView grid with a full-width header type, filled asynchronously
 * from ApiHelp. While the fragment is resumed it also ties the host TvPlayLibraryActivity's banner
 * and back handling to itself. initRecyclerView has to run before getTvHomeInfo, because the
 * callback pushes the new lists into the adapter created there. The back view finishes the
 * activity, and the right view replaces this fragment with a search fragment. showShare opens a
 * OnekeyShare dialog with fixed content. sendNotify posts a status-bar notification that reopens
 * TvPlayLibraryActivity.
 */
package com.ralnevan.app.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.vellalor.fragment.interf.IFragmentBack;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.adapter.TvHomeAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.TvHomeAdvBean;
import com.ralnevan.app.beans.TvHomeItemBean;
import com.ralnevan.app.core.HomeCore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.util.MyDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvHomeFragment extends BaseFragment<HomeCore> {

    private RecyclerView recyclerView;
    private View backView;
    private View rightView;

    private List<TvHomeItemBean> homeItemList;
    private TvHomeAdapter tvHomeAdapter;
    private List<TvHomeAdvBean> topNewsList;

    private Notification notification;
    /**
     * Fixed id, so a repeated sendNotify replaces the existing notification instead of adding
     * another one.
     */
    public static final int mNotificationId = 1;
    private NotificationManager mNotifyMgr;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_fragment_back:
                    // This finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case R.id.tv_fragment_right_view:
                    getManager().replace(new TvHomeSearchFragment(), "TvHomeSearchFragment");
                    break;
            }
        }
    };

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.tv_recyclerview);
        backView = findViewById(R.id.tv_fragment_back);
        rightView = findViewById(R.id.tv_fragment_right_view);
    }

    @Override
    public void initData() {
        initRecyclerView();
        getTvHomeInfo();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(onClickListener);
        rightView.setOnClickListener(onClickListener);
    }

    @Override
    public HomeCore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_fragment_home;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TvPlayLibraryActivity) getActivity()).checkChangedHome();
        ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.VISIBLE);
        // While this fragment is resumed, a back event finishes the activity whatever the backed
        // flag says.
        getActivity().setOnFragmentBack(new IFragmentBack() {
            @Override
            public void onFragmentBack(boolean backed) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.GONE);
        // Clearing the handler stops a fragment shown later from inheriting the finish-on-back
        // behaviour.
        getActivity().setOnFragmentBack(null);
    }

    private void initRecyclerView() {
        topNewsList = new ArrayList<TvHomeAdvBean>();
        homeItemList = new ArrayList<TvHomeItemBean>();
        // The adapter starts with two empty lists, so the grid is empty until the API callback
        // delivers data.
        tvHomeAdapter = new TvHomeAdapter((TvPlayLibraryActivity) getActivity(), homeItemList, topNewsList);
        recyclerView.setAdapter(tvHomeAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // items of view type 1 take the full row width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With two spans, a header at position 0 fills its own row, and positions 1 and 2
                // share the next row one span each.
                int itemType = tvHomeAdapter.getItemViewType(position);
                return itemType == TvHomeAdapter.VIEW_TYPE_TOP ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // MyDecoration draws the item separators.
        recyclerView.addItemDecoration(new MyDecoration(getActivity(), 1));
    }

    private void getTvHomeInfo() {
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.getTvHomeIndex(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int index) {
                    // The callback expects an array of two lists: index 0 holds the header entries
                    // and index 1 the grid items.
                    List[] lists = (List[]) object;

                    topNewsList = lists[0];
                    homeItemList = lists[1];
                    // The fields now point to the lists from the callback, so the adapter has to
                    // be given them explicitly. Its original empty lists are not modified.
                    tvHomeAdapter.updateList(homeItemList, topNewsList);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTopNewsList() {
        mCore.postHomeNewsList();
    }

    private void getTvHomeItemList() {

    }

    public void showShare() {
        // The share dialog always carries the same fixed title, text, image, links and location,
        // whichever screen calls it.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("星辰tv播库");
        // titleUrl标题跳转链接
        oks.setTitleUrl("http://mob.com");
        // text是分享文本
        oks.setText("星辰tv播库");
        // imageUrl分享图片地址
        oks.setImageUrl("http://f1.webshare.mob.com/dimgs/1c950a7b02087bf41bc56f07f7d3572c11dfcf36.jpg");
        // url分享链接
        oks.setUrl("http://www.mob.com");
        oks.setFilePath("http://videos.example/A11.mp4");
        // comment是我对这条分享的评论
        oks.setComment("很好");
        // 设置分享站点名称及地址
        oks.setSite("星辰");
        oks.setSiteUrl("http://mob.com");
        // 设置地点描述
        oks.setVenueDescription("This is a beautiful place!");
        // 设置纬度
        oks.setLatitude(23.169f);
        // 设置经度
        oks.setLongitude(112.908f);
        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Notification.Builder.build() first exists at API 16, hence the JELLY_BEAN requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void sendNotify() {
        Intent resultIntent = new Intent(getActivity(), TvPlayLibraryActivity.class);
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and replaces its extras
        // rather than creating a second one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notification once the user taps it and the content intent
        // fires.
        notification = new Notification.Builder(getActivity())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher)
                .setTicker("状态栏提示消息")
                .setContentTitle("通知的标题！")
                .setContentText("通知的内容！")
                .setContentIntent(resultPendingIntent)
                .build();

        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, notification);
    }
}
