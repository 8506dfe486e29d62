/*
 * Drives the login area of the user page. The constructor binds the head image, name text, login
 * button and exit button from the given view, and initUserInfo switches them between a logged-in
 * and a logged-out state. Clicking exit clears the stored user and redraws, while clicking login
 * swaps in a LoginFragment through the activity's manager.
 */
package com.ralnevan.app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalor.fragment.DFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevan.app.R;
import com.ralnevan.app.beans.QJUserEntity;
import com.ralnevan.app.fragment.LoginFragment;
import com.ralnevan.app.util.ImageLoadOptions;
import com.ralnevan.app.util.PreferenceManager;
import com.ralnevan.app.widget.CircleImageView;

/**
 * 我的登录页
 */
public class MyFragmentLoginCore {

    private DFragmentActivity context;
    private View contentView;
    private CircleImageView headIcon;
    private TextView userNameText;
    private Button loginBtn;
    private LinearLayout exitBtn;
    /**
     * When true, the exit button stays hidden even for a logged-in user.
     */
    private boolean isFromTv;

    public MyFragmentLoginCore(DFragmentActivity context, View contentView, boolean isFromTv) {
        this.context = context;
        this.contentView = contentView;
        this.isFromTv = isFromTv;
        // initView must run here, because initUserInfo dereferences the views it binds.
        initView();
    }

    private void initView() {
        headIcon = (CircleImageView) contentView.findViewById(R.id.user_head);
        userNameText = (TextView) contentView.findViewById(R.id.user_name);
        loginBtn = (Button) contentView.findViewById(R.id.login_btn);
        exitBtn = (LinearLayout) contentView.findViewById(R.id.exit_btn);
        loginBtn.setOnClickListener(onClickListener);
        exitBtn.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exit_btn:
                    // The stored user is cleared first, so that initUserInfo(null), which falls
                    // back to the stored user, redraws from the cleared preferences.
                    PreferenceManager.getInstance().saveUser(null);
                    initUserInfo(null);
                    break;
                case R.id.login_btn:
                    context.getManager().replace(new LoginFragment(true), "LoginFragment");
                    break;
            }
        }
    };

    /**
     * A null argument means the user kept in PreferenceManager is used. The logged-out texts and
     * the login button appear only when that is null too.
     */
    public void initUserInfo(QJUserEntity userEntity) {
        if (userEntity == null) {
            userEntity = PreferenceManager.getInstance().getUser();
        }
        if (userEntity != null) {
            String name = userEntity.getLoginName();
            userNameText.setText(getPhonePwd(name));
            ImageLoader.getInstance().displayImage(userEntity.getHeadIcon(),headIcon, ImageLoadOptions.getHeadIconOptions());
            loginBtn.setVisibility(View.GONE);
            if (isFromTv) {
                exitBtn.setVisibility(View.GONE);
            } else {
                exitBtn.setVisibility(View.VISIBLE);
            }
        } else {
            userNameText.setText("您尚未登录");
            // An empty URL is passed in place of a head image, with the same display options as
            // the logged-in case.
            ImageLoader.getInstance().displayImage("",headIcon, ImageLoadOptions.getHeadIconOptions());
            loginBtn.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.GONE);
        }
    }

    /**
     * When the name is longer than 6 characters, the characters at indices 3 to 6 are replaced by
     * '*', so "13812345678" becomes "138****5678". Null, empty or shorter names come back
     * unchanged.
     */
    private String getPhonePwd(String pNumber) {
        if (!TextUtils.isEmpty(pNumber) && pNumber.length() > 6) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pNumber.length(); i++) {
                char c = pNumber.charAt(i);
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(c);
                }
            }
            pNumber = sb.toString();
        }
        return pNumber;

    }

}
