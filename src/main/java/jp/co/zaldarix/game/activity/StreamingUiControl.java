/*
 * Turns touches on the on-screen gamepad into input messages for StreamingModeActivity's handler.
 * StreamingUiControlInit must run first to set the view, the handler and the click listeners.
 * WindowFocusChanged then measures control rectangles once the layout has a size, and onTouchEvent
 * hits only controls measured there. Each pointer is bound to the control it went down on and
 * keeps feeding that control until it lifts, even when it moves outside. send converts the
 * position into a direction, analog, mouse or key message, and stopSession releases every held
 * control.
 */
package jp.co.zaldarix.game.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.zaldarix.game.murdered.R;

/**
 * タッチゲームパッドの制御。タッチ位置をゲームパッド上のコントロールと照合し、
 * StreamingModeActivity のハンドラへ入力メッセージ(MESSAGE_TYPE_*)を送る。
 */
public class StreamingUiControl extends Fragment {

	// StreamingModeActivity の MESSAGE_TYPE_* と同じ値
	private static final int MESSAGE_TYPE_DPAD = 1;
	private static final int MESSAGE_TYPE_KEY = 2;
	private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private static final int MESSAGE_TYPE_MOUSE_POS = 4;
	private static final int MESSAGE_TYPE_ANALOGL = 5;
	private static final int MESSAGE_TYPE_ANALOGR = 6;
	private static final int MESSAGE_TYPE_MODECHG = 7;
	/**
	 * Bundle key under which each message carries its int[] payload.
	 */
	private static final String MESSAGE_KEY = "sendValue";

	private static final int ANALOG_MAX_DATA = 65535;
	/**
	 * Vibration length in milliseconds, as passed to Vibrator.vibrate.
	 */
	private static final long VIBRATION_TIME = 30;
	private static final String VIBRATION_KEY = "streaming_gamepad_vibration_checkbox_key";

	private StreamingModeActivity mActivity;
	private View mGamepadView;
	private Handler mHandler;

	// 計測したコントロールとそのウィンドウ上の位置
	private final List<View> mControls = new ArrayList<View>();
	private final List<Rect> mRects = new ArrayList<Rect>();
	// ポインタ ID ごとに押しているコントロール
	private final SparseArray<View> mPressed = new SparseArray<View>();
	/**
	 * Direction last sent for the d-pad while it is pressed, -1 when released; used to drop MOVE
	 * events that do not change the direction.
	 */
	private int mDpadDirection = -1;

	public void StreamingUiControlInit(StreamingModeActivity activity, ViewGroup layout, View gamepadView, Handler handler, boolean main) {
		mActivity = activity;
		mGamepadView = gamepadView;
		mHandler = handler;
		// Clicks on settings and mode_change go to the activity as its View.OnClickListener.
		gamepadView.findViewById(R.id.settings).setOnClickListener(activity);
		gamepadView.findViewById(R.id.mode_change).setOnClickListener(activity);
	}

	/**
	 * ゲームパッドがレイアウトされていればコントロールの位置を計測する。
	 * @return まだ計測が必要なら true、計測済みなら false
	 */
	public boolean WindowFocusChanged() {
		// A zero width means layout has not happened yet; returning true tells the caller to
		// measure again later.
		if (mGamepadView.getWidth() == 0) {
			return true;
		}
		// Both lists are rebuilt on each measure so positions follow layout changes; mControls and
		// mRects stay index-aligned.
		mControls.clear();
		mRects.clear();
		ViewGroup gamepad = (ViewGroup) mGamepadView;
		for (int i = 0; i < gamepad.getChildCount(); i++) {
			View control = gamepad.getChildAt(i);
			// Tagged children are keys whose tag must hold an integer string, parsed in send; the
			// four IDs are the special controls.
			if (control.getTag() != null || control.getId() == R.id.dpad || control.getId() == R.id.analog_left
					|| control.getId() == R.id.analog_right || control.getId() == R.id.touch_pad) {
				int[] location = new int[2];
				// Rectangles are in window coordinates, so events passed to onTouchEvent must use
				// the same frame.
				control.getLocationInWindow(location);
				mControls.add(control);
				mRects.add(new Rect(location[0], location[1], location[0] + control.getWidth(), location[1] + control.getHeight()));
			}
		}
		return false;
	}

