/*
 * Runs a phone-number form that either registers a new account or resets a password, chosen by the
 * constructor flag. A shared click listener routes taps to code request, submit, agreement screen
 * or close. Requesting a code checks the number, starts a 120-second countdown that detaches the
 * code buttons, and calls sendMsg with "add" or "forget"; a callback value of 2 ends the countdown
 * early. Submit checks for empty fields, then either resets the password or registers and logs in,
 * handing the user back in a bundle. Text watchers keep three flags that only recolour the submit
 * button.
 */
package com.ralnevan.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevan.app.R;
import com.ralnevan.app.activity.MainActivity;
import com.ralnevan.app.activity.TvPlayLibraryActivity;
import com.ralnevan.app.activity.UserXieYiActivity;
import com.ralnevan.app.base.BaseActivity;
import com.ralnevan.app.base.BaseFragment;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.core.LoginCore;
import com.ralnevan.app.interf.IAsyncExcuter;
import com.ralnevan.app.interf.ICore;
import com.ralnevan.app.net.ApiHelp;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * desc: 注册
 */
public class RegisterFragment extends BaseFragment {
    /**
     * Views are looked up once in initView; every listener and countdown tick touches them, so
     * initView must run before initListener or any click.
     */
    private EditText userNameEditText, passwordEditText, cerificationEditText;
    /**
     * Set only by EditChangedListener and read only by checkInputEdit; register() tests for empty
     * fields and never consults these flags.
     */
    private boolean isPhoneInputOk, isPasswordInputOk, isCodeInputOk;
    private TextView cerificationCodeText, userXieyiText,topTitle;
    private RelativeLayout cerificationCodeView;
    private Button registerNextStepBtn;
    /**
     * Seconds left on the code countdown, reset to 120 in setCerificationCodeTime and decremented
     * once per timer tick on the UI thread.
     */
    private int  codeReclen = 120;
    private long lastTime;
    private String code;
    /**
     * Created anew for each code request; both the countdown and the failed-send branch in
     * sendCode cancel it.
     */
    private Timer timer;
    private View registerBottomView,registerBack;
    /**
     * True selects sign-up (bottom view shown, send type "add", rigister then login); false
     * selects password reset (bottom view hidden, send type "forget", resetPwd).
     */
    private boolean isFromRegister=false;


    /**
     * Built in initCore and used only after a successful login to call submitVideoPlay.
     */
    private LoginCore loginCore;
    /**
     * The mode flag has to be fixed here, because initData and the send-type and submit branches
     * all read it.
     */
    public RegisterFragment(boolean isFromRegister) {
        this.isFromRegister=isFromRegister;
    }

