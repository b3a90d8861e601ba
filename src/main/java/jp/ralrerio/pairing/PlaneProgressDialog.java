/*
 * Dialog fragment that shows an indeterminate ProgressDialog while work is pending.
 */
package jp.ralrerio.pairing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 処理中を示すプログレスダイアログ。
 */
public class PlaneProgressDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		return dialog;
	}
}
