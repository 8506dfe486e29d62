/*
 * Shows the user's own questions in a list, using the same layout as QAFragment but with its extra
 * header text visible as a link to QAFragment. No core is used: the list comes straight from
 * Question.getList inside initView rather than through a callback. Back finishes the fragment, and
 * item clicks do nothing.
 */
package com.ralnevan.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.adapter.QuestionItemAdapter;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.Question;
import com.ralnevan.app.interf.ICore;

import java.util.List;

/**
 * 我的问答首页
 *
 */
public class QuestionFragment extends BaseFragment  implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView more;
    private TextView title;
    private ImageView back;
    QuestionItemAdapter questionAdapter;
    private ListView question_list;
    List<Question> questions;

    @Override
    public void initView() {
        more = (TextView) findViewById(R.id.other);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);

        // Made visible here because QAFragment hides this view from the shared layout.
        more.setVisibility(View.VISIBLE);
        question_list = (ListView) findViewById(R.id.fragment_list);
        title.setText("我的问答");
        questions = Question.getList(getActivity());
        questionAdapter = new QuestionItemAdapter(getActivity(), questions);
        question_list.setAdapter(questionAdapter);
        question_list.setOnItemClickListener(this);
        more.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
    }


    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public ICore initCore() {
        return null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other:
                // Opens the full question-and-answer list under the tag qaFragment.
                getManager().replace(new QAFragment(), "qaFragment");
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_question;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
