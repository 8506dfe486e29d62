/*
 * Shows the results of one search, for the key given to the constructor, in two grids: the
 * matching videos and a second list of videos. initData sets up the top bar, attaches an empty
 * adapter to each grid and then asks ApiHelp for videos matching the key. The callback receives
 * both lists at once, fills the adapters, hides any grid whose list is empty and writes the result
 * count into the header text. initCore returns null, so this screen uses no core.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.adapter.TvSearchHotVideoAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.VideoBean;
import com.ralnevan.app.core.HomeCore;
import com.ralnevan.app.net.ApiHelp;
import com.ralnevan.app.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TvHomeSearchResultFragment extends BaseFragment<HomeCore> {

    private TopBar topBar;
    private GridView searchResultGridView;
    private GridView searchLoveGridView;
    private List<VideoBean> searchResultList;
    private List<VideoBean> searchLoveList;
    private TvSearchHotVideoAdapter searchResultAdpater;
    private TvSearchHotVideoAdapter searchLoveAdpater;
    private String searchKey;
    private TextView searchResultTv;


    /**
     * The key is kept only for getVideoList, so it must be supplied when the fragment is created.
     */
    public TvHomeSearchResultFragment(String key){
        searchKey = key;
    }

    @Override
    public void initView() {
        topBar = (TopBar)findViewById(R.id.tv_search_result_topbar);
        searchResultGridView = (GridView)findViewById(R.id.tv_search_result_gridview);
        searchLoveGridView = (GridView)findViewById(R.id.tv_search_love_gridview);
        searchResultTv = (TextView)findViewById(R.id.tv_search_result_text);

    }

    @Override
    public void initData() {
        // initGridView must run before getVideoList, because the callback writes into both
        // adapters it creates.
        initTopBar();
        initGridView();
        getVideoList();
    }



    @Override
    public void initListener() {

    }

    @Override
    public HomeCore initCore() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.tv_home_search_result_fragment;
    }

    private void initTopBar(){

        topBar.getTitleView().setText("搜索结果");
        topBar.getRightView().setVisibility(View.GONE);
    }

    private void initGridView(){
        searchResultList = new ArrayList<>();
        searchLoveList = new ArrayList<>();
        searchResultAdpater = new TvSearchHotVideoAdapter(getActivity());
        searchLoveAdpater = new TvSearchHotVideoAdapter(getActivity());
        searchResultGridView.setAdapter(searchResultAdpater);
        searchLoveGridView.setAdapter(searchLoveAdpater);
    }

    private void getVideoList(){
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {

            apiHelp.findVideoBy(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int callBackType) {
                    // The callback object must be an array of two lists: index 0 holds the search
                    // results and index 1 the second list. Both replace the empty lists from
                    // initGridView.
                    List<VideoBean>[] lists = (List<VideoBean>[])object;
                    searchResultList = lists[0];
                    searchLoveList = lists[1];
                    searchResultAdpater.updateList(searchResultList);
                    searchLoveAdpater.updateList(searchLoveList);
                    int resultSize = searchResultList.size();
                    int loveSize = searchLoveList.size();
                    // Grids are only ever hidden here. For example, 3 results and an empty second
                    // list hide only the lower grid and set the header to "搜索结果(3)".
                    if(resultSize == 0){
                        searchResultGridView.setVisibility(View.GONE);
                    }

                    if (loveSize == 0){
                        searchLoveGridView.setVisibility(View.GONE);
                    }

                    searchResultTv.setText("搜索结果("+searchResultList.size()+")");
                }
            },searchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
