/*
 * The guide waits for a tap on its enter button. That one click writes the first-launch flag,
 * opens MainActivity and closes the guide behind it.
 */
package com.ralnevan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ralnevan.app.R;

/**
 * 引导页: shown on the first launch. Entering marks the guide as seen, in the preference that
 * StartFlashActivity reads, and opens the main screen.
 */
public class GuideViewActivity extends Activity implements View.OnClickListener {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_enter_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_enter_btn:
			SharedPreferences preferences = getSharedPreferences(
					SHAREDPREFERENCES_NAME, MODE_PRIVATE);
			// commit writes synchronously, so the flag is stored before MainActivity starts even
			// if the process is killed right after.
			preferences.edit().putBoolean("isFirstIn", false).commit();
			startActivity(new Intent(this, MainActivity.class));
			// finish drops the guide from the back stack, so back from the main screen does not
			// return here.
			finish();
			break;
		}
	}
}
