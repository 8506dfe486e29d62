/*
 * Provides a title bar that inflates a layout with back, title and right-side icon and text views,
 * fills its parent with that layout, and exposes those views through getters so screens can set
 * text and handlers. Tapping back asks the hosting activity's manager to go back.
 */
package com.ralnevan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalor.fragment.DFragmentActivity;
import com.ralnevan.app.R;

public class TopBar extends LinearLayout {
    private View contentView;

    /**
     * 返回
     */
    private View backView;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 图标
     */
    private View rightView;

    /**
     * 文字
     */
    private TextView rightText;

    public TopBar(Context context) {
        // Built this way, the bar inflates nothing, so every getter returns null.
        super(context);
    }

    public TopBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

    }

    private void initView(final Context context) {
        // The inflated root gets explicit MATCH_PARENT params because inflating with a null parent
        // drops the layout's own root params.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView= LayoutInflater.from(context).inflate(R.layout.tv_fragment_title, null);


        backView= contentView.findViewById(R.id.tv_fragment_back);
        titleView= (TextView) contentView.findViewById(R.id.fragment_title);

        rightView=contentView.findViewById(R.id.tv_fragment_right_img);
        rightText= (TextView) contentView.findViewById(R.id.tv_fragment_right_text);
        contentView.setLayoutParams(lp);
        addView(contentView);

        initListener(context);
    }

    private void initListener(final Context context) {
        // The context must be a DFragmentActivity, since it is cast on each tap; any other host
        // makes the cast throw.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DFragmentActivity) context).getManager().back();
            }
        });
    }

    public View getBackView() {
        return backView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getRightView() {
        return rightView;
    }

    public TextView getRightText() {
        return rightText;
    }
}
