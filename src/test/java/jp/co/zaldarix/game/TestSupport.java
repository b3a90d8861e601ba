package jp.co.zaldarix.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Waits for the app's background threads and reads what it showed and sent. */
public class TestSupport {

	/** Idles the main looper until the condition holds (AsyncTasks and the client thread run on real threads). */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last message dialog shown (progress dialogs left out). */
	public static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Runs the action and returns the message of the dialog that it brings up. */
	public static String messageAfter(Runnable action) {
		AlertDialog old = dialog();
		action.run();
		await(() -> dialog() != old);
		return message();
	}

	public static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the last message dialog. */
	public static void click(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Whether the native client stand-in logged this call. */
	public static boolean sent(String call) {
		return ShadowLog.getLogsForTag("GCGamePad").stream().anyMatch(log -> log.msg.equals(call));
	}
}
