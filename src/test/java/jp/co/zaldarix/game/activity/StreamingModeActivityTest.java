/*
 * Robolectric tests drive StreamingModeActivity with intents that carry session extras, then check
 * which command strings the sent helper finds, which dialogs appear and which screens start. start
 * builds and sets up the activity. connect then waits until the fragment tagged "dialog" is gone,
 * which the tests take to mean the connection is up. Each test leaves controller holding the
 * activity it built last, because the @After method pauses, stops and destroys whatever controller
 * refers to. Tokens that start with INPUTONLY bring up the input-only gamepad and menu. A session
 * with systemtype 0x200 waits for its video surface before it connects.
 */
package jp.co.zaldarix.game.activity;

import static jp.co.zaldarix.game.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import jp.co.zaldarix.game.gcdongle.GCClientNativeBufferView;
import jp.co.zaldarix.game.murdered.R;

@RunWith(RobolectricTestRunner.class)
public class StreamingModeActivityTest {

	/**
	 * The command expected once the client is created; its host and port are the hostname and port
	 * extras that start puts in the intent.
	 */
	private static final String CLIENT = "CreateClient 127.0.0.1:18080 0";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Reassigned by start and by the first test; destroy acts on it, so it must always refer to
	 * the activity built last.
	 */
	private ActivityController<StreamingModeActivity> controller;

	/** Starts the screen with a session's extras, as GameStartApp does. */
	private StreamingModeActivity start(String token, String systemtype) {
		Intent intent = new Intent(app, StreamingModeActivity.class).putExtra("hostname", "127.0.0.1").putExtra("port", 18080)
				.putExtra("securitytoken", token).putExtra("starttime", System.currentTimeMillis()).putExtra("userinfo", "user@0611")
				.putExtra("purchase", false).putExtra("playtime", 60).putExtra("systemtype", systemtype);
		// setup runs create, start and resume, so the activity has already begun connecting when
		// it is returned.
		controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
		return controller.get();
	}

	private StreamingModeActivity connect(String token, String systemtype) {
		StreamingModeActivity activity = start(token, systemtype);
		// Input tests depend on this wait; without it they could send touches before the client
		// exists and fail at random.
		await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		return activity;
	}

