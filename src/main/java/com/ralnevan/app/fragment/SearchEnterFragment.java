/*
 * Runs a search screen whose scope, set by newInstance, covers products, news or both. Tapping the
 * determine button clears the list and asks the SearchEnterCore for the chosen searches; the core
 * reports back through excuteFinish with a result code and a list that is appended to one shared
 * adapter. Tapping a result opens a DetailFragment built from either a product or a news bean, and
 * the back image closes the screen.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.SearchEnterAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.NDataBean;
import com.ralnevan.app.beans.PDataBean;
import com.ralnevan.app.core.SearchEnterCore;
import com.ralnevan.app.interf.IAsyncExcuter;

import java.util.List;

public class SearchEnterFragment extends BaseFragment<SearchEnterCore> implements View.OnClickListener, AdapterView.OnItemClickListener, IAsyncExcuter {

    private EditText editTor;
    private TextView btn;
    private ImageView back;
    private SearchEnterAdapter adapter;
    private ListView listView;

    InputMethodManager imm;

    /**
     * The type is stored in the arguments and read back on each search: 1 both, 2 products, 3
     * news.
     */
    public static SearchEnterFragment newInstance(int type) {

        Bundle args = new Bundle();
        SearchEnterFragment fragment = new SearchEnterFragment();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_search_enter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.determine_btn) {
            String searchStr = editTor.getText().toString();
            /**
             * 1：产品和资讯　2：产品　3：资讯
             */
            if (!searchStr.equals("")) {
                // Cleared before searching so results from earlier queries do not pile up; with
                // type 1 both result lists are then appended to the same cleared adapter.
                adapter.clear();
                int type = getArguments().getInt("type");
                // A type other than 1, 2 or 3 clears the list and runs no search.
                if (type==1){
                    mCore.searchPro(searchStr);
                    mCore.searchNew(searchStr);
                }else if (type == 2){
                    mCore.searchPro(searchStr);
                }else if (type == 3){
                    mCore.searchNew(searchStr);
                }
            }

        } else if (v.getId() == R.id.search_enter_left_img) {
            finish();
        }
    }


    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.search_enter_left_img);
        btn = (TextView) findViewById(R.id.determine_btn);
        editTor = (EditText) findViewById(R.id.search_enter_editor);
        listView = (ListView) findViewById(R.id.history_listview);

        // Starts with no data; rows arrive only through addList in excuteFinish.
        adapter = new SearchEnterAdapter(getActivity(), null);
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        // Assumes the host is always MainActivity; any other host fails this cast.
        super.onResume();
        ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setLeftImageResources(R.drawable.back_img);
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
    }


    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
    }

    /**
     * This fragment is passed as the core's IAsyncExcuter, so search results come back through
     * excuteFinish.
     */
    @Override
    public SearchEnterCore initCore() {
        return new SearchEnterCore(getActivity(), this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object is either a PDataBean or an NDataBean, since those are the only list
        // types added in excuteFinish.
        Object obj = parent.getAdapter().getItem(position);
        DFragment fragment = null;
        if (obj instanceof PDataBean){
            PDataBean pDataBean = (PDataBean) obj;
            int pid = pDataBean.getPid();
            String pname = pDataBean.getPname();
            String pcontent = pDataBean.getPcontent();
            String pic = pDataBean.getPic();
            String price = pDataBean.getPrice();
            fragment = DetailFragment.newInstance(pid, pname, pcontent, pic, price);
        }else  if (obj instanceof NDataBean){
            NDataBean nDataBean = (NDataBean) obj;
            int nid = nDataBean.getNid();
            String ntitle = nDataBean.getNtittle();
            String ncontent = nDataBean.getNcontent();
            // News items have no picture or price, so those detail arguments are null.
            fragment = DetailFragment.newInstance(nid, ntitle, ncontent, null, null);
        }

        // Any other item type leaves fragment null and nothing opens.
        if (fragment != null) {
            getManager().replace(fragment, "detailFragment");
        }
    }

    @Override
    public void excuteFinish(Object... objs) {

        /**
         * 查询到数据后界面处理
         */

        if (SearchEnterCore.SEARCH_PRO_CODE == ((Integer) objs[0])){//产品
            // objs[0] holds the result code and objs[1] the list; a code matching neither constant
            // is ignored.
            List<PDataBean> pDataBeans = (List<PDataBean>) objs[1];
            adapter.addList(pDataBeans);
            adapter.notifyDataSetChanged();
        }else if (SearchEnterCore.SEARCH_NEW_CODE == ((Integer) objs[0])){//资讯
            // Appended rather than replaced, so with type 1 products and news share one list in
            // whichever order their results arrive.
            List<NDataBean> nDataBeans = (List<NDataBean>) objs[1];
            adapter.addList(nDataBeans);
            adapter.notifyDataSetChanged();
        }
    }
}
