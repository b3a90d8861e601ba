/*
 * Tracks one game controller's stick and direction-pad state and forwards only values that changed
 * to GCGamePad.sendInput. GamepadHandler keeps one instance per device ID and feeds it motion
 * events through sendAxes and D-pad key events through setDpadKey. Both paths write the shared
 * mDpadX and mDpadY, then go through sendDirection, which maps them to one of eight directions or
 * -1. sendNeutral resets every cached value and sends zeros, so later comparisons start from
 * neutral.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

/**
 * ゲームコントローラ一台の状態(スティックと方向キー)。変化したものだけを GCGamePad へ送る。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GamepadDevice {

	private static final int GC_AXIS_DPAD = 10000;
	// スティックの軸と入力 ID(128-131)
	private static final int[] AXES = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ };
	private static final int GC_AXIS_ANALOGL_X = 128;
	private static final int ANALOG_MAX_DATA = 65535;
	// [y + 1][x + 1] の方向。上を 0 として時計回り、中立は -1
	private static final int[][] DIRECTIONS = { { 7, 0, 1 }, { 6, -1, 2 }, { 5, 4, 3 } };

	/**
	 * Last value sent for each stick axis, indexed like AXES; comparing against it suppresses
	 * repeated sends.
	 */
	private final int[] mAxisValues = new int[AXES.length];
	private int mDpadX = 0;
	private int mDpadY = 0;
	/**
	 * Last direction sent; -1 is neutral and matches the centre cell of DIRECTIONS.
	 */
	private int mDirection = -1;
	/**
	 * Last hat values read from a motion event, kept apart from mDpadX and mDpadY so an unchanged
	 * hat does not overwrite D-pad state set by keys.
	 */
	private int mHatX = 0;
	private int mHatY = 0;

	/** 中立状態を送る */
	void sendNeutral() {
		for (int i = 0; i < AXES.length; i++) {
			mAxisValues[i] = 0;
			GCGamePad.sendInput(GC_AXIS_ANALOGL_X + i, 0);
		}
		mDpadX = mHatX = 0;
		mDpadY = mHatY = 0;
		mDirection = -1;
		GCGamePad.sendInput(GC_AXIS_DPAD, -1);
	}

	void sendAxes(MotionEvent event) {
		for (int i = 0; i < AXES.length; i++) {
			// Scales the axis by ANALOG_MAX_DATA; for example 0.5 gives Math.round(32767.5) =
			// 32768, and -1.0 gives -65535.
			int value = Math.round(event.getAxisValue(AXES[i]) * ANALOG_MAX_DATA);
			if (value != mAxisValues[i]) {
				mAxisValues[i] = value;
				GCGamePad.sendInput(GC_AXIS_ANALOGL_X + i, value);
			}
		}
		// 方向キーをキーで送るコントローラもあるので、ハットは変化したときだけ反映する
		int hatX = Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_X));
		int hatY = Math.round(event.getAxisValue(MotionEvent.AXIS_HAT_Y));
		if (hatX != mHatX || hatY != mHatY) {
			mHatX = mDpadX = hatX;
			mHatY = mDpadY = hatY;
			sendDirection();
		}
	}

	/** 方向キーなら状態を更新して true */
	boolean setDpadKey(int keyCode, boolean down) {
		int value = down ? 1 : 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mDpadY = -value;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mDpadY = value;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mDpadX = -value;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mDpadX = value;
			break;
		default:
			return false;
		}
		sendDirection();
		return true;
	}

	private void sendDirection() {
		// The +1 shift maps -1..1 to indices 0..2, so mDpadX and mDpadY must stay within that
		// range; for example up-right (x=1, y=-1) reads DIRECTIONS[0][2] = 1.
		int direction = DIRECTIONS[mDpadY + 1][mDpadX + 1];
		if (direction != mDirection) {
			mDirection = direction;
			GCGamePad.sendInput(GC_AXIS_DPAD, direction);
		}
	}
}
