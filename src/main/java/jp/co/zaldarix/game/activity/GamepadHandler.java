/*
 * Routes physical controller input to GCGamePad using the same input IDs as the touch gamepad. Key
 * events from gamepad-class sources go first to the device's GamepadDevice for D-pad keys, then
 * through the BUTTONS table for buttons. Generic motion MOVE events go to the device's axis
 * handling. Devices are created on first use by ID in mDevices and kept for the handler's life;
 * setDefaultDevice registers the controllers already connected and sends neutral state for each.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.zaldarix.game.nativeInterface.GCGamePad;

/**
 * ゲームコントローラの入力を、タッチゲームパッドと同じ入力 ID で GCGamePad へ送る。
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GamepadHandler {

	// キーコードと入力 ID の対応
	private static final SparseIntArray BUTTONS = new SparseIntArray();
	static {
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_A, 0);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_B, 1);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_X, 2);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_Y, 3);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_L1, 4);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_R1, 5);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_L2, 6);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_R2, 7);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_SELECT, StreamingModeActivity.GC_AXIS_BUTTON_9);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 10);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 11);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_START, StreamingModeActivity.GC_AXIS_PAUSE_BUTTON);
		BUTTONS.put(KeyEvent.KEYCODE_BUTTON_MODE, 20);
	}

	/**
	 * One GamepadDevice per input device ID, so each controller's last-sent values are compared
	 * separately.
	 */
	private final SparseArray<GamepadDevice> mDevices = new SparseArray<GamepadDevice>();

	public GamepadHandler(Activity activity) {
	}

	/** 接続済みのコントローラを登録し、中立状態を送る */
	public void setDefaultDevice() {
		for (int id : InputDevice.getDeviceIds()) {
			InputDevice device = InputDevice.getDevice(id);
			if (device != null && isGamepad(device.getSources())) {
				getDevice(id).sendNeutral();
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!isGamepad(event.getSource())) {
			return false;
		}
		// Any action other than ACTION_DOWN, ACTION_UP included, counts as a release.
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		if (getDevice(event.getDeviceId()).setDpadKey(event.getKeyCode(), down)) {
			return true;
		}
		// The default -1 marks key codes that are not in BUTTONS.
		int id = BUTTONS.get(event.getKeyCode(), -1);
		if (id < 0) {
			return false;
		}
		// Auto-repeat downs (repeat count above zero) are still reported as handled but send
		// nothing, so a held button sends one press and one release.
		if (event.getRepeatCount() == 0) {
			GCGamePad.sendInput(id, down ? 1 : 0);
		}
		return true;
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Only MOVE carries axis data; every other action returns false and goes on to default
		// handling.
		if (!isGamepad(event.getSource()) || event.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		getDevice(event.getDeviceId()).sendAxes(event);
		return true;
	}

	private GamepadDevice getDevice(int deviceId) {
		GamepadDevice device = mDevices.get(deviceId);
		if (device == null) {
			device = new GamepadDevice();
			mDevices.put(deviceId, device);
		}
		return device;
	}

	/**
	 * Each test requires every bit of the class constant, so a source matches only when it carries
	 * the full value of SOURCE_GAMEPAD, SOURCE_JOYSTICK or SOURCE_DPAD.
	 */
	private static boolean isGamepad(int source) {
		return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				|| (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
	}
}