    /**
     * Hides the host's banners while this form is showing; only MainActivity and
     * TvPlayLibraryActivity are handled, though the keyboard call casts any host to BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBannerVisibility(View.GONE);
            ((MainActivity) getActivity()).setTopBannerVisibility(View.GONE);
        } else if (getActivity() instanceof TvPlayLibraryActivity) {
            ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.GONE);
        }
        ((BaseActivity) getActivity())
                .showKeyBord(userNameEditText);
    }

    /**
     * Mirrors onResume: restores the banners that onResume hid and dismisses the keyboard.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBannerVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).setTopBannerVisibility(View.VISIBLE);
        } else if (getActivity() instanceof TvPlayLibraryActivity) {
            ((TvPlayLibraryActivity) getActivity()).setBannerVisibility(View.VISIBLE);
        }
        ((BaseActivity) getActivity())
                .setKeyBordGone(userNameEditText);
    }

    @Override
    public void initView() {
        userNameEditText = (EditText) findViewById(R.id.register_username_edit);
        passwordEditText = (EditText) findViewById(R.id.register_password);
        cerificationEditText = (EditText) findViewById(R.id.register_cerification_edit);
        cerificationCodeView  = (RelativeLayout) findViewById(R.id.register_codetext_layout);
        cerificationCodeText = (TextView) findViewById(R.id.cerification_code_text);
        registerNextStepBtn = (Button) findViewById(R.id.register_btn);
        registerBottomView = findViewById(R.id.register_bottom_view);
        topTitle = (TextView)findViewById(R.id.register_title);
        userXieyiText = (TextView) findViewById(R.id.user_xieyi_text);
        registerBack= findViewById(R.id.register_back_layout);
    }

    /**
     * The bottom view is shown only in sign-up mode.
     */
    @Override
    public void initData() {
        if (!isFromRegister){
            registerBottomView.setVisibility(View.GONE);
        }else {
            registerBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The code layout listener is detached during a countdown and reattached later, so it must be
     * the shared onClickListener for getcode to run again.
     */
    @Override
    public void initListener() {
        registerNextStepBtn.setOnClickListener(onClickListener);
        cerificationCodeView.setOnClickListener(onClickListener);
        userXieyiText.setOnClickListener(onClickListener);

        userNameEditText.addTextChangedListener(new EditChangedListener(userNameEditText));
        passwordEditText.addTextChangedListener(new EditChangedListener(passwordEditText));
        cerificationEditText.addTextChangedListener(new EditChangedListener(cerificationEditText));

        registerBack.setOnClickListener(onClickListener);
    }

    /**
     * The LoginCore is stored in the field rather than returned, so the base class gets null from
     * this method.
     */
    @Override
    public ICore initCore() {
        loginCore = new LoginCore(getActivity(),iAsyncExcuter);
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.register_fragment;
    }

    /**
     * Passed to LoginCore as its callback; results it delivers are ignored.
     */
    private IAsyncExcuter iAsyncExcuter = new IAsyncExcuter() {
        @Override
        public void excuteFinish(Object... objs) {
        }
    };
    /**
     * Handles every clickable view except the code text, which sendCode and the countdown wire up
     * separately.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.register_codetext_layout:
                    getcode();
                    break;
                case R.id.register_btn:
                    register();
                    break;
                case R.id.user_xieyi_text:
                    openUserAgreement();
                    break;
                case R.id.register_back_layout:
                    finish();
                    break;
            }
        }
    };

    //注册
    private void register(){
        // All three inputs are trimmed, so a field holding only spaces counts as empty.
        String username=userNameEditText.getText().toString().trim();
        String pwd=passwordEditText.getText().toString().trim();
        String cerficationCode=cerificationEditText.getText().toString().trim();
        // Fields are checked in the order username, code, password, and focus goes to the first
        // empty one, so only one message appears per tap.
        if(TextUtils.isEmpty(username)){
            Toast.makeText(getActivity(),"用户名不能为空",Toast.LENGTH_SHORT).show();
            userNameEditText.requestFocus();
        }else if(TextUtils.isEmpty(cerficationCode)){
            Toast.makeText(getActivity(),"验证码不能为空",Toast.LENGTH_SHORT).show();
            cerificationEditText.requestFocus();
        }else if(TextUtils.isEmpty(pwd)){
            Toast.makeText(getActivity(),"密码不能为空",Toast.LENGTH_SHORT).show();
            passwordEditText.requestFocus();
        }else{
            //正常注册用户信息
            if(!isFromRegister){
                // Reset mode sends the new password with the code; no login follows.
                resetPwd(username, cerficationCode, pwd);
            }else{
                rigister(username, cerficationCode, pwd);
            }

        }

    }


    /**
     * 注册用户
     */
    private void rigister(final String username,String cerficationCode,final String pwd) {
        // Any JSONException raised while building the request is printed and the form stays open
        // with no message.
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.register(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int which) {
                    // Login runs only from the success callback, with the same username and
                    // password just registered.
                    login(username, pwd);
                }
            }, username, cerficationCode, pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录用户
     */
    private void login(final String username, final String pwd) {
        // The push registration id goes with the login as the device token.
        PushAgent pushAgent = PushAgent.getInstance(getActivity());
        final String deviceToken=pushAgent.getRegistrationId();
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.loginIn(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int which) {
                    // Assumes the login callback always delivers a QJUserEntity; any other object
                    // fails here.
                    QJUserEntity qjUserEntity = (QJUserEntity) object;
                    Bundle bundleLog = new Bundle();
                    bundleLog.putSerializable("QJUserEntity", qjUserEntity);
                    // Result code 0 and the bundle are set before finish() so the caller receives
                    // the user under the key "QJUserEntity".
                    setBackCode(0);
                    setBackBundle(bundleLog);
                    finish();
                    // Runs after finish(), so loginCore must not rely on the fragment still being
                    // attached.
                    loginCore.submitVideoPlay(qjUserEntity.getId());
                }
            }, username, pwd, deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  重置密码
     */
    private void resetPwd(final String resetUserName, String cerifycode, final String resetPwd) {
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
           // Arguments go as username, password, code, unlike register, which takes username,
           // code, password.
           apiHelp.reSetPwd(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int which) {
                    finish();
                }
            }, resetUserName, resetPwd, cerifycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openUserAgreement() {
        getActivity().startActivity(new Intent(getActivity(), UserXieYiActivity.class));
    }

    private void sendCode(String num) {
        // Sign-up mode sends "add"; reset mode overrides it with "forget".
        String send_type="add";
        if(!isFromRegister)
            send_type="forget";
        //开启倒计时
        setCerificationCodeTime();
        // The countdown starts before the request is sent, so the code buttons are already
        // detached while it is in flight.
        ApiHelp apiHelp = ApiHelp.getInstance();
        try {
            apiHelp.sendMsg(getActivity(), new ApiHelp.IApiCallBack() {
                @Override
                public void onApiCallBack(Object object, int which) {
                    // When the callback's Integer is 2, the countdown is stopped and the code
                    // button restored exactly as when it expires.
                    if (((Integer) object).intValue() == 2) {

                        timer.cancel();
                        cerificationCodeText.setText("获取验证码");
                        cerificationCodeText.setBackgroundResource(R.drawable.login_getcode_shape);
                        cerificationCodeView.setOnClickListener(onClickListener);
                        // The code text also gets its own listener, so tapping either the text or
                        // its layout requests a new code.
                        cerificationCodeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getcode();
                            }
                        });
                    }
                }
            }, num, send_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证码倒计时
     * */
    private void setCerificationCodeTime() {
        // Resetting here lets a repeat request after an earlier expiry count from 120 again.
        codeReclen = 120;
        // Neither the code layout nor its text asks for a second code until the countdown ends or
        // the send fails.
        cerificationCodeView.setOnClickListener(null);
        cerificationCodeText.setOnClickListener(null);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on a background thread, so every view change is posted to the UI
                // thread.
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the first tick one second after scheduling shows "119(s)"; tick
                        // 120 shows "0(s)"; tick 121 drops codeReclen to -1 and restores the
                        // button, about 121 seconds after the request.
                        codeReclen--;
                        cerificationCodeText.setText(codeReclen + "(s)");
                        cerificationCodeText.setBackgroundResource(R.drawable.login_submit_grey_shape);
                        // Re-detached on every tick, so a listener attached elsewhere cannot
                        // survive a running countdown.
                        cerificationCodeText.setOnClickListener(null);
                        // On the tick where this is true, "-1(s)" is set and then replaced at once
                        // by the label.
                        if (codeReclen < 0) {
                            timer.cancel();
                            cerificationCodeText.setText("获取验证码");
                            cerificationCodeText.setBackgroundResource(R.drawable.login_getcode_shape);
                            cerificationCodeView.setOnClickListener(onClickListener);
                            cerificationCodeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getcode();
                                }
                            });
                        }
                    }
                });
            }
        };
        // First tick after one second, then every second until cancelled.
        timer.schedule(task, 1000, 1000);
    }

    //获取验证码
    private void getcode() {
        String number = userNameEditText.getText().toString().trim();
        // Accepts only an 11-character number starting with "1", for example "1" followed by ten
        // digits; anything else shows a toast and sends nothing.
        if (number != null && !"".equals(number) && number.startsWith("1")  && number.length() == 11) {
            sendCode(number);
        } else {
            Toast.makeText(getApplicationContext(), "手机号码为空或者格式不正确", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 检查三个editext
     */
    private void checkInputEdit() {
        // Submit turns active-coloured only when all three flags are true; otherwise it is grey.
        if (isPhoneInputOk && isCodeInputOk && isPasswordInputOk) {
            registerNextStepBtn.setBackgroundResource(R.drawable.login_getcode_shape);
        } else {
            registerNextStepBtn.setBackgroundResource(R.drawable.login_submit_grey_shape);
        }
    }
    /**
     * One watcher instance per field; the field's id decides which flag it updates.
     */
    class EditChangedListener implements TextWatcher {
        private EditText editText;

        private EditChangedListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            // Runs on every edit, so each flag always reflects the field's current text.
            switch (editText.getId()) {
                case R.id.register_username_edit://验证手机号码
                    String str_phone_number= editText.getText().toString()
                            .trim();
                    // The prefix test uses the trimmed text but the length test uses the raw text,
                    // so a leading or trailing space makes an 11-digit number fail.
                    if (str_phone_number!=null&&!"".equals(str_phone_number)&&str_phone_number.startsWith("1") && charSequence.length() == 11) {
                        isPhoneInputOk = true;
                    } else {
                        isPhoneInputOk = false;
                    }
                    break;
                case R.id.register_cerification_edit://验证验证码
                    if (charSequence.length() > 0) {
                        isCodeInputOk = true;
                    } else {
                        isCodeInputOk = false;
                    }
                    break;
                case R.id.register_password:
                    // Valid lengths are 6 to 18 inclusive; for example 5 characters gives false
                    // and 18 gives true.
                    if (charSequence.length() > 18||charSequence.length() < 6) {
                        isPasswordInputOk = false;
                    } else {
                        isPasswordInputOk = true;
                    }
                    break;
            }
            checkInputEdit();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
