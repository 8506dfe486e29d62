/*
 * Shows the user agreement page from a fixed address in an AppWebView, with a back view that
 * closes the screen.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralnevan.app.R;
import com.ralnevan.app.widget.AppWebView;

/**
 * 用户协议
 */
public class UserXieYiActivity extends Activity {

    private AppWebView mWebView;
    private View backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_xieyi);
        mWebView = (AppWebView) findViewById(R.id.webview);
        backView = findViewById(R.id.back);
        mWebView.loadUrl("http://app.example/agreement.html");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just finishes; the web view's own page history is not stepped back.
                finish();
            }
        });
    }


}
