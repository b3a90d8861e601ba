/*
 * FragmentActivity that shows at most one indeterminate progress dialog, tagged "dialog", until it
 * is dismissed.
 */
package jp.co.zaldarix.game.app;

import android.support.v4.app.FragmentActivity;

import jp.ralrerio.pairing.PlaneProgressDialog;

/**
 * プログレスダイアログを表示できる FragmentActivity。
 */
public class MyFragmentActivity extends FragmentActivity {

	/**
	 * Non-null while the dialog is shown; repeated show calls are ignored until dismiss clears it.
	 */
	private PlaneProgressDialog planeProgressDialog = null;

	public void showProgressDialog() {
		if (planeProgressDialog == null) {
			planeProgressDialog = new PlaneProgressDialog();
			planeProgressDialog.show(getSupportFragmentManager(), "dialog");
		}
	}

	public void dismissProgressDialog() {
		if (planeProgressDialog != null) {
			planeProgressDialog.dismiss();
			planeProgressDialog = null;
		}
	}
}
