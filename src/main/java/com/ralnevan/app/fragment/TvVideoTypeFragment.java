/*
 * Shows a video category page: a horizontally scrolling row of tabs built from the constructor's
 * items, with a sliding cursor under the selected tab, above a two-column grid of videos.
 * initTopTableView inflates and measures the tabs one by one. Each click recolours the old and new
 * tab, animates the cursor from the old tab's left edge to the new one's, and scrolls the strip.
 * The grid is filled once from the hot-video request, and selecting a tab changes only the tab
 * strip.
 */
package com.ralnevan.app.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvVideoTypeAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.TvHomeItemBean;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvVideoTypeFragment extends BaseFragment {
    private View backView;
    private TextView titleTv;
    private ImageView rightIv;
    private RecyclerView tvVideoTypeRv;
    private TvVideoTypeAdapter tvVideoTypeAdapter;
    private ImageView tableCursorIv;
    private LinearLayout tableLayout;
    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Measured width of the most recently inflated tab. After the loop it holds the last tab's
     * width, while the cursor was sized from the first.
     */
    private int item_width;
    private TextView[] tableTextViews;
    /**
     * Index of the selected tab, starting at 0. It supplies the animation's start position and
     * tells a click which tab to reset to the normal colour.
     */
    private int currentPosition;
    private List<TvHomeItemBean> topItemList = new ArrayList<>();
    private List<VideoBean> videoBeanList;

    /**
     * Copies the given items into this fragment's own list, so later changes to the caller's list
     * don't alter the tabs.
     */
    public TvVideoTypeFragment(List<TvHomeItemBean> topItemList) {
        this.topItemList.addAll(topItemList);
    }

    @Override
    public void initView() {
        backView = findViewById(R.id.tv_fragment_back);
        titleTv = findViewById(R.id.fragment_title);
        rightIv = findViewById(R.id.tv_fragment_right_img);
        tvVideoTypeRv = findViewById(R.id.tv_video_type_recyclerview);
        mHorizontalScrollView=findViewById(R.id.table_scroll);
        tableLayout = findViewById(R.id.table_layout);
        tableCursorIv = findViewById(R.id.table_cursor_image);

    }

    @Override
    public void initData() {
        initTopBar();
        initTopTableView();
        initRecyclerView();
        getTypeVideoList();
    }

    @Override
    public void initListener() {

    }

    @Override
    public ICore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_video_type_fragment;
    }

    private void initTopBar() {
        titleTv.setText("视频");
        rightIv.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView() {
        tvVideoTypeAdapter = new TvVideoTypeAdapter(getActivity());
        videoBeanList = new ArrayList<>();
        tvVideoTypeRv.setAdapter(tvVideoTypeAdapter);

        // Two spans per row: items the adapter reports as ITEM_TOP fill a whole row and the rest
        // take half. A header followed by four videos gives the header alone on one row, then two
        // rows of two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = tvVideoTypeAdapter.getItemViewType(position);
                if (viewType == TvVideoTypeAdapter.ITEM_TOP) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        tvVideoTypeRv.setLayoutManager(gridLayoutManager);

    }

    private void initTopTableView() {
        if (topItemList != null) {
            int count = topItemList.size();
            // Holds each tab's text view by index, so a click can recolour the previous tab
            // without searching the layout.
            tableTextViews = new TextView[count];
            for (int i = 0; i < count; i++) {
                TvHomeItemBean tvHomeItemBean = topItemList.get(i);
                View tabView= LayoutInflater.from(getActivity()).inflate(R.layout.tv_table_item,null);
                TextView textView = tabView.findViewById(R.id.table_item_tv);
                textView.setText(tvHomeItemBean.getName());
                //将创建的View添加到布局中
                tableLayout.addView(tabView);
                //计算尺寸
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // UNSPECIFIED specs let the tab report its natural width before the row has been
                // laid out.
                tabView.measure(w, h);
                //获取视图宽度
                item_width = tabView.getMeasuredWidth();
                //获取游标的视图布局，对其宽度进行设置（游标先在第一个标签下）
                RelativeLayout.LayoutParams cursorlp = (RelativeLayout.LayoutParams) tableCursorIv.getLayoutParams();
                // Only the first tab sizes the cursor here, so it starts under tab 0.
                if (i == 0) {
                    cursorlp.width = item_width;
                }
                //设置游标视图的宽度
                tableCursorIv.setLayoutParams(cursorlp);
                //为View绑定点击事件
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the tab's index and is set just below. Clicks can only
                        // arrive after the loop has finished, so every tab is tagged by then.
                        int position = (int) v.getTag();
                        // The previous tab is reset to the title colour before the clicked one
                        // turns blue, so clicking the selected tab leaves it blue.
                        tableTextViews[currentPosition].setTextColor(getActivity().getResources().getColor(R.color.tv_home_item_title_color));
                        tableTextViews[position].setTextColor(getActivity().getResources().getColor(R.color.default_blue));
                        //添加动画

                        Animation animation = new TranslateAnimation(tableLayout.getChildAt(currentPosition).getLeft(), v.getLeft(), 0, 0);
                        // The cursor takes the width of the tab it slides under.
                        cursorlp.width = v.getWidth();
                        tableCursorIv.setLayoutParams(cursorlp);

                        // Updated only after the animation is built, because the start offset
                        // needs the old position. Tabs 80, 40 and 60 wide: going from tab 0 to
                        // tab 2 slides from 0 to 120.
                        currentPosition = position;
                        if (animation != null) {
                            // Fill-after keeps the cursor drawn at the end of the 300 ms slide,
                            // because the translation does not move its layout position.
                            animation.setFillAfter(true);
                            animation.setDuration(300);
                            tableCursorIv.startAnimation(animation);
                            // Scrolls so the tab before the selected one is at the left edge. Tab 0
                            // scrolls to 0.
                            mHorizontalScrollView.smoothScrollTo(tableLayout.getChildAt(Math.max(currentPosition - 1, 0)).getLeft(), 0);
                        }
                    }
                });
                tableTextViews[i]=textView;
                tabView.setTag(i);
            }

        }
    }

    private void getTypeVideoList(){
        ApiHelp apiHelp=ApiHelp.getInstance();
        try {
            apiHelp.getHotVideo(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int tag) {
                    List<VideoBean> list= (List<VideoBean>)object;
                    // Clears then refills the same list object so the adapter gets the full result
                    // rather than an addition. A JSONException while building the request is only
                    // printed, which leaves the grid empty.
                    videoBeanList.clear();
                    videoBeanList.addAll(list);
                    tvVideoTypeAdapter.updateList(videoBeanList);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
