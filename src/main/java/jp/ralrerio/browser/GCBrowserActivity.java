package jp.ralrerio.browser;

import android.app.Activity;

/**
 * Stand-in: the portal's browser activity, which is not part of this program. It exists only so that
 * StreamingModeActivity.returntoBrowserForInputOnly can name it.
 */
public class GCBrowserActivity extends Activity {
}
