/*
 * Builds the parent's streaming settings screen, then removes the gamepad-visibility preference
 * after the parent has loaded the XML.
 */
package jp.co.zaldarix.game.activity;

import android.os.Bundle;

/**
 * 入力専用時の設定。入力専用ではゲームパッドを常に表示するので、表示の設定は外す。
 */
public class StreamingModeInputOnlyPreferenceActivity extends StreamingModePreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceScreen().removePreference(findPreference("streaming_gamepad_show_checkbox_key"));
	}
}
