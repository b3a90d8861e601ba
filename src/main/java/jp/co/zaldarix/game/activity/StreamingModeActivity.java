/*
 * Runs one game-streaming session screen. onCreate inflates two on-screen gamepad layouts into a
 * frame layout and reads host, port, token and start time from the launching intent. It then picks
 * audio settings and a video view, and starts a worker thread that connects through the native
 * GCGamePad layer. Native code calls back through static methods that reach the UI thread via
 * mHandler or runOnUiThread and share static flags such as gameServerConnected and m_bInputonly.
 * Touch, key and motion input goes to the StreamingUiControl chosen by the
 * "streaming_gamepad_mode_checkbox_key" preference, or to GamepadHandler, and ends as
 * GCGamePad.sendInput calls. onPause arms a 15-minute idle stop and onResume cancels it.
 */
package jp.co.zaldarix.game.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zaldarix.game.app.MyFragmentActivity;
import jp.co.zaldarix.game.context.ErrorCodeManager;
import jp.co.zaldarix.game.gcdongle.GCClientBufferView;
import jp.co.zaldarix.game.gcdongle.GCClientNativeBufferView;
import jp.co.zaldarix.game.murdered.R;
import jp.co.zaldarix.game.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.browser.GCBrowserActivity;
import jp.ralrerio.util.DeviceInfo;
import jp.ralrerio.util.Log;

/**
 * The current instance is also kept in the static mStreamingModeActivity, so that static native
 * callbacks and the static mHandler can reach it.
 */
public class StreamingModeActivity extends MyFragmentActivity implements View.OnClickListener {

	private static final String TAG = "streaming";

	/**
	 * Assigned in setClientRunningNotification on HONEYCOMB and later. onDestroy checks it for
	 * null before it cancels notifications.
	 */
	static NotificationManager mNotificationManager = null;

	// システム種別
	static String mSystemtype = null;
	/**
	 * Taken from the "userinfo" extra. It is passed on to the preference screens and placed after
	 * "p" in the GAMESTART message.
	 */
	static String mUserId;

	/**
	 * Set in onCreate. Static callbacks such as stopCallbackForNative and
	 * recvAppMsgCallbackForNative, and mHandler, call instance methods through it.
	 */
	private static StreamingModeActivity mStreamingModeActivity;
	/**
	 * There are two controllers, one for each inflated layout. Touch, click, vibration and
	 * stopSession go only to the one that the saved gamepad-mode preference selects: true selects
	 * mStreamingUiControl and false selects mStreamingUiControlSub.
	 */
	private static StreamingUiControl mStreamingUiControl = null;
	private static StreamingUiControl mStreamingUiControlSub = null;

	// サーバ接続状態を管理する管理変数(ネイティブ)
	private static boolean gameServerConnected = false;

	// 映像描画用ビュー
	private static GCClientBufferView gcclientBuffuerView = null;

	// INPUTCONFIG で通知されたゲームパッド名
	static String gamepad_name = null;
	/**
	 * Eight identifiers. Positions 0 to 7 share their values with the title constants declared
	 * below.
	 */
	static String[] game_name = {
		"squareenixfinalfantasyvii", "squareenixff8", "squareenixffxiii", "squareenixseasonofmystery", "squareenixlastremnant", "squareenixffxiii2",
		"squareenixmurderedsoulsuspect", "squareenixffxiii3" };
	private static final int FINALFANTACY7 = 0;// ファイナルファンタジーⅦ
	private static final int FINALFANTACY8 = 1;// ファイナルファンタジーⅧ
	private static final int FINALFANTACY13 = 2;// ファイナルファンタジーⅩⅢ
	private static final int SEASONOFMISTERY = 3;
	private static final int LASTREMNANT = 4;// ラストレムナント
	private static final int FINALFANTACY13_2 = 5;// ファイナルファンタジーⅩⅢ-２
	private static final int MURDEREDSOULSUSPECT = 6;
	private static final int FINALFANTACY13_3 = 7;
	private static final int FINALFANTACY1 = 8;// ファイナルファンタジーⅠ
	private static final int FINALFANTACY2 = 9;// ファイナルファンタジーⅡ
	private static final int FINALFANTACY3 = 10;// ファイナルファンタジーⅢ
	/**
	 * This field is never reassigned in the class, so transitToPreference always puts a
	 * gamepadmode extra of 1.
	 */
	private static int m_game_title = MURDEREDSOULSUSPECT;

	private static final int GAMEPAD_RES_NONE = 0;

	// 描画開始待ちタイムアウト用タイマー
	private static Timer mRenderTimer = null;

	// 入力 ID の対応
	protected static final int GC_AXIS_PAUSE_BUTTON = 19;
	/**
	 * Axis IDs passed to GCGamePad. The two mouse axes go through sendMouse, and the left button
	 * goes through sendInput with its pressed state.
	 */
	private static final int GC_AXIS_MOUSE_X = 256;
	private static final int GC_AXIS_MOUSE_Y = 257;
	private static final int GC_AXIS_MOUSE_BUTTON_LEFT = 258;
	private static final int GC_AXIS_MOUSE_BUTTON_RIGHT = 259;
	/**
	 * Axis IDs for the left and right analog sticks. Each X/Y pair is sent as two separate
	 * sendInput calls after clamping.
	 */
	private static final int GC_AXIS_ANALOGL_X = 128;
	private static final int GC_AXIS_ANALOGL_Y = 129;
	private static final int GC_AXIS_ANALOGR_X = 130;
	private static final int GC_AXIS_ANALOGR_Y = 131;
	protected static final int GC_AXIS_BUTTON_9 = 9;

	// 入力 Message
	private static final String MESSAGE_KEY = "sendValue";
	/**
	 * MESSAGE_KEY is the Bundle key that holds an int array of input values, and MESSAGE_ERROR
	 * holds the parsed GAMESTART result. The type codes below are shared by mHandler and by the
	 * synchronous sendMessage(int, int[]).
	 */
	private static final String MESSAGE_ERROR = "error";
	private static final int MESSAGE_TYPE_DPAD = 1;
	private static final int MESSAGE_TYPE_KEY = 2;
	private static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	private static final int MESSAGE_TYPE_MOUSE_POS = 4;
	private static final int MESSAGE_TYPE_ANALOGL = 5;
	private static final int MESSAGE_TYPE_ANALOGR = 6;
	private static final int MESSAGE_TYPE_MODECHG = 7;
	private static final int MESSAGE_TYPE_GAME_CONFIG = 10;
	private static final int MESSAGE_TYPE_FAIL_START = 11;
	private static final int MESSAGE_TYPE_FAIL_START_OTHER = 12;
	private static final int MESSAGE_TYPE_CLOSEMENU = 20;
	private static final int MESSAGE_TYPE_CONNECT_SERVER  = 30;

	/**
	 * Broadcast actions registered in onCreate. Their receivers call this activity's onPause and
	 * onResume directly.
	 */
	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.murdered.resumeStreamingSession";
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.zaldarix.game.murdered.stopStreamingSession";

	public static final String INTENT_KEY_RESTART_GAME = "restart_game";
	/**
	 * Name of the app-private file that an idle-timer task appends "timeout" to when it fires
	 * while a server connection is up.
	 */
	public static final String LOCAL_FILE = "squareenix_lastremnant";
	/**
	 * These wrap the game identifier in INPUT_DEVICE_VALUE, which connectServer hands to
	 * GCGamePad.setTouchInputName.
	 */
	private static final String INPUT_DEVICE_HEADER = "SQEX ";
	private static final String INPUT_DEVICE_FOOTER = ";Android";
	/** ゲームごとに異なる */
	private static final String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER + "SquareEnixMurderedSoulSuspect" + INPUT_DEVICE_FOOTER;

	/**
	 * Clamp range for analog stick values. For example, 70000 is sent as 65535 and -70000 is sent
	 * as -65535.
	 */
	private static final int ANALOG_MAX_DATA = 65535;
	private static final int ANALOG_MIN_DATA = -65535;

