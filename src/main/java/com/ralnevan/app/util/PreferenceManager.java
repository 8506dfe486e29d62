/*
 * Wraps one private SharedPreferences file behind a singleton that init sets up. Ints default to
 * 0. The logged-in user is stored under a single key as a Java-serialized object encoded in
 * Base64; getUser reads it back, and saveUser replaces or removes it.
 */
package com.ralnevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ralnevan.app.beans.QJUserEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * App settings and the logged-in user, over SharedPreferences. AppApplication calls init.
 */
public class PreferenceManager {

	private static final String PREF_NAME = "ralnevan_pref";
	private static final String KEY_USER = "user";

	private static PreferenceManager instance;

	private SharedPreferences preferences;

	private PreferenceManager(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds on to no
		// activity. getInstance returns null until this has run.
		instance = new PreferenceManager(context.getApplicationContext());
	}

	public static PreferenceManager getInstance() {
		return instance;
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		// commit writes synchronously before it returns, so a read made right afterwards sees the
		// new value.
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * @return 登录的用户，未登录为null
	 */
	public QJUserEntity getUser() {
		String saved = preferences.getString(KEY_USER, null);
		if (saved == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(saved, Base64.DEFAULT)));
			try {
				return (QJUserEntity) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any decoding or deserialization failure yields null, which is the same answer as
			// when no user is logged in.
			return null;
		}
	}

	/**
	 * 保存登录的用户，null为退出登录
	 */
	public void saveUser(QJUserEntity user) {
		if (user == null) {
			preferences.edit().remove(KEY_USER).commit();
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(user);
			// Closing the object stream flushes it into the byte buffer before that buffer's bytes
			// are taken.
			out.close();
			preferences.edit().putString(KEY_USER,
					Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
