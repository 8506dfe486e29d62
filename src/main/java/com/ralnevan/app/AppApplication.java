/*
 * Runs once per process, before any activity starts, so every screen finds the app-wide singletons
 * ready: PreferenceManager gets its context and the shared ImageLoader gets its default
 * configuration.
 */
package com.ralnevan.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnevan.app.util.PreferenceManager;

/**
 * Starts what the whole app uses: the image loader and PreferenceManager's context.
 */
public class AppApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.init(this);
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(configuration);
	}
}
