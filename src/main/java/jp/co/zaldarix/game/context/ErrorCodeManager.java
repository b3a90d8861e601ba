/*
 * Reads the common error title and message strings through the application instance, so they work
 * only after SharedApplication.onCreate has run.
 */
package jp.co.zaldarix.game.context;

import jp.co.zaldarix.game.murdered.R;
import jp.ralrerio.app.SharedApplication;

/**
 * 共通エラーの表示文言。
 */
public class ErrorCodeManager {

	public static String getCommonErrorTitle() {
		return SharedApplication.getInstance().getString(R.string.error_common_title);
	}

	public static String getCommonErrorMessage() {
		return SharedApplication.getInstance().getString(R.string.error_common_message);
	}
}