	// 入力専用関連
	private boolean mPurchased;
	/**
	 * Taken from the "playtime" extra. It is sent only in the GAMESTART message for a
	 * non-purchased session.
	 */
	private int mPlaytime;
	/**
	 * Set when an INPUTCONFIG for the game or "ribbon" arrives, or after a start message on a
	 * portal INPUTCONFIG. stopCallbackForNative clears it. While it is set, a later portal
	 * INPUTCONFIG stops the client instead of sending another start.
	 */
	private static boolean m_bstartingGame = false;
	/**
	 * Static and never reset here, so sendStartGameMsg sends at most once for the life of the
	 * process.
	 */
	private static boolean m_bStartGameMsg = false;
	/**
	 * Makes the MESSAGE_TYPE_GAME_CONFIG message post only on the first matching INPUTCONFIG.
	 */
	private static boolean m_bConnectGame  = false;

	// インプットオンリー判定フラグ
	private static boolean m_bInputonly = false;

	// システムメニューから終了が確認されたか
	private static boolean m_bSystemEnd = false;

	// キーハンドラ系メンバ
	private SparseArray<GamepadDevice> mGamepadDevices;
	/**
	 * customLayout is the content root and holds the video view and both gamepad layouts.
	 */
	private ViewGroup customLayout;
	/**
	 * gamepadView is the main gamepad layout, shown when the mode preference is true.
	 */
	private View gamepadView;
	/**
	 * gamepadViewSub is the menu-variant layout, shown when the mode preference is false.
	 */
	private View gamepadViewSub;

	// ローカルソケット名
	private final String LOCAL_SOCKET_NAME = "jp.co.zaldarix.game.last.comittee";
	/**
	 * Replaced by each startClient call and cleared in onDestroy. The thread itself ends after one
	 * connection attempt.
	 */
	private GCClientNativeThread clientNativeThread = null;

	// 映像描画用ビュー(ネイティブ)
	private GCClientNativeBufferView gcclientNativeBuffuerView = null;

	/**
	 * Read from the "streaming_gamepad_show_checkbox_key" preference in onResume. It is forced to
	 * true in input-only mode.
	 */
	private boolean showGamepad = true;
	// activity再生成チェック用
	private boolean changeContext = false;
	// gamepad mode
	private boolean gamepad_mode = true;

	/**
	 * True from commonInit until connectServer or stopSession. While true, onResume does not start
	 * another connection and onClick ignores the settings button.
	 */
	private boolean sessionStartTaskProcessing = false;
	/**
	 * Set right after the settings screen is opened. onPause reads it to skip the ongoing
	 * notification, then resets it.
	 */
	private boolean transitToPreference = false;

	/**
	 * バックグランド時のIdleTimeout[ミリ秒]
	 * 
	 * 15分だったらミリ秒に直すと15分 * 60 * 1000 で 900,000
	 */
	private final int BACKGROUND_IDLE_TIMEOUT = 15 * 60 * 1000;
	/**
	 * Armed in onPause and cancelled and nulled in onResume. connectServer takes a non-null value
	 * to mean the connection finished while the app was in the background.
	 */
	private Timer mBackgroundedIdleTimer = null;
	/** 接続してから描画が始まるまでのタイムアウト値[ミリ秒] */
	private final int RENDER_TIMEOUT = 10 * 1000;

	// gamepad vibration
	private boolean vibrationEnabled = false;

	// stop session broascast receiver
	private StopSessionBroadcastReceiver bloadcastReceiver = new StopSessionBroadcastReceiver();
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private ResumeSessionBroadcastReceiver rebloadcastReceiver = new ResumeSessionBroadcastReceiver();

	// エラーを表示するフラグ、エラーが発生したらセットする。表示が完了したら下ろす。
	private int mErrorFlag = 0;
	// プログレスダイアログを表示するフラグ、表示命令が来ているかいないか、かつウィンドウが掛かっているかを示す
	private int mProgressDlg = 0;
	// アプリがフォアグラウンドかバックグラウンドかを示す
	private boolean isForeground = true;
	// InputDevicesリスナ
	private GamepadHandler mGamepadDeviceHandler = null;

	// サスペンド状態
	private final int NOT_SEND = 0;
	/**
	 * Bit flags for isPauseSend.
	 */
	private final int PAUSE_SEND = (1 << 0);
	private final int STOP_STATUS = (1 << 1);
	/**
	 * onPause sets PAUSE_SEND and onStop sets STOP_STATUS. onResume acts only when PAUSE_SEND is
	 * set and then clears both bits, so the wake signal follows a real pause.
	 */
	private int isPauseSend = 0;

	/**
	 * Filled by setErrorDialog. displayErrorDialog substitutes common defaults when either one is
	 * null.
	 */
	private String mErrorMessage = null;
	private String mErrorTitle = null;

	/**
	 * The order matters. commonInit runs before the video views are added to customLayout because
	 * startSession creates gcclientBuffuerView or gcclientNativeBuffuerView. If the start data is
	 * rejected, neither view is created here and only the gamepad layouts are added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		mStreamingModeActivity = this;

		changeContext = false;

		customLayout = new GamepadViewGroup(mStreamingModeActivity);

		gamepad_name = null;

		// getIdentifier returns 0 when the package has no layout of that name. Each lookup then
		// falls back to R.layout.streaming_gamepad.
		int gamepad_resourceId = getResources().getIdentifier("squareenixmurderedsoulsuspect", "layout", getPackageName());
		int gamepadsub_resourceId = getResources().getIdentifier("squareenixmurderedsoulsuspect_menu", "layout", getPackageName());
		if (gamepad_resourceId != 0) {
			gamepadView = getLayoutInflater().inflate(gamepad_resourceId, null);
		} else {
			gamepadView = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
		}

		if (gamepadsub_resourceId != 0) {
			gamepadViewSub = getLayoutInflater().inflate(gamepadsub_resourceId, null);
		} else {
			gamepadViewSub = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
		}

		// mProgressDlg 1 records that a progress dialog was requested. connectServer later sets it
		// to 0, or to 2 when it must be dismissed on the next onResume.
		showProgressDialog();
		mProgressDlg = 1;

		commonInit();

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		if (gcclientBuffuerView != null) {
			customLayout.addView(gcclientBuffuerView);
		}
		if (gcclientNativeBuffuerView != null) {
			customLayout.addView(gcclientNativeBuffuerView);
		}

		// Layout, controllers and renderer start happen only on a fresh creation. A recreated
		// activity with saved state registers the receivers and nothing else.
		if (savedInstanceState == null) {

			// Saves the starting mode (true) so that every later read of this preference picks the
			// main controller until MODECHG flips it.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("streaming_gamepad_mode_checkbox_key", gamepad_mode)
					.commit();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Both branches add both layouts and both controllers. They differ only in which
			// layout starts hidden.
			if (gamepad_mode) {
				customLayout.addView(gamepadView);
				customLayout.addView(gamepadViewSub);
				setContentView(customLayout);
				gamepadViewSub.setVisibility(View.INVISIBLE);
				mStreamingUiControl = new StreamingUiControl();
				mStreamingUiControl.StreamingUiControlInit(mStreamingModeActivity, customLayout, gamepadView, mHandler, true);
				mStreamingUiControlSub = new StreamingUiControl();
				mStreamingUiControlSub.StreamingUiControlInit(mStreamingModeActivity, customLayout, gamepadViewSub, mHandler, false);
				transaction.add(mStreamingUiControl, null);
				transaction.add(mStreamingUiControlSub, null);
			} else {
				customLayout.addView(gamepadView);
				customLayout.addView(gamepadViewSub);
				setContentView(customLayout);
				gamepadView.setVisibility(View.INVISIBLE);
				mStreamingUiControl = new StreamingUiControl();
				mStreamingUiControl.StreamingUiControlInit(mStreamingModeActivity, customLayout, gamepadView, mHandler, true);
				mStreamingUiControlSub = new StreamingUiControl();
				mStreamingUiControlSub.StreamingUiControlInit(mStreamingModeActivity, customLayout, gamepadViewSub, mHandler, false);
				transaction.add(mStreamingUiControl, null);
				transaction.add(mStreamingUiControlSub, null);
			}

			// The controllers are attached as fragments without tags. They must be attached before
			// WindowFocusChanged or onTouchEvent is forwarded to them.
			transaction.commit();

			if (gcclientBuffuerView != null) {
				gcclientBuffuerView.startRenderer();
			}
			// run render
			if (gcclientNativeBuffuerView != null) {
				gcclientNativeBuffuerView.startRenderer();
			}

			// The next focus or content change then calls FocusChange, which keeps this true until
			// both controllers report success.
			changeContext = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			customLayout.setKeepScreenOn(true);
		}

		// Registered after the layout setup, so a stop or resume broadcast reaches onPause or
		// onResume only once the controllers exist.
		IntentFilter filter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
		registerReceiver(bloadcastReceiver, filter);

		IntentFilter refilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
		registerReceiver(rebloadcastReceiver, refilter);
	}

	/**
	 * FocusChange runs while changeContext is still true, or once an INPUTCONFIG has set
	 * gamepad_name. Its result becomes the new changeContext, so retries stop after both
	 * controllers succeed.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged");

		if (changeContext || gamepad_name != null) {
			changeContext = FocusChange();
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		if (changeContext) {
			changeContext = FocusChange();
		}
	}

	/**
	 * フォーカスが変化した場合にコントロールを再設定します
	 */
	private boolean FocusChange() {
		// Both controllers are refreshed whatever the mode. The result is true only when both
		// WindowFocusChanged calls return true. For example, true and false gives false, and the
		// caller retries on the next event.
		boolean w_ret = false;
		boolean w_retsub = false;
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		if (w_mode) {
			w_ret = mStreamingUiControl.WindowFocusChanged();
			w_retsub = mStreamingUiControlSub.WindowFocusChanged();
		} else {
			w_ret = mStreamingUiControl.WindowFocusChanged();
			w_retsub = mStreamingUiControlSub.WindowFocusChanged();
		}

		if (w_ret == false || w_retsub == false) {
			return false;
		}
		return true;
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d(TAG, "onUserLeaveHint");
		super.onUserLeaveHint();

		if (!transitToPreference) {
		}
	}

