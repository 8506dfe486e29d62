/*
 * Shows a dialog at 85% of screen width whose text, when tapped, starts a phone call to a fixed
 * number and closes the dialog. The constructor falls back to AppDialogStyle for theme 0 and to an
 * inflated default layout when no view is given, then finds the views, sizes the background and
 * attaches the tap handler, in that order.
 */
package com.ralnevan.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.app.R;

public class MyFragmentDialog extends Dialog  {
    TextView dialogText;
    View mView;
    Context mContext;
    LinearLayout mBgLl;

    public MyFragmentDialog(Context context) {
        this(context,0,null);
    }

    public MyFragmentDialog(Context context, int theme, View view) {
        super(context, (theme == 0) ? R.style.AppDialogStyle : theme);
        mView=view;
        mContext=context;
        if (mView==null){
            mView= View.inflate(mContext,R.layout.fragment_my_dialog,null);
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
        dialogText = (TextView) mView.findViewById(R.id.dialog_text);
        mBgLl = (LinearLayout) mView.findViewById(R.id.my_fragment_dialog_bg);
    }

    private void initData() {
        // A 1080 px screen width gives 918 px; the cast in getMobileWidth needs an Activity
        // context.
        mBgLl.setLayoutParams(new FrameLayout.LayoutParams((int) (getMobileWidth(mContext) * 0.85),FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void initListener() {
        dialogText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials directly, so the app needs the CALL_PHONE permission
                        // granted, or startActivity throws a SecurityException.
                        Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                        mContext.startActivity(intent);
                        dismiss();
                    }
                }
        );
    }

    public static int getMobileWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

}
