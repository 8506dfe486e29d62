/*
 * Shows a given view, or the inflated other_function_dialog layout, as a dialog's content, using
 * AppDialogStyle when the theme is 0.
 */
package com.ralnevan.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevan.app.R;

public class OtherFunctionDialog extends Dialog {

    private TextView mText;
    private Button mBtn;
    private View mView;
    Context mContext;

    public OtherFunctionDialog(Context context) {
        this(context,0,null);
    }

    public OtherFunctionDialog(Context context, int theme, View view) {
        super(context, (theme == 0) ? R.style.AppDialogStyle : theme);
        // The context is stored before the null check because inflating the default layout needs
        // it.
        mContext=context;
        mView=view;

        if(mView==null){
            mView=View.inflate(mContext,R.layout.other_function_dialog,null);
        }

        init();
        initView();
        initData();
        initListener();
    }

    private void init() {
        setContentView(mView);
    }

    private void initView() {

    }

    private void initData() {

    }

    private void initListener() {

    }




}