	/**
	 * Also invoked by the stop-session broadcast. The renderers are paused, with the GL view
	 * skipped in input-only mode. When not finishing, the method notifies the game to sleep and
	 * arms a daemon timer. If the timer fires after 900,000 ms, it records a timeout while
	 * connected, stops the session and finishes. isForeground is cleared last, so errors raised
	 * afterwards are deferred.
	 */
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();

		isPauseSend |= PAUSE_SEND;

		if (gcclientBuffuerView != null && !m_bInputonly) {
			gcclientBuffuerView.onPause();
		}

		if (gcclientNativeBuffuerView != null) {
			gcclientNativeBuffuerView.onPause();
		}

		// isFinishing() false means the activity is moving to the background, not closing.
		if (!isFinishing()) {
			Log.d(TAG, "isFinishing");

			// On a normal background move, the ongoing notification is shown. After leaving for
			// the settings screen, no notification is posted and the flag is reset instead.
			if (!transitToPreference) {
				setClientRunningNotification(true);

				// ServerにアプリケーションメッセージでSleepを通知
				sendSleepToGame(1);

				// The task runs on the timer's own thread, not the UI thread, so stopSession and
				// finish are called from there.
				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						if (gameServerConnected == true) {
							// タイムアウトした場合何のリターンも来ないのでこちらで
							// エラーメッセージを書き込む。
							try {
								// MODE_APPEND means repeated timeouts accumulate in the file, for
								// example "timeouttimeout". Open and write failures are ignored,
								// and the session is stopped anyway.
								OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
								String write_error = "timeout";
								out.write(write_error.getBytes());
								out.close();
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
						stopSession();

						finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			} else {
				Log.d(TAG, "not transitToPreference!");

				// ServerにアプリケーションメッセージでSleepを通知
				sendSleepToGame(1);

				// 一旦初期化
				transitToPreference = false;

				mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
				mBackgroundedIdleTimer.schedule(new TimerTask() {
					@Override
					public void run() {

						if (gameServerConnected == true) {
							// タイムアウトした場合何のリターンも来ないのでこちらで
							// エラーメッセージを書き込む。
							try {
								OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
								String write_error = "timeout";
								out.write(write_error.getBytes());
								out.close();
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
						stopSession();

						finish();
					}
				}, BACKGROUND_IDLE_TIMEOUT);
			}
		} else {
			// The finishing path arms the same 15-minute timer but sends no sleep signal and shows
			// no notification. Only onResume cancels it.
			Log.d(TAG, "not isFinishing");

			// 15分以上バックグラウンドに経ったときの処理
			mBackgroundedIdleTimer = new Timer("BackgroundedIdleTimer", true);
			mBackgroundedIdleTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					Log.d(TAG, "check condition");

					if (gameServerConnected == true) {
						Log.d(TAG, "Server already connected");
						// タイムアウトした場合何のリターンも来ないのでこちらで
						// エラーメッセージを書き込む。
						if (gameServerConnected == true) {
							try {
								OutputStream out = openFileOutput(LOCAL_FILE, Context.MODE_APPEND);
								String write_error = "timeout";
								out.write(write_error.getBytes());
								out.close();
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
					}
					stopSession();

					finish();
				}
			}, BACKGROUND_IDLE_TIMEOUT);

			Log.d(TAG, "onPause finish");

		}

		isForeground = false;
	}

	/**
	 * A non-zero flag presses input 116 and a zero flag presses input 117. Each is released 150 ms
	 * later on a daemon timer, but only if the press was accepted. Pause(1) or Pause(0) is called
	 * whether or not the press succeeded.
	 */
	private void sendSleepToGame(int w_flag) {
		if (w_flag != 0) {
			if (GCGamePad.sendInput(116, 1)) {
				new Timer("PauseButtonReleaseTimer", true).schedule(new TimerTask() {
					@Override
					public void run() {
						GCGamePad.sendInput(116, 0);
					}
				}, 150);
			}
			GCGamePad.Pause(1);
		} else {
			if (GCGamePad.sendInput(117, 1)) {
				new Timer("PauseButtonReleaseTimer", true).schedule(new TimerTask() {
					@Override
					public void run() {
						GCGamePad.sendInput(117, 0);
					}
				}, 150);
			}
			GCGamePad.Pause(0);
		}
	}

	/**
	 * Replaces the stored intent so that a later commonInit reads the new extras. This applies
	 * when the notification reopens the activity as SINGLE_TOP.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");

		super.onNewIntent(intent);

		setIntent(intent);
	}

	/**
	 * The idle timer is cancelled first so that a resume inside the 15 minutes keeps the session.
	 * The method then removes the notification, applies gamepad visibility, wakes the game after a
	 * real pause, reconnects when nothing is connected or starting, and shows any deferred error
	 * or progress dismissal.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

		// cancel stops the pending task and purge drops it from the queue. Nulling the field also
		// tells connectServer that the app is in the foreground.
		if (mBackgroundedIdleTimer != null) {
			mBackgroundedIdleTimer.cancel();
			mBackgroundedIdleTimer.purge();
			mBackgroundedIdleTimer = null;
		}

		setClientRunningNotification(false);

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);
		showGamepad = preference.getBoolean("streaming_gamepad_show_checkbox_key", true);

		// In input-only mode a gamepad is always shown, whatever the show preference says.
		if (m_bInputonly) {
			showGamepad = true;
		}

		// When the inflated layout has no gamepad_layout view, visibility is left as it is.
		RelativeLayout gamepadLayout = (RelativeLayout) findViewById(R.id.gamepad_layout);

		if (gamepadLayout != null) {
			if (showGamepad == true) {
				// Exactly one layout is visible at a time. Mode true shows gamepadView and mode
				// false shows gamepadViewSub.
				if (w_mode) {
					gamepadView.setVisibility(View.VISIBLE);
					gamepadViewSub.setVisibility(View.INVISIBLE);
				} else {
					gamepadView.setVisibility(View.INVISIBLE);
					gamepadViewSub.setVisibility(View.VISIBLE);
				}
			} else {
				gamepadView.setVisibility(View.INVISIBLE);
				gamepadViewSub.setVisibility(View.INVISIBLE);
			}
		}

		// Runs only after onPause. Clearing isPauseSend here makes a second onResume, such as one
		// from the resume broadcast, skip the wake signal.
		if ((isPauseSend & PAUSE_SEND) != 0) {

			if ((isPauseSend & STOP_STATUS) != 0) {
			}

			isPauseSend = 0;

			sendSleepToGame(0);

			if (gcclientBuffuerView != null && !m_bInputonly) {
				gcclientBuffuerView.onResume();
			}

			if (gcclientNativeBuffuerView != null) {
				gcclientNativeBuffuerView.onResume();
			}
			isForeground = true;
		}

		// After stopSession has cleared both flags, a new session starts from the current intent.
		// On the first resume after onCreate, commonInit has already set
		// sessionStartTaskProcessing, so no second connection starts.
		if (!gameServerConnected && (sessionStartTaskProcessing == false)) {
			commonInit();
		}

		// An error or connection that arrived while in the background is handled now. mErrorFlag 1
		// shows the stored dialog, and mProgressDlg 2 dismisses the waiting progress dialog.
		if (isForeground == true) {
			if (mErrorFlag != 0) {
				mErrorFlag = 0;
				displayErrorDialog();
			}
			// プログレスダイアログを消す処理
			if (mProgressDlg == 2) {
				dismissProgressDialog();
				mProgressDlg = 0;
			}
		}
	}

	/**
	 * Runs only on HONEYCOMB and later. Enabling posts an ongoing notification, keyed by the
	 * notification_message resource ID, whose tap reopens this activity as single top. Disabling
	 * cancels every notification of the app.
	 */
	private void setClientRunningNotification(boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (enable) {
				Intent notificationIntent = new Intent(getApplicationContext(), StreamingModeActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				// 通知アイコン
						.setSmallIcon(R.drawable.notification_icon)
						// タイトル
						.setContentTitle(getResources().getString(R.string.app_title))
						// 通知テキスト
						.setContentText(getResources().getString(R.string.notification_message))
						// フラグ
						.setOngoing(true).setTicker(getResources().getString(R.string.notification_ticker)).setContentIntent(contentIntent);
				mNotificationManager.notify(R.string.notification_message, mBuilder.build());
			} else {
				mNotificationManager.cancelAll();
			}
		}
	}

	/**
	 * STOP_STATUS is only recorded here. onResume clears it together with PAUSE_SEND.
	 */
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");

		super.onStop();

		isPauseSend |= STOP_STATUS;
	}

	/**
	 * Static session state is reset and the receivers are removed before the process kills itself.
	 * That kill discards the native client and all static fields instead of letting them carry
	 * into a later launch.
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		if (isForeground == true) {
			dismissProgressDialog();
		}
		mProgressDlg = 0;

		setClientRunningNotification(false);
		unregisterReceiver(bloadcastReceiver);
		unregisterReceiver(rebloadcastReceiver);
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

		gameServerConnected = false;
		clientNativeThread = null;

		gcclientBuffuerView = null;
		gcclientNativeBuffuerView = null;

		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * mGamepadDeviceHandler exists only after connectServer on API 12 and later. Until then, every
	 * generic motion event goes to the default dispatch.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (mGamepadDeviceHandler != null && mGamepadDeviceHandler.dispatchGenericMotionEvent(ev)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	/**
	 * An ENDCALL key-down not taken by the gamepad handler stops the session. The event is still
	 * passed on, and the activity is not finished here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (mGamepadDeviceHandler != null && mGamepadDeviceHandler.dispatchKeyEvent(e)) {
			return true;
		} else {
			// stop streaming session
			if (KeyEvent.ACTION_DOWN == e.getAction()) {
				Log.d("KeyCode", "KeyCode:" + KeyEvent.KEYCODE_ENDCALL + "=" + e.getKeyCode());
				if (KeyEvent.KEYCODE_ENDCALL == e.getKeyCode()) {
					stopSession();
				}
			}
			return super.dispatchKeyEvent(e);
		}
	}

	/**
	 * Marks a start as in progress before anything else, so onResume will not start a parallel
	 * one. Without extras, every server field stays null or 0 and startSession reports the common
	 * error.
	 */
	private void commonInit() {

		Log.d(TAG, "commonInit");

		sessionStartTaskProcessing = true;

		Intent intent = this.getIntent();
		String hostname = null;
		int port = 0;
		String securitytoken = null;
		long starttime = 0;
		m_bInputonly = false;

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// SERVER設定
			hostname = bundle.getString("hostname");
			port = bundle.getInt("port");
			securitytoken = bundle.getString("securitytoken");
			starttime = bundle.getLong("starttime");
			mUserId = bundle.getString("userinfo");
			mSystemtype = bundle.getString("systemtype");
			mPurchased = bundle.getBoolean("purchase");
			mPlaytime = bundle.getInt("playtime");

			Log.d(TAG, "Client playtime " + mPlaytime);

			// Any token containing "INPUTONLY" switches to input-only mode. It forces system type
			// "0x100", which selects the GL buffer view and a 44100 Hz sample rate in
			// startSession.
			if (securitytoken != null && securitytoken.indexOf("INPUTONLY") != -1) {
				m_bInputonly = true;
				mSystemtype = "0x100";
			}
		}

		startSession(hostname, port, securitytoken, starttime);
	}

