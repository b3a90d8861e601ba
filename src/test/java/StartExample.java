import static jp.co.zaldarix.game.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.murdered.R;
import stub.PairingServer;

/**
 * The start: the pairing server stand-in holds the code that a set-top box shows; the app starts from its launcher
 * intent as the portal starts it, the code is typed and paired, and the streaming screen connects with the session.
 * mvn -q test -Dtest=StartExample -Dpairing.code=01234567
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** Does Android's part: builds and shows the activity that an intent names. */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String code = System.getProperty("pairing.code", "01234567");
		PairingServer server = new PairingServer(code, Uri.parse(app.getResources().getStringArray(R.array.pairing_server_url)[0]).getPort());
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("userId", "user=1")
					.putExtra("purchase", false).putExtra("playtime", 60);
			Activity pairing = open(launch);
			System.out.println("Pairing screen: " + ((TextView) pairing.findViewById(R.id.navi_text)).getText());
			((EditText) pairing.findViewById(R.id.web_id_edit_text)).setText(code);
			pairing.findViewById(R.id.login_button).performClick();
			await(() -> shadowOf(pairing).peekNextStartedActivity() != null || dialog() != null);
			Intent next = shadowOf(pairing).getNextStartedActivity();
			if (next == null) {
				System.out.println("Pairing screen shows: " + message());
				return;
			}
			StreamingModeActivity streaming = (StreamingModeActivity) open(next);
			await(() -> streaming.getSupportFragmentManager().findFragmentByTag("dialog") == null);
			System.out.println("Streaming screen: session " + next.getStringExtra("hostname") + ":" + next.getIntExtra("port", 0) + ", "
					+ (streaming.isInputOnly() ? "input-only controller" : "picture on the phone"));
			for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GCGamePad")) {
				System.out.println("  GCGamePad " + log.msg);
			}
		} finally {
			server.stop();
		}
	}
}
