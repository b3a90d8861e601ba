/*
 * Settings screen built from R.xml.streaming_preference, with the gamepad mode preference shown
 * only on request.
 */
package jp.co.zaldarix.game.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.zaldarix.game.murdered.R;

/**
 * ストリーミング画面の設定(ゲームパッドの表示・モード・振動)。
 * モードの設定は extra の gamepadmode が 1 のときだけ表示する。
 */
public class StreamingModePreferenceActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.streaming_preference);
		// The mode preference is removed unless the gamepadmode extra is exactly 1; a missing
		// extra defaults to 0 and removes it.
		if (getIntent().getIntExtra("gamepadmode", 0) != 1) {
			getPreferenceScreen().removePreference(findPreference("streaming_gamepad_mode_checkbox_key"));
		}
	}
}