	/**
	 * A RoboMenu lets the tests inspect the inflated items without an action bar; each call
	 * inflates a new menu.
	 */
	private static Menu menu(StreamingModeActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Touches the control at an offset from its centre, as a finger would. */
	private static void touch(StreamingModeActivity activity, View control, int action, float dx, float dy) {
		// Window coordinates are used because dispatchTouchEvent routes by position. For example,
		// a 100 by 60 view at window point (20, 40), touched with dx 10, gets x = 20 + 50 + 10 =
		// 80 and y = 40 + 30 = 70.
		int[] location = new int[2];
		control.getLocationInWindow(location);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, location[0] + control.getWidth() / 2f + dx,
				location[1] + control.getHeight() / 2f + dy, 0));
		// Each touch ends with idle so that the caller's next assertion sees its effects.
		idle();
	}

	@After
	public void destroy() {
		// Runs after every test. The first test also calls it directly, so the activity it builds
		// afterwards is the one destroyed here.
		controller.pause().stop().destroy();
	}

	@Test
	public void inputOnlySessionConnectsAndMissingExtrasGiveTheCommonError() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		assertTrue(sent(CLIENT));
		// An input-only session registers its touch input name right after the client is created.
		assertTrue(sent("setTouchInputName SQEX SquareEnixMurderedSoulSuspect;Android"));
		assertNotNull(menu(activity).findItem(R.id.system_menu));
		// An input-only session offers the system menu item but no settings item.
		assertNull(menu(activity).findItem(R.id.settings));
		// Ends the first activity before building the second, so only one screen at a time answers
		// the static native callbacks.
		destroy();

		// Built with no intent, so every session extra is missing; setup must show the common
		// error, and its positive button finishes the screen.
		controller = Robolectric.buildActivity(StreamingModeActivity.class);
		assertEquals(string(R.string.error_common_message), messageAfter(controller::setup));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void touchGamepadSendsInputsAndItsButtonsChangeModeAndOpenSettings() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		View pad = activity.findViewById(R.id.gamepad_layout);
		// The button tagged "0" sends code 0 with value 1 on press and value 0 on release.
		touch(activity, pad.findViewWithTag("0"), MotionEvent.ACTION_DOWN, 0, 0);
		touch(activity, pad.findViewWithTag("0"), MotionEvent.ACTION_UP, 0, 0);
		assertTrue(sent("sendInput 0 1") && sent("sendInput 0 0"));

		View dpad = pad.findViewById(R.id.dpad);
		// Presses a third of the way towards the upper right. The test expects code 10000 with
		// value 1 on press and value -1 on release.
		touch(activity, dpad, MotionEvent.ACTION_DOWN, dpad.getWidth() / 3f, -dpad.getHeight() / 3f);
		touch(activity, dpad, MotionEvent.ACTION_UP, 0, 0);
		assertTrue(sent("sendInput 10000 1") && sent("sendInput 10000 -1"));

		View stick = pad.findViewById(R.id.analog_left);
		// Touching the top edge of the stick (dy = -height / 2) is full travel on one axis: 128
		// stays at 0 while 129 goes to -65535, and release sets 129 back to 0.
		touch(activity, stick, MotionEvent.ACTION_DOWN, 0, -stick.getHeight() / 2f);
		assertTrue(sent("sendInput 128 0") && sent("sendInput 129 -65535"));
		touch(activity, stick, MotionEvent.ACTION_UP, 0, 0);
		assertTrue(sent("sendInput 129 0"));

		View touchPad = pad.findViewById(R.id.touch_pad);
		touch(activity, touchPad, MotionEvent.ACTION_DOWN, 0, 0);
		touch(activity, touchPad, MotionEvent.ACTION_UP, 0, 0);
		// The centre is reported with integer division, so a touch pad 301 px wide sends 150 after
		// code 256.
		assertTrue(sent("sendMouse 256 " + touchPad.getWidth() / 2 + " 257 " + touchPad.getHeight() / 2));
		assertTrue(sent("sendInput 258 1") && sent("sendInput 258 0"));

		// getBoolean defaults to true here, so reading false proves that the mode button wrote the
		// key while it hid the pad.
		pad.findViewById(R.id.mode_change).performClick();
		idle();
		assertEquals(View.INVISIBLE, pad.getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("streaming_gamepad_mode_checkbox_key", true));

		// The vibration preference is stored before the click so that the settings button vibrates
		// for 30 ms as well as opening the input-only settings with gamepadmode 1.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("streaming_gamepad_vibration_checkbox_key", true).commit();
		pad.findViewById(R.id.settings).performClick();
		assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamingModeInputOnlyPreferenceActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("gamepadmode", 0));
	}

	@Test
	public void gameControllerAndEndCallKeyReachTheClient() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		// SOURCE_GAMEPAD marks this as a controller key; button A maps to code 0, the same code as
		// the on-screen button tagged "0".
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
				InputDevice.SOURCE_GAMEPAD));
		assertTrue(sent("sendInput 0 1"));

		// A one-pointer joystick move with X = 1 and HAT_Y = -1 must give code 128 with 65535 and
		// code 10000 with 0.
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, 1f);
		coords.setAxisValue(MotionEvent.AXIS_HAT_Y, -1f);
		assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_JOYSTICK, 0)));
		assertTrue(sent("sendInput 128 65535") && sent("sendInput 10000 0"));
		// Neither controller input stops the client; only the end-call key below does.
		assertFalse(sent("stopClient"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
		assertTrue(sent("stopClient"));
	}

	@Test
	public void optionsMenuPressesSystemMenuAndExitsAfterConfirming() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		// The system menu item sends a press and a release of code 20.
		shadowOf(activity).clickMenuItem(R.id.system_menu);
		assertTrue(sent("sendInput 20 1") && sent("sendInput 20 0"));

		// Exit first asks for confirmation, and stopClient waits for the positive button.
		assertEquals(string(R.string.inputonly_gamepad_exit), messageAfter(() -> shadowOf(activity).clickMenuItem(R.id.exit_menu)));
		assertFalse(sent("stopClient"));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(sent("stopClient") && activity.isFinishing());
	}

	@Test
	public void serverMessagesStartTheGameOrShowWhyNot() {
		connect("INPUTONLY-token", null);
		// The static callbacks are called directly, as the native side would call them. An
		// INPUTCONFIG naming portal is answered with GAMESTART, carrying the userinfo and playtime
		// extras. Any other game name, or a GAMESTART of -1, shows an error.
		StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:portal:");
		assertTrue(sent("sendAppMessage GAMESTART:SquareEnixMurderedSoulSuspect;puser@0611;0;60;"));
		assertEquals(string(R.string.error_message_gamename),
				messageAfter(() -> StreamingModeActivity.recvAppMsgCallbackForNative("INPUTCONFIG:AnotherGame:")));
		assertEquals(string(R.string.error_gamestart_fail),
				messageAfter(() -> StreamingModeActivity.recvAppMsgCallbackForNative("GAMESTART:-1;")));
	}

	@Test
	public void nativeStopShowsTheConnectErrorOrLeavesAfterTheExitConfirmation() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		// A native stop before any exit confirmation is treated as a failed connection: the error
		// is shown and the screen stays.
		assertEquals(string(R.string.error_message_connect_fail), messageAfter(StreamingModeActivity::stopCallbackForNative));
		assertFalse(activity.isFinishing());

		// After the exit confirmation message, the same stop callback sends stopClient and
		// finishes the screen.
		StreamingModeActivity.recvAppMsgCallbackForNative("GC_ExitFromSystemMenuConfirmation");
		StreamingModeActivity.stopCallbackForNative();
		idle();
		assertTrue(sent("stopClient") && activity.isFinishing());
	}

	@Test
	public void backgroundNotifiesAndSleepsAndForegroundWakes() {
		StreamingModeActivity activity = connect("INPUTONLY-token", null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing sends code 116, pauses the stream and posts one notification; resuming undoes
		// all three, with code 117.
		controller.pause();
		assertTrue(sent("sendInput 116 1") && sent("Pause 1"));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// Stores show = false before resuming. The input-only pad still comes back VISIBLE,
		// whereas the 0x101 session in the last test hides it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("streaming_gamepad_show_checkbox_key", false).commit();
		controller.resume();
		assertTrue(sent("sendInput 117 1") && sent("Pause 0"));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());

		// Clears the log so that the Pause lines found next come from the broadcasts, not from the
		// earlier pause and resume.
		ShadowLog.reset();
		activity.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
		idle();
		assertTrue(sent("Pause 1"));
		activity.sendBroadcast(new Intent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
		idle();
		assertTrue(sent("Pause 0"));
	}

	@Test
	public void pictureOnThePhoneConnectsOnceTheSurfaceExists() throws InterruptedException {
		// For this session the client is not created until a surface exists, as the 300 ms wait
		// with no CLIENT shows.
		StreamingModeActivity activity = start("token", "0x200");
		Thread.sleep(300);
		assertFalse(sent(CLIENT));
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.gamepad_layout).getParent();
		// The buffer view is the first child of the pad's parent; surfaceCreated is called by hand
		// to start the connection.
		GCClientNativeBufferView view = (GCClientNativeBufferView) layout.getChildAt(0);
		view.surfaceCreated(view.getHolder());
		await(() -> sent(CLIENT) && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		assertNotNull(menu(activity).findItem(R.id.settings));

		// With no exit confirmation pending, a native stop here still stops the client and
		// finishes the screen.
		StreamingModeActivity.stopCallbackForNative();
		idle();
		assertTrue(sent("stopClient") && activity.isFinishing());
	}

	@Test
	public void settingsScreenStoresWhatTheStreamingScreenReads() {
		// With gamepadmode 1 the settings screen includes the mode checkbox. Clicking list item 0
		// turns off the show checkbox, which starts out checked.
		Intent intent = new Intent(app, StreamingModePreferenceActivity.class).putExtra("gamepadmode", 1);
		PreferenceActivity settings = Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup().get();
		assertNotNull(settings.findPreference("streaming_gamepad_mode_checkbox_key"));
		CheckBoxPreference show = (CheckBoxPreference) settings.findPreference("streaming_gamepad_show_checkbox_key");
		settings.getPreferenceScreen().onItemClick(settings.getListView(), null, 0, 0);
		assertFalse(show.isChecked());
		// The input-only settings screen has no show checkbox.
		assertNull(Robolectric.buildActivity(StreamingModeInputOnlyPreferenceActivity.class).setup().get()
				.findPreference("streaming_gamepad_show_checkbox_key"));

		// A 0x101 session reads the show = false just stored and starts with the pad hidden.
		StreamingModeActivity activity = connect("token", "0x101");
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
	}
}
