/*
 * Alert dialog fragment set up by a Builder: string resource IDs go into the arguments bundle and
 * the callback into a field. onCreateDialog adds only the buttons whose keys were set. Clicks and
 * cancels forward the fragment tag and the arguments to the callback.
 */
package jp.ralrerio.pairing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * メッセージと最大三つのボタンを持つダイアログ。押されたボタンはコールバックへ Dialog.BUTTON_* で返す。
 */
public class MyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";
	private static final String ARG_NEUTRAL = "neutral";

	public interface DialogFragmentCallback {
		void onDialogClicked(String tag, Bundle args, int which, boolean isChecked);

		void onDialogCancelled(String tag, Bundle args);
	}

	/**
	 * Kept only in a field, not in the arguments, so a fragment the system recreates has a null
	 * callback and its clicks go unreported.
	 */
	private DialogFragmentCallback callback;

	public static class Builder {
		/**
		 * Collects resource IDs under the ARG_ keys; containsKey later tells set buttons from
		 * unset ones.
		 */
		private final Bundle args = new Bundle();
		private DialogFragmentCallback callback;

		public Builder setMessage(int message) {
			args.putInt(ARG_MESSAGE, message);
			return this;
		}

		public Builder setPositiveText(int text) {
			args.putInt(ARG_POSITIVE, text);
			return this;
		}

		public Builder setNegativeText(int text) {
			args.putInt(ARG_NEGATIVE, text);
			return this;
		}

		public Builder setNeutralText(int text) {
			args.putInt(ARG_NEUTRAL, text);
			return this;
		}

		public Builder setCallback(DialogFragmentCallback callback) {
			this.callback = callback;
			return this;
		}

		public MyDialogFragment create() {
			MyDialogFragment fragment = new MyDialogFragment();
			fragment.setArguments(args);
			fragment.callback = callback;
			return fragment;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(args.getInt(ARG_MESSAGE));
		if (args.containsKey(ARG_POSITIVE)) {
			builder.setPositiveButton(args.getInt(ARG_POSITIVE), this);
		}
		if (args.containsKey(ARG_NEGATIVE)) {
			builder.setNegativeButton(args.getInt(ARG_NEGATIVE), this);
		}
		if (args.containsKey(ARG_NEUTRAL)) {
			builder.setNeutralButton(args.getInt(ARG_NEUTRAL), this);
		}
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			// which is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL;
			// isChecked is always false here.
			callback.onDialogClicked(getTag(), getArguments(), which, false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Default cancel handling runs before the callback is told; closing through a button calls
		// onClick, not this.
		super.onCancel(dialog);
		if (callback != null) {
			callback.onDialogCancelled(getTag(), getArguments());
		}
	}
}
