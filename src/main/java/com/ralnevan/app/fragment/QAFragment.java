/*
 * Lists question-and-answer entries fetched through QACore and opens a detail page for the tapped
 * entry. initView sets up the list and its adapter and requests the data. excuteFinish receives
 * the data, fills the adapter and only then enables item clicks, which pass the question and
 * answer text to QuestionDetailFragment.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalor.fragment.DFragment;
import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.QAListAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QA;
import com.ralnevan.app.core.QACore;
import com.ralnevan.app.interf.IAsyncExcuter;

import java.util.ArrayList;

/**
 * 问答中心
 *
 */
public class QAFragment extends BaseFragment<QACore> implements IAsyncExcuter, View.OnClickListener,AdapterView.OnItemClickListener {
    private TextView more;
    private TextView title;
    private ImageView back;
    QAListAdapter adapter;
    private ListView question_list;
    ArrayList<QA> qaList;

    @Override
    public void initView() {
        more = (TextView) findViewById(R.id.other);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);

        question_list = (ListView) findViewById(R.id.fragment_list);
        adapter = new QAListAdapter(getActivity());
        question_list.setAdapter(adapter);
        more.setOnClickListener(this);
        back.setOnClickListener(this);
        // The result comes back later through excuteFinish with GET_QA_CODE.
        mCore.getQA();
        // The layout is shared with QuestionFragment, which shows this header text; this screen
        // hides it.
        more.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setBannerVisibility(View.GONE);

    }


    @Override
    public void initData() {
        title.setText("问答中心");
    }

    @Override
    public void initListener() {

    }

    @Override
    public QACore initCore() {
        return new QACore(getActivity(), this);
    }

    @Override
    public void excuteFinish(Object... objs) {
        if (QACore.GET_QA_CODE == ((Integer) objs[0]).intValue()) {
            qaList = (ArrayList<QA>) objs[1];
            adapter.updateAll(qaList);
            // Clicks are enabled only here, so a tap before the data arrives cannot index a null
            // qaList.
            question_list.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other:
                Toast.makeText(getActivity(), "right_text", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.back:
                finish();
                break;
            default:
                Toast.makeText(getActivity(), "别乱点", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes qaList, the same list last handed to the adapter; the detail page
        // replaces this one under the tag questionDetailFragment.
        DFragment fragment = QuestionDetailFragment.newInstance(qaList.get(position).getQcontent(), qaList.get(position).getAcontent());
        getManager().replace(fragment, "questionDetailFragment");
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_question;
    }
}