	/**
	 * Rejects the request if start_time is more than 5 s old, or if host, port or token is
	 * missing. Otherwise it sets native audio and decoder parameters, creates one video view and
	 * starts the client thread.
	 */
	private void startSession(String hostname, int port, String token, long start_time) {

		// Example: with the current time at 100000 ms the cutoff is 95000. A start time of 94000
		// is rejected and 96000 passes. A missing start time reads as 0 and is always rejected.
		long time_line = System.currentTimeMillis() - (5 * 1000);

		int w_timeover = 0;

		Log.d(TAG, "startSession hostname:" + hostname + " port:" + String.valueOf(port) + " start_time" + String.valueOf(start_time) + " time_line"
				+ String.valueOf(time_line));
		if (time_line > start_time) {
			w_timeover = 1;
		}

		// sessionStartTaskProcessing stays true after this return. onResume therefore does not
		// retry until stopSession, which the error dialog's buttons call, clears it.
		if (hostname == null || port == 0 || token == null || w_timeover != 0) {
			String errorMessage = ErrorCodeManager.getCommonErrorMessage();
			String errorTitle = ErrorCodeManager.getCommonErrorTitle();
			displayError(errorTitle, errorMessage);
			return;
		}

		// The defaults are 48000 Hz and 1024 frames. On JELLY_BEAN_MR1 and later, the
		// device-reported frames per buffer replace 1024. For example, a reported "256" with
		// DeviceInfo returning 0 gives 256.
		int sampleRate = 48000;
		int framesPerBuffer = 1024;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			String buffSize = audioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (buffSize != null) {
				framesPerBuffer = Integer.parseInt(buffSize);
			}
		}

		// mSystemtype must be non-null here, which holds whenever the bundle passed the checks
		// above.
		if (mSystemtype.equals("0x200") || mSystemtype.equals("0x100")) {
			sampleRate = 44100;
		}

		// A positive DeviceInfo size is applied last, so it overrides both the default and the
		// device-reported value.
		int size = DeviceInfo.getAudiobufferSize();
		if (size > 0) {
			framesPerBuffer = size;
		}
		Log.d(TAG, " decided sample rate " + sampleRate + " decided frame size" + framesPerBuffer);
		GCGamePad.setOpenslesAudio(sampleRate, framesPerBuffer);

		// System types "0x100" and "0x101" get the GL buffer view and decoder type 0. Any other
		// type gets the native buffer view and decoder type 1.
		int configuration = DeviceInfo.getDecoderConfiguration();
		if (mSystemtype.equals("0x100") || mSystemtype.equals("0x101")) {
			gcclientBuffuerView = new GCClientBufferView(SharedApplication.getInstance().getApplicationContext());
			GCGamePad.set_decoder_type(0, configuration);
		} else {
			gcclientNativeBuffuerView = new GCClientNativeBufferView(SharedApplication.getInstance().getApplicationContext());
			GCGamePad.set_decoder_type(1, configuration);
		}

