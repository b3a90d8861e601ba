/*
 * Application subclass that publishes itself in a static field on creation; getInstance returns
 * null before onCreate runs.
 */
package jp.ralrerio.app;

import android.app.Application;

/**
 * アプリケーションクラス。どこからでもアプリのコンテキストを取れるようにする。
 */
public class SharedApplication extends Application {

	private static SharedApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static SharedApplication getInstance() {
		return sInstance;
	}
}
