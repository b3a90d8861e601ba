/*
 * Robolectric tests run pairingActivity against a local PairingServer that listens on the port
 * named by the first pairing_server_url entry. enter types a code and clicks login. The activity
 * then obtains an access token and a session from the server, starts StreamingModeActivity with
 * the session extras and finishes. Pairing state is kept in the PREACCESS preferences and in
 * SharedStbPreference's pairing server index, and later starts read that state to offer
 * reconnecting. Each test gets a new server in @Before, which is stopped in @After.
 */
package jp.ralrerio.pairing;

import static jp.co.zaldarix.game.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.context.SharedStbPreference;
import jp.co.zaldarix.game.murdered.R;
import stub.PairingServer;

@RunWith(RobolectricTestRunner.class)
public class pairingActivityTest {

	/**
	 * The only code the server accepts; "01234568" and "91234567" differ from it, so the server
	 * answers them with error -100.
	 */
	private static final String CODE = "01234567";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same port as the app's first pairing URL, so the activity's requests reach the
	 * loopback server.
	 */
	private final int port = Uri.parse(app.getResources().getStringArray(R.array.pairing_server_url)[0]).getPort();
	private PairingServer server;

	@Before
	public void startServer() throws Exception {
		server = new PairingServer(CODE, port);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the screen as the portal does. */
	private pairingActivity start() {
		Intent intent = new Intent(app, pairingActivity.class).putExtra("userId", "user=1").putExtra("purchase", false)
				.putExtra("playtime", 60);
		pairingActivity activity = Robolectric.buildActivity(pairingActivity.class, intent).setup().get();
		// Lets work posted during setup run before the tests look at the screen or at saved state.
		idle();
		return activity;
	}

	private static void enter(pairingActivity activity, String code) {
		((EditText) activity.findViewById(R.id.web_id_edit_text)).setText(code);
		activity.findViewById(R.id.login_button).performClick();
	}

	private static Intent awaitStarted(pairingActivity activity) {
		// The pairing requests finish asynchronously, so this polls with peek, which leaves the
		// intent in place, and then takes it with get.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamingModeActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private static SharedPreferences saved() {
		// The file where the activity keeps the last session: IPADDR, PORTNUM, SECTOKEN and
		// ACCESSTIME.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PREACCESS", Context.MODE_PRIVATE);
	}

	@Test
	public void goodCodeStartsStreamingWithTheSession() {
		pairingActivity activity = start();
		assertEquals(string(R.string.title_label_login), ((TextView) activity.findViewById(R.id.navi_text)).getText().toString());
		enter(activity, CODE);
		Intent started = awaitStarted(activity);
		assertEquals("127.0.0.1", started.getStringExtra("hostname"));
		assertEquals(port, started.getIntExtra("port", 0));
		// Session tokens from the server always begin with INPUTONLY.
		assertTrue(started.getStringExtra("securitytoken").startsWith("INPUTONLY"));
		// starttime must be set at launch; 5 s allows for the two requests.
		assertTrue(System.currentTimeMillis() - started.getLongExtra("starttime", 0) < 5000);
		assertEquals("user@0611", started.getStringExtra("userinfo"));
		assertFalse(started.getBooleanExtra("purchase", true));
		assertEquals(60, started.getIntExtra("playtime", 0));
		assertTrue(activity.isFinishing());
		// The session token is saved for reuse, and pairing server index 0 records which URL
		// paired.
		assertEquals(started.getStringExtra("securitytoken"), saved().getString("SECTOKEN", null));
		assertEquals(0, SharedStbPreference.getInstance().getPairingServer());
	}

	@Test
	public void badInputOrNoNetworkShowsItsMessageAndSendsNothing() {
		pairingActivity activity = start();
		// An empty code gets its own message. A letter, or only seven digits, gets the length
		// message.
		assertEquals(string(R.string.error_message_login_input_value_empty), messageAfter(() -> enter(activity, "")));
		String length = string(R.string.error_message_login_input_id_value_correct_length);
		assertEquals(length, messageAfter(() -> enter(activity, "0123456a")));
		assertEquals(length, messageAfter(() -> enter(activity, "0123456")));
		// With both mobile and Wi-Fi disconnected, a valid code is refused as offline before any
		// request, so the index stays -1.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals(string(R.string.error_message_offline), messageAfter(() -> enter(activity, CODE)));
		assertEquals(-1, SharedStbPreference.getInstance().getPairingServer());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.navi_left_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedCodeOrUnknownServerShowFormatAndServerDownTheSessionMessage() {
		pairingActivity activity = start();
		// Both wrong codes get error -100, shown as a format error; a stopped server gives the
		// session error.
		assertEquals(string(R.string.error_message_format), messageAfter(() -> enter(activity, "01234568")));
		assertEquals(string(R.string.error_message_format), messageAfter(() -> enter(activity, "91234567")));
		server.stop();
		assertEquals(string(R.string.error_message_get_session), messageAfter(() -> enter(activity, CODE)));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void savedPairingAsksToConnectRepairOrReturn() {
		// A first pairing saves index 0, which makes the later starts show the already-paired
		// dialog.
		enter(start(), CODE);
		await(() -> SharedStbPreference.getInstance().getPairingServer() == 0);

		pairingActivity activity = start();
		assertEquals(string(R.string.already_have_accessToken), message());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(awaitStarted(activity).getStringExtra("securitytoken").startsWith("INPUTONLY"));

		activity = start();
		// The neutral button returns by finishing the screen.
		click(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());

		activity = start();
		// The negative button asks again, and confirming clears the pairing to -1 while the screen
		// stays open for a new code.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(string(R.string.already_have_confirm), message());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, SharedStbPreference.getInstance().getPairingServer());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noSessionReusesOneSavedInTheLast18HoursElseShowsBothFailures() {
		// This access token was never issued, so the server returns an empty session list. Because
		// the saved session is 17 hours old, it is reused with its own host and token.
		SharedStbPreference.getInstance().setPairingServer(0);
		SharedStbPreference.getInstance().setPairingAccesstoken("not-issued");
		saved().edit().putString("IPADDR", "127.0.0.2").putInt("PORTNUM", 9000).putString("SECTOKEN", "INPUTONLY-saved")
				.putLong("ACCESSTIME", System.currentTimeMillis() - 17 * 3600000L).commit();
		pairingActivity activity = start();
		click(AlertDialog.BUTTON_POSITIVE);
		Intent started = awaitStarted(activity);
		assertEquals("127.0.0.2", started.getStringExtra("hostname"));
		assertEquals("INPUTONLY-saved", started.getStringExtra("securitytoken"));
		assertEquals("user@0611", started.getStringExtra("userinfo"));

		// At 19 hours the saved session is too old, so both the session error and the connect
		// error appear and nothing starts.
		saved().edit().putLong("ACCESSTIME", System.currentTimeMillis() - 19 * 3600000L).commit();
		pairingActivity failed = start();
		click(AlertDialog.BUTTON_POSITIVE);
		await(() -> string(R.string.error_message_get_session).equals(message()));
		// The connect error is searched for among all shown dialogs because the session error is
		// shown with it.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& string(R.string.error_message_connect_fail).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		assertNull(shadowOf(failed).getNextStartedActivity());
	}

	@Test
	public void sessionServerThatNeverAnswersAfterAnEarlierStartReusesTheSavedSession() throws Exception {
		pairingActivity first = start();
		enter(first, CODE);
		String token = awaitStarted(first).getStringExtra("securitytoken");

		server.stop();
		// The socket accepts connections on the server's port but never replies, so the session
		// request can only time out.
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			pairingActivity activity = start();
			click(AlertDialog.BUTTON_POSITIVE);
			Thread.sleep(30000); // GameStartApp waits 30 s for the session
			// After the timeout, the token saved by the first start is reused.
			assertEquals(token, awaitStarted(activity).getStringExtra("securitytoken"));
		}
	}
}