		startClient(hostname, port, token);
	}

	/**
	 * Interruption is swallowed, so the caller's polling loop just continues.
	 */
	private void Sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (InterruptedException e) {
		}
	}

	// ネイティブスレッド用処理
	public class GCClientNativeThread extends Thread {

		/**
		 * Only names the thread. The work happens in run.
		 */
		public GCClientNativeThread() {
			super();

			setName("StreamingModeNativeThread");
		}

		/**
		 * Makes a single connection attempt. With the native view, it first polls every 100 ms
		 * until that view reports a surface. A non-zero CreateClient result ends run without any
		 * further action here.
		 */
		public void run() {

			if (gcclientNativeBuffuerView != null) {
				// Without this wait, CreateClient could start before the native view has a
				// surface. The loop has no limit, so it blocks until a surface appears.
				while (gcclientNativeBuffuerView.getSurfaceFlag() == false) {
					Sleep(100);
				}
			}

			// サーバにソケット接続する
			if (GCGamePad.CreateClient() == 0) {
				// 接続OK
				if (mRenderTimer != null) {
					// A result of 0 from CreateClient is the success path. Any earlier render
					// timer is cancelled before clientConnectedCallback starts a fresh 10-second
					// one, and then the object is registered with the native side.
					mRenderTimer.cancel();
					mRenderTimer.purge();
					mRenderTimer = null;
				}

				clientConnectedCallback();

				// ネイティブ側にこのオブジェクトを登録する
				gc_set_object();

				try {
					endClient = false;
				} catch (Exception e) {
					Log.stackTrace(e);
				}
			}
		}

		boolean endClient = false;
	}

	/**
	 * The address and token are handed to native code before the thread starts, so CreateClient
	 * sees them.
	 */
	public void startClient(String hostname, int port, String securitytoken) {

		Log.d(TAG, "startClient");

		// サーバへソケット接続するネイティブスレッドを生成・実行する
		clientNativeThread = new GCClientNativeThread();

		// Must run before clientNativeThread.start().
		GCGamePad.setServerAddress(hostname, port);
		GCGamePad.setSecurityToken(securitytoken);

		clientNativeThread.start();
	}

	/**
	 * Chooses the message from the native close reason and close key. For example, in input-only
	 * mode with reason 0, key -1 and no start or system-end flag, the user sees
	 * error_message_connect_fail.
	 */
	protected void onStopNativeThread() {

		Log.d(TAG, "onStopNativeThread");

		String errorMessage;
		String errorTitle;
		int w_endcode = GCGamePad.getServerSideCloseReason();
		int w_closekey = GCGamePad.getServerSideCloseKey();
		Log.d("endcode = " + Integer.toString(w_endcode) + "closekey =" + Integer.toString(w_closekey));

		// In input-only mode, reason 6, or reason 0 with a close key set, shows error_normal.
		// Other closes after a start or a confirmed system exit stop the session and leave without
		// a dialog.
		if (m_bInputonly) {
			if ((m_bSystemEnd || m_bstartingGame || w_endcode != 0 || w_closekey != -1)) {
				if (w_endcode == 6 || (w_endcode == 0 && w_closekey != -1)) {
					errorMessage = getResources().getString(R.string.error_normal);
					errorTitle = ErrorCodeManager.getCommonErrorTitle();
					displayError(errorTitle, errorMessage);
				} else {
					stopSession();
					returntoBrowserForInputOnly();
				}
			} else {
				errorMessage = getResources().getString(R.string.error_message_connect_fail);
				errorTitle = ErrorCodeManager.getCommonErrorTitle();
				displayError(errorTitle, errorMessage);
			}
		} else {
			// In regular mode, reason 1 shows the idle-timeout notice, 2 or 3 the paid-time
			// notice, and 13 the stuck-connection error. Any other reason, 0 included, stops and
			// finishes silently.
			switch (w_endcode) {
			case 1:
				errorMessage = SharedApplication.getInstance().getString(R.string.streaming_idle_timeout);
				errorTitle = SharedApplication.getInstance().getString(R.string.streaming_notice);
				setErrorDialog(errorTitle, errorMessage);
				if (isForeground == true) {
					displayErrorDialog();
				} else {
					mErrorFlag = 1;
				}
				break;
			case 2:
			case 3:
				errorMessage = SharedApplication.getInstance().getString(R.string.streaming_paid_time_exceed);
				errorTitle = SharedApplication.getInstance().getString(R.string.streaming_notice);
				setErrorDialog(errorTitle, errorMessage);
				if (isForeground == true) {
					displayErrorDialog();
				} else {
					mErrorFlag = 1;
				}
				break;
			case 13:
				errorMessage = SharedApplication.getInstance().getString(R.string.streaming_stuck_connection);
				errorTitle = ErrorCodeManager.getCommonErrorTitle();
				setErrorDialog(errorTitle, errorMessage);
				if (isForeground == true) {
					displayErrorDialog();
				} else {
					mErrorFlag = 1;
				}
				break;
			default:
				stopSession();
				finish();
				break;
			}
		}

	}

	/**
	 * In the background, only mErrorFlag is set. onResume then calls displayErrorDialog with the
	 * stored title and message.
	 */
	public void displayError(String errorTitle, String errorMessage) {
		setErrorDialog(errorTitle, errorMessage);
		if (isForeground == true) {
			displayErrorDialog();
		} else {
			mErrorFlag = 1;
		}
	}

	/*
	 * BroadcastReceiverの実装
	 * セッション停止のブロードキャストを受け取って onPause()を行う
	 */
	class StopSessionBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Calls this activity's onPause directly, so the sleep signal, pause bit and idle timer
		 * are applied without a real lifecycle change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("StopSessionBroadcastReceiver#onReceive(Streaming)");
			onPause();
		}
	}

	/*
	 * BroadcastReceiverの実装
	 * セッション再開のブロードキャストを受け取って onResume()を行う
	 */
	class ResumeSessionBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Calls onResume directly. It wakes the game only if a pause bit is still set.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("ResumeSessionBroadcastReceiver#onReceive(Streaming)");
			onResume();
		}
	}

	/**
	 * Used by every exit path. It tells the browser side to stop its session, hides or re-marks
	 * the progress dialog, and shuts down the native client with the GL view torn down between
	 * stopClient and DestroyClient. It then stops the selected controller and clears the
	 * connection flags so onResume may start over.
	 */
	private void stopSession() {
		Log.d("stopSession(StreamingMode)");

		// Sent as a plain broadcast, one intent per name in the array.
		String[] bloadcastNames = new String[] { "jp.ralrerio.browser.stopWebSession" };
		for (String bloadcastName : bloadcastNames) {
			Intent intent = new Intent(bloadcastName);
			sendBroadcast(intent);
		}

		// In the background, mProgressDlg is set to 1 instead of dismissing, because the dialog
		// cannot be touched while hidden.
		if (isForeground == true) {
			dismissProgressDialog();
		} else {
			mProgressDlg = 1;
		}

		// stopClient runs before the view is exited and DestroyClient runs after, so the native
		// side stops feeding frames before the view goes away.
		GCGamePad.stopClient();

		if (gcclientBuffuerView != null) {
			gcclientBuffuerView.exitView();
			gcclientBuffuerView = null;
		}

		if (gcclientNativeBuffuerView != null) {
			gcclientNativeBuffuerView = null;
		}

		GCGamePad.DestroyClient();

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		// Only the controller selected by the current mode preference is told to stop.
		if (w_mode) {
			mStreamingUiControl.stopSession();
		} else {
			mStreamingUiControlSub.stopSession();
		}

		// Clearing both flags re-enables the onResume reconnect and the settings button in
		// onClick.
		gameServerConnected = false;
		sessionStartTaskProcessing = false;
		mNotificationManager.cancelAll();

	}

	/**
	 * Only stores the text. displayError or a direct displayErrorDialog call decides when it is
	 * shown.
	 */
	private void setErrorDialog(String title, String message) {
		mErrorMessage = message;
		mErrorTitle = title;
	}

	/**
	 * Always dismisses the progress dialog first. Both OK and cancel stop the session and leave.
	 * Input-only mode uses returntoBrowserForInputOnly and regular mode uses finish.
	 */
	private void displayErrorDialog() {
		dismissProgressDialog();
		mProgressDlg = 0;
		// Null falls back to the common title. A null message becomes the connect-fail text in
		// input-only mode, or the common error message otherwise.
		if (mErrorTitle == null)
			mErrorTitle = ErrorCodeManager.getCommonErrorTitle();
		if (mErrorMessage == null) {
			if (m_bInputonly) {
				mErrorMessage = getResources().getString(R.string.error_message_connect_fail);
			} else {
				mErrorMessage = ErrorCodeManager.getCommonErrorMessage();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mErrorTitle);
		builder.setMessage(mErrorMessage);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// 終了処理
				stopSession();
				if (m_bInputonly) {
					returntoBrowserForInputOnly();
				} else {
					finish();
				}
			}
		});
		// キャンセルハンドラ
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				// 終了処理
				stopSession();
				if (m_bInputonly) {
					returntoBrowserForInputOnly();
				} else {
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setOwnerActivity(this);
		alert.show();
	}

	private void transition(Intent intent) {
		startActivity(intent);
		finish();
	}

	/*
	 * プリファレンス画面へ遷移する
	 * 遷移前にchangeContextをtrueにしておく
	 */
	private void transitToPreference() {
		// Both branches set changeContext so the controllers resynchronise when the user returns.
		// The input-only branch opens StreamingModeInputOnlyPreferenceActivity and the other opens
		// StreamingModePreferenceActivity. The caller sets the transitToPreference field right
		// after this returns, which is before onPause runs on the same UI thread.
		if (m_bInputonly) {
			changeContext = true;
			Intent intent = new Intent(getApplicationContext(), StreamingModeInputOnlyPreferenceActivity.class);
			if (m_game_title == MURDEREDSOULSUSPECT) {
				intent.putExtra("gamepadmode", Integer.parseInt("1"));
			} else {
				intent.putExtra("gamepadmode", Integer.parseInt("0"));
			}
			intent.putExtra("userinfo", mUserId);

			// 余計なactivityを抹消
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		} else {
			changeContext = true;
			Intent intent = new Intent(getApplicationContext(), StreamingModePreferenceActivity.class);
			if (m_game_title == MURDEREDSOULSUSPECT) {
				intent.putExtra("gamepadmode", Integer.parseInt("1"));
			} else {
				intent.putExtra("gamepadmode", Integer.parseInt("0"));
			}
			intent.putExtra("userinfo", mUserId);

			// 余計なactivityを抹消
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
		}
	}

	// サーバー接続完了時の処理
	@SuppressLint("InlinedApi")
	public void connectServer() {
		// Runs on the UI thread through MESSAGE_TYPE_CONNECT_SERVER. It registers the touch input
		// name and, on API 12 and later, creates the gamepad handler with its default device. It
		// then clears or defers the progress dialog. When the connection finished in the
		// background, it repeats the sleep signal and notification that onPause gave.
		gameServerConnected = true;
		// Cleared here, with gameServerConnected, so that onResume can't start a second connection in between.
		sessionStartTaskProcessing = false;

		// Androidの TouchInputName を設定する
		GCGamePad.setTouchInputName(StreamingModeActivity.INPUT_DEVICE_VALUE);

		// GamepadHandler is created only here, so key and motion events bypass it until a
		// connection exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			mGamepadDeviceHandler = new GamepadHandler(this);

			// デフォルトデバイスを設定する
			mGamepadDeviceHandler.setDefaultDevice();
			Log.d(TAG, "create device handler");
		}

		Log.d(TAG, "default device value send!!");

		// mProgressDlg 2 makes onResume dismiss the dialog once the app is back in the foreground.
		if (isForeground == true) {
			dismissProgressDialog();
			mProgressDlg = 0;
		} else {
			mProgressDlg = 2;
		}

		// バックグランド中に接続完了したときの処理
		Log.d(TAG, "Hoshino connect with network");
		// A non-null idle timer means onPause ran and onResume has not cancelled it yet.
		if (mBackgroundedIdleTimer != null) {
			// 500ms待ってから
			try {
				// This sleep blocks the UI thread for 500 ms before the sleep signal is sent.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.stackTrace(e);
			}

			Log.d(TAG, "Hoshino connect with network   STOP");
			if (transitToPreference == false) {
				Log.d(TAG, "Hoshino connect with network   STOP EXEC");
				setClientRunningNotification(true);

				// ServerにアプリケーションメッセージでSleepを通知
				sendSleepToGame(1);
			}
		}
	}

	// ネイティブのコールバック関数
	public void onNewApplicationMessage(byte[] messageBuffer, int len) {
	}

	// ネイティブスレッドからの接続完了通知
	public void clientConnectedCallback() {

		// connectServerを呼び出すメッセージを送信
		Message msg = mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER);
		mHandler.sendMessage(msg);

		// Starts on the native thread. If no renderCallbackForNative cancels it within 10 s, it
		// shows the common error on the UI thread.
		mRenderTimer = new Timer("RenderTimer", true);
		mRenderTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				final String errorMessage = ErrorCodeManager.getCommonErrorMessage();
				final String errorTitle = ErrorCodeManager.getCommonErrorTitle();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						displayError(errorTitle, errorMessage);
					}
				});
			}
		}, RENDER_TIMEOUT);
	}

	// ネイティブスレッドからのコールバック
	public static void stopCallbackForNative() {

		// Called from the native side. onStopNativeThread may show dialogs, so it is posted to the
		// UI thread, and it runs after this flag is cleared.
		m_bstartingGame = false;

		// UIスレッドで実行する
		mStreamingModeActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "StreamingModeNativeThread callback");
				mStreamingModeActivity.onStopNativeThread();
			}
		});
	}

	// ネイティブスレッドからのコールバック
	public static void recvAppMsgCallbackForNative(String w_msg) {
		// Runs on the native thread and parses text application messages. INPUTCONFIG sets the
		// gamepad name, starts the game from the portal, or reports a wrong game. GAMESTART with a
		// result other than 1 reports a start failure. A system-exit confirmation marks
		// m_bSystemEnd. UI work is posted to mHandler.
		Log.d(TAG, "StreamingModeNativeThread callback");

		// A single message can match several of these searches, and each matching section below
		// then runs in turn unless an earlier one returns.
		int index_game_connect = w_msg.indexOf("INPUTCONFIG:SquareEnixMurderedSoulSuspect");
		int index_ribbon_connect = w_msg.indexOf("INPUTCONFIG:ribbon");

		int index_input_config = w_msg.indexOf("INPUTCONFIG:");
		int index_game_start = w_msg.indexOf("GAMESTART:");

		if (index_game_connect != -1 || index_ribbon_connect != -1) {
			Log.d("game " + index_game_connect + " ribbon " + index_ribbon_connect);

			m_bstartingGame = true;
		}

		if (index_input_config != -1) {
			// portalに戻った場合
			if (w_msg.indexOf("portal") != -1) {
				// On the portal, a game that was already starting has ended, so the client is
				// stopped. Otherwise the one-time start message is sent, which only acts in
				// input-only mode.
				if (m_bstartingGame == true) {
					Log.d(TAG, "StreamingModeNativeThread callback");
					GCGamePad.stopClient();
					return;
				} else {
					// ゲーム開始メッセージを送信する
					mStreamingModeActivity.sendStartGameMsg();
					m_bstartingGame = true;
					return;
				}
			}

			int index_game_end = -1;
			// Searching for "PUTCONFIG:" finds the same spot as "INPUTCONFIG:", 2 characters
			// later. The name runs from after the colon to the next ':'. Without that second
			// colon, gamepad_name stays unchanged.
			int index_game_str = w_msg.indexOf("PUTCONFIG:");

			if (index_game_str != -1) {
				index_game_str += "PUTCONFIG:".length();
				index_game_end = w_msg.indexOf(":", index_game_str);
			}

			if (index_game_str != -1 && index_game_end != -1) {
				// Example: "INPUTCONFIG:ribbon:x" gives the start after the 10-character prefix
				// and the end at the next colon, so the name is "ribbon".
				gamepad_name = w_msg.substring(index_game_str, index_game_end);

				// リボンに接続しにいった?
				if (gamepad_name.equals("ribbon")) {
					// "ribbon" is treated as the expected game identifier, so it passes the check
					// below.
					gamepad_name = "SquareEnixMurderedSoulSuspect";
				}

				// Any other name posts MESSAGE_TYPE_FAIL_START_OTHER, which shows the game-name
				// mismatch error.
				if (!gamepad_name.equals("SquareEnixMurderedSoulSuspect")) {
					// メッセージを飛ばしてActivityに表示させる
					Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER);
					mHandler.sendMessage(hdl_msg);
					return;
				}

				// Native側の状態確認
				if (m_bConnectGame == false) {
					// Posts a two-element zero array once per process, guarded by m_bConnectGame.
					Bundle bundle = new Bundle();
					int[] sendvalue = new int[2];
					bundle.putIntArray(MESSAGE_KEY, sendvalue);

					Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
					hdl_msg.setData(bundle);

					mHandler.sendMessage(hdl_msg);
					m_bConnectGame = true;
				}
			}
		}

		// The pattern captures '-', '|' and digits directly before the first ';' after
		// "GAMESTART:". For example, "GAMESTART:-1;" yields -1 and posts a start failure, while
		// "GAMESTART:1;" passes.
		if (index_game_start != -1) {

			Log.d("GAME START " + w_msg);
			// GAMESTARTの後に　-1，0，1の数字が入っているはず
			Pattern p = Pattern.compile("GAMESTART:([-|\\d]+);");
			// Only the first match is read.
			Matcher m = p.matcher(w_msg);

			if (m.find()) {
				String result = m.group(1);
				Integer re = Integer.parseInt(result);

				// errorかそうじゃないか
				if (re != 1) {
					// メッセージを飛ばしてActivityに表示させる
					Bundle bundle = new Bundle();
					// The parsed code travels in the bundle. The FAIL_START handler shows the
					// generic start-failure text.
					bundle.putInt(MESSAGE_ERROR, re);
					Message hdl_msg = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
					hdl_msg.setData(bundle);
					mHandler.sendMessage(hdl_msg);
					return;
				}

			}
		}

		// Makes onStopNativeThread treat a later input-only close as intended.
		if (w_msg.indexOf("GC_ExitFromSystemMenuConfirmation") != -1) {
			m_bSystemEnd = true;
		}

	}

	/**
	 * Called once from the client thread after a successful CreateClient.
	 */
	private static native void gc_set_object();

	// ネイティブスレッドからのコールバック
	// 描画の通知
	public static void renderCallbackForNative() {
		// UIタイムアウトTimer キャンセル
		if (mRenderTimer != null) {
			// The first frame cancels the 10-second render timeout, and later calls find the field
			// null.
			mRenderTimer.cancel();
			mRenderTimer.purge();
			mRenderTimer = null;
		}

		// GLSurfaceview Renderer
		if (gameServerConnected && gcclientBuffuerView != null && !m_bInputonly) {
			// Only the GL buffer view is asked to redraw, and only while connected and not in
			// input-only mode.
			gcclientBuffuerView.requestRender();
		}

	}

	// ネイティブスレッドからのコールバック
	// C言語側から呼ばれるので変更注意
	@SuppressWarnings("unused")
	public void renderCallback() {
		long t1 = System.currentTimeMillis();

		Log.v(TAG, "renderCallback       time       " + (System.currentTimeMillis() - t1) + "msec");
	}

	/**
	 * Every click goes to the controller for the current mode. The settings button additionally
	 * vibrates and opens the preference screen, but only when no session start is in progress.
	 */
	@Override
	public void onClick(View view) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		if (w_mode) {
			mStreamingUiControl.Click(view);
		} else {
			mStreamingUiControlSub.Click(view);
		}

		// The switch has a single case, so only R.id.settings is handled here.
		if (sessionStartTaskProcessing == false) {
			switch (view.getId()) {
			case R.id.settings:
				// 設定画面
				if (w_mode) {
					mStreamingUiControl.vibration();
				} else {
					mStreamingUiControlSub.vibration();
				}
				transitToPreference();
				transitToPreference = true;
			}
		}
	}

	// 入力メッセージを処理するハンドラ
	@SuppressLint("HandlerLeak")
	private static final Handler mHandler = new Handler() {
		// Bound to the looper of the thread that first initialises the class. Native-thread code
		// posts here so that input sends, error dialogs, connectServer and layout switches run on
		// that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			int sendvalue[];

			switch (what) {
			// Arrays are [direction, pressed].
			case MESSAGE_TYPE_DPAD:
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				// 離された場合は -1 を送る
				if (sendvalue[1] == 0) {
					// A release replaces the direction, so {3, 0} is sent as sendInput(10000, -1).
					sendvalue[0] = -1;
				}

				GCGamePad.sendInput(10000, sendvalue[0]);
				break;
			case MESSAGE_TYPE_KEY:
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);
				GCGamePad.sendInput(sendvalue[0], sendvalue[1]);
				break;
			// Arrays are [x, y, button]. A negative coordinate skips the position update, but the
			// button state is still sent.
			case MESSAGE_TYPE_MOUSE_BUTTONL:
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
					// マウスの位置をセット
					GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
				}

				// ボタンの押下をセット
				GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT, sendvalue[2]);
				break;
			case MESSAGE_TYPE_MOUSE_POS:
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
					// マウスの位置をセット
					GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
				}
				break;
			case MESSAGE_TYPE_ANALOGL:
				// The clamp edits the bundle's array in place before both axes are sent.
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				/* タッチ位置の不正な値を補正する */
				if (sendvalue[0] > ANALOG_MAX_DATA) {
					sendvalue[0] = ANALOG_MAX_DATA;
				}
				if (sendvalue[0] < ANALOG_MIN_DATA) {
					sendvalue[0] = ANALOG_MIN_DATA;
				}
				if (sendvalue[1] > ANALOG_MAX_DATA) {
					sendvalue[1] = ANALOG_MAX_DATA;
				}
				if (sendvalue[1] < ANALOG_MIN_DATA) {
					sendvalue[1] = ANALOG_MIN_DATA;
				}

				GCGamePad.sendInput(GC_AXIS_ANALOGL_X, sendvalue[0]);
				GCGamePad.sendInput(GC_AXIS_ANALOGL_Y, sendvalue[1]);
				break;
			case MESSAGE_TYPE_ANALOGR:
				sendvalue = msg.getData().getIntArray(MESSAGE_KEY);

				/* タッチ位置の不正な値を補正する */
				if (sendvalue[0] > ANALOG_MAX_DATA) {
					sendvalue[0] = ANALOG_MAX_DATA;
				}
				if (sendvalue[0] < ANALOG_MIN_DATA) {
					sendvalue[0] = ANALOG_MIN_DATA;
				}
				if (sendvalue[1] > ANALOG_MAX_DATA) {
					sendvalue[1] = ANALOG_MAX_DATA;
				}
				if (sendvalue[1] < ANALOG_MIN_DATA) {
					sendvalue[1] = ANALOG_MIN_DATA;
				}

				GCGamePad.sendInput(GC_AXIS_ANALOGR_X, sendvalue[0]);
				GCGamePad.sendInput(GC_AXIS_ANALOGR_Y, sendvalue[1]);
				break;
			case MESSAGE_TYPE_FAIL_START:
				// ゲームの開始に失敗しました
				String errorMessage = SharedApplication.getInstance().getString(R.string.error_gamestart_fail);
				String errorTitle = ErrorCodeManager.getCommonErrorTitle();
				mStreamingModeActivity.displayError(errorTitle, errorMessage);
				break;
			case MESSAGE_TYPE_FAIL_START_OTHER:

				// ゲーム名が一致しません
				String errorMessage_other = SharedApplication.getInstance().getString(R.string.error_message_gamename);
				String errorTitle_other = ErrorCodeManager.getCommonErrorTitle();
				mStreamingModeActivity.displayError(errorTitle_other, errorMessage_other);
				break;
			case MESSAGE_TYPE_CLOSEMENU:
				mStreamingModeActivity.closeOptionsMenu();
				break;

			case MESSAGE_TYPE_CONNECT_SERVER:
				mStreamingModeActivity.connectServer();
				break;

			// Toggles which layout is visible and saves the new mode. Every later preference read
			// then forwards touch, click and stop to the other controller.
			case MESSAGE_TYPE_MODECHG: {
				boolean w_mode = mStreamingModeActivity.gamepad_mode;

				if (w_mode == true) {
					mStreamingModeActivity.gamepadView.setVisibility(View.INVISIBLE);
					mStreamingModeActivity.gamepadViewSub.setVisibility(View.VISIBLE);
					mStreamingModeActivity.gamepad_mode = false;
				} else {
					mStreamingModeActivity.gamepadView.setVisibility(View.VISIBLE);
					mStreamingModeActivity.gamepadViewSub.setVisibility(View.INVISIBLE);
					mStreamingModeActivity.gamepad_mode = true;
				}

				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mStreamingModeActivity.getApplicationContext());
				preference.edit().putBoolean("streaming_gamepad_mode_checkbox_key", mStreamingModeActivity.gamepad_mode).commit();

			}
				break;
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("onCreateOptionsMenu");

		MenuInflater inflater = getMenuInflater();

		// The menu is chosen by connection state. Connected sessions get the input-only or regular
		// menu, and others get client_stb_menu.
		if (gameServerConnected) {
			if (m_bInputonly) {
				inflater.inflate(R.menu.client_menu_inputonly, menu);
			} else {
				inflater.inflate(R.menu.client_menu, menu);
			}
		} else {
			inflater.inflate(R.menu.client_stb_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("onPrepareOptionsMenu");
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Option Menuクリックリスナ
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("onOptionsItemSelected");

		// The system menu button is pressed and released with a 100 ms sleep between. Settings
		// mirrors the onClick path. Exit asks for confirmation, then stops the session and
		// finishes.
		switch (item.getItemId()) {
		case R.id.system_menu:
			// システムメニューボタンを押して離す
			GCGamePad.sendInput(20, 1);

			// This sleep blocks the UI thread between the press and the release.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			GCGamePad.sendInput(20, 0);

			break;
		case R.id.settings:
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);

			if (w_mode) {
				mStreamingUiControl.vibration();
			} else {
				mStreamingUiControlSub.vibration();
			}

			// 設定画面
			transitToPreference();

			transitToPreference = true;
			break;
		case R.id.exit_menu:
			// 終了確認ダイアログ
			Resources res = getResources();
			// Cancel has no listener, so it only closes the dialog and the session continues.
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(res.getString(R.string.inputonly_gamepad_exit))
					.setPositiveButton(res.getString(R.string.general_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// セッション終了
							stopSession();
							finish();
						}
					}).setNegativeButton(res.getString(R.string.general_cancel), null).show();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The release is scheduled 100 ms later on a daemon timer, and only when the press was
	 * accepted.
	 */
	private void sendSelectToGame() {
		if (GCGamePad.sendInput(GC_AXIS_BUTTON_9, 1)) {
			new Timer("PauseButtonReleaseTimer", true).schedule(new TimerTask() {
				@Override
				public void run() {
					GCGamePad.sendInput(GC_AXIS_BUTTON_9, 0);
				}
			}, 100);
		}
	}

	/**
	 * Same press-and-release pattern, applied to the pause button axis.
	 */
	private void sendPauseToGame() {
		if (GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 1)) {
			new Timer("PauseButtonReleaseTimer", true).schedule(new TimerTask() {
				@Override
				public void run() {
					GCGamePad.sendInput(GC_AXIS_PAUSE_BUTTON, 0);
				}
			}, 100);
		}
	}

	/**
	 * A FrameLayout built on the application context. It is the root that onCreate fills with the
	 * video and gamepad views.
	 */
	private class GamepadViewGroup extends FrameLayout {

		public GamepadViewGroup(Context context) {
			super(context.getApplicationContext());
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

		}
	}

	/*
	 * タッチイベントリスナ
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches also retry controller synchronisation while changeContext is true. Every touch
		// is then forwarded to the controller for the current mode and always reported as
		// consumed.
		if(changeContext){
			changeContext = FocusChange();
		}

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean w_mode = preference.getBoolean("streaming_gamepad_mode_checkbox_key", true);

		if (w_mode) {
			mStreamingUiControl.onTouchEvent(event);
		} else {
			mStreamingUiControlSub.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * ゲームスタート用ゲームプロパティを送信する
	 */
	private boolean sendStartGameMsg() {
		// Sends only once per process and only in input-only mode, and returns false when skipped.
		// For example, user "u1" with playtime 300 and no purchase gives
		// "GAMESTART:<id>;pu1;0;300;". A purchased session sends "1;-1;" instead.
		boolean ret = false;
		if (!m_bStartGameMsg && m_bInputonly) {
			m_bStartGameMsg = true;
			String msg;
			if (mPurchased) {
				msg = String.format("GAMESTART:%s;p%s;1;-1;", "SquareEnixMurderedSoulSuspect", mUserId);
			} else {
				msg = String.format("GAMESTART:%s;p%s;0;%d;", "SquareEnixMurderedSoulSuspect", mUserId, mPlaytime);
			}
			Log.d(msg);
			ret = GCGamePad.sendAppMessage(msg);
		}
		return ret;
	}

	/**
	 * 入力専用画面復帰コマンド
	 */
	private void returntoBrowserForInputOnly() {
		Intent intenttobrowser = new Intent(getApplicationContext(), GCBrowserActivity.class);
		intenttobrowser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
	}

	public void sendMessage() {

		GCGamePad.sendInput(0, 0);

	}

	// 入力データをネイティブへ送信する
	public void sendMessage(int msg_type, int sendvalue[]) {

		// Synchronous version of mHandler's input cases, run on the caller's thread. The caller's
		// array is modified in place by the -1 release and the clamping, and unknown types are
		// ignored.
		switch (msg_type) {
		case MESSAGE_TYPE_DPAD:
			// 離された場合は -1 を送る
			if (sendvalue[1] == 0) {
				sendvalue[0] = -1;
			}

			GCGamePad.sendInput(10000, sendvalue[0]);
			break;
		case MESSAGE_TYPE_KEY:
			GCGamePad.sendInput(sendvalue[0], sendvalue[1]);
			break;
		case MESSAGE_TYPE_MOUSE_BUTTONL:
			if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
				// マウスの位置をセット
				GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
			}

			// ボタンの押下をセット
			GCGamePad.sendInput(GC_AXIS_MOUSE_BUTTON_LEFT, sendvalue[2]);
			break;
		case MESSAGE_TYPE_MOUSE_POS:
			if (sendvalue[0] >= 0 && sendvalue[1] >= 0) {
				// マウスの位置をセット
				GCGamePad.sendMouse(GC_AXIS_MOUSE_X, sendvalue[0], GC_AXIS_MOUSE_Y, sendvalue[1]);
			}
			break;
		case MESSAGE_TYPE_ANALOGL:
			/* タッチ位置の不正な値を補正する */
			if (sendvalue[0] > ANALOG_MAX_DATA) {
				sendvalue[0] = ANALOG_MAX_DATA;
			}
			if (sendvalue[0] < ANALOG_MIN_DATA) {
				sendvalue[0] = ANALOG_MIN_DATA;
			}
			if (sendvalue[1] > ANALOG_MAX_DATA) {
				sendvalue[1] = ANALOG_MAX_DATA;
			}
			if (sendvalue[1] < ANALOG_MIN_DATA) {
				sendvalue[1] = ANALOG_MIN_DATA;
			}

			GCGamePad.sendInput(GC_AXIS_ANALOGL_X, sendvalue[0]);
			GCGamePad.sendInput(GC_AXIS_ANALOGL_Y, sendvalue[1]);
			break;
		case MESSAGE_TYPE_ANALOGR:
			/* タッチ位置の不正な値を補正する */
			if (sendvalue[0] > ANALOG_MAX_DATA) {
				sendvalue[0] = ANALOG_MAX_DATA;
			}
			if (sendvalue[0] < ANALOG_MIN_DATA) {
				sendvalue[0] = ANALOG_MIN_DATA;
			}
			if (sendvalue[1] > ANALOG_MAX_DATA) {
				sendvalue[1] = ANALOG_MAX_DATA;
			}
			if (sendvalue[1] < ANALOG_MIN_DATA) {
				sendvalue[1] = ANALOG_MIN_DATA;
			}

			GCGamePad.sendInput(GC_AXIS_ANALOGR_X, sendvalue[0]);
			GCGamePad.sendInput(GC_AXIS_ANALOGR_Y, sendvalue[1]);
			break;
		}
	}

	// キーを一回押して離す
	@SuppressWarnings("unused")
	private void sendKeyWithOnePushButton(int sendValue) {
		// Press, then a 100 ms sleep on the calling thread, then release. Each step goes through
		// the MESSAGE_TYPE_KEY path.
		int sendvalue1[] = { sendValue, 1 };
		sendMessage(MESSAGE_TYPE_KEY, sendvalue1);

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}

		int sendvalue2[] = { sendValue, 0 };
		sendMessage(MESSAGE_TYPE_KEY, sendvalue2);
	}

	/** 
	 * InputOnlyVersionかどうかの判定
	 */
	public Boolean isInputOnly() {
		// Returns the static flag set by commonInit, boxed as a Boolean.
		return m_bInputonly;
	}
}
