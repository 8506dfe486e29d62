// Stand-in for Umeng's push service client com.umeng.message.PushAgent (not served, and a push
// service is not rebuilt here): the device never registers, so its registration id is empty.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent agent;

	public static synchronized PushAgent getInstance(Context context) {
		if (agent == null)
			agent = new PushAgent();
		return agent;
	}

	public void onAppStart() {
	}

	/**
	 * Always empty; Umeng's returns the registered device token.
	 */
	public String getRegistrationId() {
		return "";
	}
}