	public void onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Searches from the last child, so a control drawn on top of an overlapping one wins;
			// only the first hit is taken.
			for (int i = mControls.size() - 1; i >= 0; i--) {
				if (mRects.get(i).contains((int) event.getX(index), (int) event.getY(index))) {
					View control = mControls.get(i);
					// Binding by pointer ID lets later MOVE and UP events reach this control
					// wherever the finger goes.
					mPressed.put(event.getPointerId(index), control);
					control.setPressed(true);
					send(control, event, index, MotionEvent.ACTION_DOWN);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE event carries every pointer, so each bound pointer is resent; i is the
			// pointer index within this event.
			for (int i = 0; i < event.getPointerCount(); i++) {
				View control = mPressed.get(event.getPointerId(i));
				if (control != null) {
					send(control, event, i, MotionEvent.ACTION_MOVE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Pointers that went down outside every control have no entry and are ignored.
			View control = mPressed.get(event.getPointerId(index));
			if (control != null) {
				mPressed.remove(event.getPointerId(index));
				control.setPressed(false);
				send(control, event, index, MotionEvent.ACTION_UP);
			}
			break;
		}
	}

	private void send(View control, MotionEvent event, int index, int action) {
		Rect rect = mRects.get(mControls.indexOf(control));
		// x and y are relative to the control's top-left corner; dx and dy are relative to its
		// centre.
		int x = (int) event.getX(index) - rect.left;
		int y = (int) event.getY(index) - rect.top;
		int dx = x - rect.width() / 2;
		int dy = y - rect.height() / 2;
		// DOWN and MOVE both count as pressed.
		boolean pressed = action != MotionEvent.ACTION_UP;

		switch (control.getId()) {
		case R.id.dpad:
			// 上を 0 として時計回りに 8 方向
			int direction = ((int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)) / 45) + 8) % 8;
			if (action == MotionEvent.ACTION_MOVE && direction == mDpadDirection) {
				return;
			}
			// On UP the direction from the lift point is still sent with pressed 0, and the stored
			// direction resets to -1 so the next press always sends.
			mDpadDirection = pressed ? direction : -1;
			sendMessage(MESSAGE_TYPE_DPAD, new int[] { direction, pressed ? 1 : 0 });
			break;
		case R.id.analog_left:
		case R.id.analog_right:
			int[] value = new int[2];
			if (pressed) {
				// Scales the offset from the centre so the edge reaches ±65535; for example on a
				// 200px-wide stick dx=50 gives 50*65535/100 = 32767. Nothing clamps, so touches
				// past the edge go beyond that range. On UP the zeroed array recentres the stick.
				value[0] = dx * ANALOG_MAX_DATA / (rect.width() / 2);
				value[1] = dy * ANALOG_MAX_DATA / (rect.height() / 2);
			}
			sendMessage(control.getId() == R.id.analog_left ? MESSAGE_TYPE_ANALOGL : MESSAGE_TYPE_ANALOGR, value);
			break;
		case R.id.touch_pad:
			// MOVE sends the position only; DOWN and UP send the position with the button state,
			// so a tap is a left press and release at that point.
			if (action == MotionEvent.ACTION_MOVE) {
				sendMessage(MESSAGE_TYPE_MOUSE_POS, new int[] { x, y });
			} else {
				sendMessage(MESSAGE_TYPE_MOUSE_BUTTONL, new int[] { x, y, pressed ? 1 : 0 });
			}
			break;
		default:
			// Keys send only on DOWN and UP; parseInt throws NumberFormatException if the tag is
			// not an integer string.
			if (action != MotionEvent.ACTION_MOVE) {
				sendMessage(MESSAGE_TYPE_KEY, new int[] { Integer.parseInt((String) control.getTag()), pressed ? 1 : 0 });
			}
			break;
		}
	}

	/**
	 * The payload goes in a Bundle under MESSAGE_KEY, and the message type becomes the message's
	 * what; the handler's thread receives it.
	 */
	private void sendMessage(int type, int[] value) {
		Bundle bundle = new Bundle();
		bundle.putIntArray(MESSAGE_KEY, value);
		Message msg = mHandler.obtainMessage(type);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/** ゲームパッドのボタン(設定・モード切替)のクリック */
	public void Click(View view) {
		if (view.getId() == R.id.mode_change) {
			// Mode change carries an empty two-element payload; a settings click sends nothing
			// from here.
			sendMessage(MESSAGE_TYPE_MODECHG, new int[2]);
		}
	}

	/** 振動設定が有効なら短く振動する */
	public void vibration() {
		// Reads the default shared preferences on each call, so changing the setting takes effect
		// at once; the default is off.
		if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean(VIBRATION_KEY, false)) {
			((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_TIME);
		}
	}

	/** 押されたままのコントロールを放す */
	public void stopSession() {
		// Clears the pressed look without sending UP messages, so the handler gets no release for
		// controls that were still held.
		for (int i = 0; i < mPressed.size(); i++) {
			mPressed.valueAt(i).setPressed(false);
		}
		mPressed.clear();
		mDpadDirection = -1;
	}
}
