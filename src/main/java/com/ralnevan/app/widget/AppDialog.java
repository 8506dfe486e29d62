/*
 * Shows a question-entry dialog whose typed text, when it is not blank, is saved as a new
 * unanswered Question stamped with the current time. The constructor inflates a default layout
 * unless a view is passed, sets it as content, finds the views, sizes the background to 85% of
 * screen width, and hooks up the submit button and close image, in that order, since each step
 * uses fields set by the one before.
 */
package com.ralnevan.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevan.app.R;
import com.ralnevan.app.beans.Question;
import com.ralnevan.app.util.DateTools;

import java.util.Date;

public class AppDialog extends Dialog implements View.OnClickListener {
	private Button mPosBtn;
	private ImageView mDisImg;
	private TextView mTitleTv;
	private EditText mMsgEt;
	private View mView;
	private LinearLayout mBgLl;
	private Context mContext;

	public AppDialog(Context context) {
		this(context, 0, null);
	}

	/**
	 * A theme of 0 selects AppDialogStyle. A passed view must contain the ids looked up in
	 * initView, otherwise findViewById returns null and initData or initListener throws.
	 */
	public AppDialog(Context context, int theme, View view) {
		super(context, (theme == 0) ? R.style.AppDialogStyle : theme);
		mView = view;
		mContext = context;
		if (mView == null) {
			mView = View.inflate(mContext, R.layout.fragment_dialog, null);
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
		mBgLl = (LinearLayout) mView.findViewById(R.id.lLayout_bg);
		mTitleTv = (TextView) mView.findViewById(R.id.txt_title);
		mMsgEt = (EditText) mView.findViewById(R.id.et_msg);
		mPosBtn = (Button) mView.findViewById(R.id.btn_pos);
		mDisImg = (ImageView)mView.findViewById(R.id.dis_img);
	}

	private void initData() {
		// Width is 85% of the screen width in pixels, truncated: a 1080 px screen gives 918 px,
		// and height wraps the content.
		mBgLl.setLayoutParams(new FrameLayout.LayoutParams((int) (getMobileWidth(mContext) * 0.85),FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void initListener() {
		mPosBtn.setOnClickListener(this);
		mDisImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dis_img:
			dismiss();
			break;
		case R.id.btn_pos:
			// If the trimmed input is empty, the tap only closes the dialog and nothing is saved.
			String mEtValue=mMsgEt.getText().toString().trim();
			if(!mEtValue.isEmpty()) {
				addDBQuestion(mEtValue);
			}
			dismiss();
			break;
		}
	}

	/**
	 * The context must be an Activity, since it is cast to reach the window manager; widthPixels
	 * is the current display width.
	 */
	public static int getMobileWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}


	private void addDBQuestion(String content) {
		Question question=new Question();
		question.setQcontent(content);
		question.setAcontent("");
		String time= DateTools.formatDate(new Date());
		question.setQuestionTime(time);
		question.setQuestionAnswer(false);
		// Question.addQuestion stores the record through the given context, then the dialog closes
		// and a short toast is shown.
		Question.addQuestion(mContext,question);
		dismiss();
		Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
	}

}
