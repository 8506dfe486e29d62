/*
 * Shows one question and its answer, taken from the arguments built by newInstance, with a back
 * button that finishes the fragment and both MainActivity banners hidden.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.interf.ICore;

/**
 * 问答详细
 */

public class QuestionDetailFragment extends BaseFragment implements View.OnClickListener {

    ImageView back;
    TextView title, qText, aText;

    public static QuestionDetailFragment newInstance(String q, String a) {
        Bundle args = new Bundle();
        QuestionDetailFragment fragment = new QuestionDetailFragment();
        // initView reads the q and a keys back.
        args.putString("q", q);
        args.putString("a", a);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        qText = (TextView) findViewById(R.id.q);
        aText = (TextView) findViewById(R.id.a);
        // Arguments are required here, so this fragment must be created through newInstance.
        Bundle bundle = getArguments();
        qText.setText(bundle.getString("q"));
        aText.setText(bundle.getString("a"));
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        title.setText("问答详情");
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
        return R.layout.qa_detail_fragment;
    }

    @Override
    public void onResume() {
        // Hides both banners while the detail page is showing.
        super.onResume();
        ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
        ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
    }
}
