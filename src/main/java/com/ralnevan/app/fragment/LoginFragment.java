/*
 * Login screen that checks that both a username and a password were typed, then sends them with
 * the push registration id through ApiHelp.loginIn. When the server answers, the returned user
 * entity is put in a bundle under "QJUserEntity" and handed to setBackBundle, the fragment
 * finishes, and LoginCore reports the user's id. onResume hides the host's banners and raises the
 * keyboard on the username field, and onPause partly undoes that. A result coming back from a
 * child screen is passed further up with its code reset to 0.
 */
package com.ralnevan.app.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.activity.YuYinMainActivity;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.core.LoginCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.umeng.message.PushAgent;

import org.json.JSONException;

/**
 * 登录Fragment
 * 
 */
public class LoginFragment extends BaseFragment
{
	private EditText usernameEditText;// 用户名
	private EditText passwordEditText; // 密码
	private LinearLayout loginCancleTv;
	private Button loginBtn;// 登录
	private TextView loginToRegister;// 注册
	private TextView loginToForget;// 忘记密码

	private boolean progressShow;
	private boolean autoLogin = false;// 自动登录标识
	private LoginCore loginCore;// 核心部分处理
	private boolean isCanCancle;

	/**
	 * isCanCancle is only read in initData, where it shows or hides the cancel row whose click
	 * closes this fragment.
	 */
	public LoginFragment(boolean isCanCancle)
	{
		this.isCanCancle = isCanCancle;
	}

	@Override
	public void onResume()
	{

		super.onResume();
		// Three hosts are handled: MainActivity hides both banners, YuYinMainActivity changes
		// nothing, and any other host is cast to TvPlayLibraryActivity, so the fragment must only
		// be shown in one of these three.
		if (getActivity() instanceof MainActivity)
		{
			((MainActivity) getActivity()).setBannerVisibility(View.GONE);
			((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
		} else if (getActivity() instanceof  YuYinMainActivity)
		{
		}	else{
			((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.GONE);
		}
		((BaseActivity) getActivity()).showKeyBord(usernameEditText);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only MainActivity gets its top banner back here; the banner hidden with
		// setBannerVisibility in onResume stays hidden.
		if (getActivity() instanceof MainActivity)
		{
			((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
		}
		((BaseActivity) getActivity()).setKeyBordGone(usernameEditText);
	}

	@Override
	public void initView()
	{

		usernameEditText = (EditText) findViewById(R.id.login_username);
		passwordEditText = (EditText) findViewById(R.id.login_password);
		loginCancleTv = (LinearLayout) findViewById(R.id.login_cancle_layout);
		loginToRegister = (TextView) findViewById(R.id.login_to_register);
		loginToForget = (TextView) findViewById(R.id.login_to_forget);
		loginBtn = (Button) findViewById(R.id.login_btn);

	}

	@Override
	public void initData()
	{
		if (isCanCancle)
		{
			loginCancleTv.setVisibility(View.VISIBLE);
		} else
		{
			loginCancleTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener()
	{
		loginCancleTv.setOnClickListener(onClickListener);
		loginToForget.setOnClickListener(onClickListener);
		loginToRegister.setOnClickListener(onClickListener);
		loginBtn.setOnClickListener(onClickListener);

		usernameEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Any edit to the username, even one character, wipes the password field, so a
				// password typed for one name does not stay after the name changes.
				passwordEditText.setText(null);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

	}

	/**
	 * 注册按钮，登录按钮，忘记密码控件的监听事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Register and forgot-password both open RegisterFragment under the same tag; only the
			// constructor flag, true for register and false for forgot, tells them apart.
			switch (v.getId())
			{
			case R.id.login_btn:// 登录
				login();
				break;
			case R.id.login_cancle_layout:
				finish();
				break;
			case R.id.login_to_register:
				getActivity().getManager().replace(
						new RegisterFragment(true), "RegisterFragment");
				break;
			case R.id.login_to_forget:
				getActivity().getManager().replace(
						new RegisterFragment(false), "RegisterFragment");
				break;
			}
		}
	};

	@Override
	public ICore initCore()
	{
		// loginCore is kept in a field because the login callback calls submitVideoPlay on it, so
		// initCore must have run before a login answer arrives.
		loginCore = new LoginCore(getActivity(),iAsyncExcuter);
		return loginCore;
	}

	private IAsyncExcuter iAsyncExcuter = new IAsyncExcuter()
	{

		@Override
		public void excuteFinish(Object... objs)
		{
		}
	};

	@Override
	public int getContentViewId()
	{
		return R.layout.login_fragment;
	}

	/**
	 * 登录
	 */
	private void login()
	{
		// Both values are trimmed, so input of only spaces counts as empty and is stopped by the
		// checks below.
		String currentUsername = usernameEditText.getText().toString().trim();
		String currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername))
		{
			Toast.makeText(getActivity(), "用户名不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword))
		{
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		//根据 PushAgent 对象获取device_token
		final PushAgent mPushAgent = PushAgent.getInstance(getActivity());
		String deviceToken = mPushAgent.getRegistrationId();

		ApiHelp apiHelp = ApiHelp.getInstance();
		//登陆，返回user对象
		try
		{
			apiHelp.loginIn(
					getActivity(),
					new ApiHelp.IApiCallBack()
					{
						@Override
						public void onApiCallBack(Object object, int code)
						{
							// The user is stored under "QJUserEntity" before finish(), the key
							// MyFragment.onBackResume reads when the back code is 0, and only then
							// is submitVideoPlay called with the user's id.
							QJUserEntity qjUserEntity = (QJUserEntity) object;
							Bundle bundle = new Bundle();
							bundle.putSerializable("QJUserEntity",
									qjUserEntity);
							setBackBundle(bundle);
							finish();
							loginCore.submitVideoPlay(qjUserEntity.getId());
						}
					}, currentUsername, currentPassword, deviceToken);
		} catch (JSONException e)
		{
			// A JSONException while building the request is only printed; no toast is shown and
			// the fragment stays open.
			e.printStackTrace();
		}
	}

	/**
	 * 将返回的数据继续传回上一级后关闭
	 */
	@Override
	public void onBackResume(int code, Bundle data)
	{
		super.onBackResume(code, data);
		// The child's code is replaced by 0 before the data is forwarded, and 0 is the value
		// MyFragment.onBackResume tests before reading the user entity.
		setBackCode(0);// 需要重置backCode
		setBackBundle(data);
		finish();
	}
}
