/*
 * Decodes a pairing code through the server chosen by its first digit and stores the returned
 * access token and server index through SharedStbPreference. DecocdePairing reports failure by
 * returning false and keeps an error code for getErrorCode. getAccessUrl reuses the stored pair,
 * and request performs the blocking GET that GCClientAPI also uses.
 */
package jp.ralrerio.pairing;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.zaldarix.game.context.SharedStbPreference;
import jp.co.zaldarix.game.murdered.R;
import jp.ralrerio.app.SharedApplication;
import jp.ralrerio.util.Log;

/**
 * ペアリングコードをペアリングサーバでデコードし、得たアクセストークンを保存する。
 * コードの先頭の数字がペアリングサーバの番号(R.array.pairing_server_url の添字)。
 */
public class PairingCode {

	/** サーバが知らないコード(サーバの返すエラー) */
	public static final int ERROR_UNKNOWN_CODE = -100;
	/** 番号のペアリングサーバが無い */
	public static final int ERROR_UNKNOWN_SERVER = -101;
	/** 接続できない、または応答が読めない */
	public static final int ERROR_CONNECT = -1;

	/**
	 * 0 after success; after a failure it holds the server's error value or one of the ERROR_
	 * constants.
	 */
	private int mErrorCode = 0;

	public boolean DecocdePairing(String code) {
		String[] servers = getServers();
		// Reads the first character as a digit index, so code "01234567" picks server 0; an empty
		// code throws StringIndexOutOfBoundsException.
		int server = code.charAt(0) - '0';
		if (server >= servers.length) {
			mErrorCode = ERROR_UNKNOWN_SERVER;
			return false;
		}
		try {
			JSONObject result = request(servers[server] + "/pairing?code=" + code);
			// The server reports failure with an error field, whose integer becomes the error
			// code.
			if (result.has("error")) {
				mErrorCode = result.getInt("error");
				return false;
			}
			// The token is saved before the server index, and each value is committed
			// synchronously.
			SharedStbPreference.getInstance().setPairingAccesstoken(result.getString("accesstoken"));
			SharedStbPreference.getInstance().setPairingServer(server);
			mErrorCode = 0;
			return true;
		} catch (IOException | JSONException e) {
			Log.stackTrace(e);
			mErrorCode = ERROR_CONNECT;
			return false;
		}
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/** 保存されたペアリングでセッションを得る URL */
	public String getAccessUrl() {
		SharedStbPreference preference = SharedStbPreference.getInstance();
		// Requires a stored pairing: with none the index is -1 and the array lookup throws
		// ArrayIndexOutOfBoundsException.
		return getServers()[preference.getPairingServer()] + "/session?accesstoken=" + preference.getPairingAccesstoken();
	}

	private static String[] getServers() {
		return SharedApplication.getInstance().getResources().getStringArray(R.array.pairing_server_url);
	}

	/** GET して JSON の応答を返す */
	static JSONObject request(String url) throws IOException, JSONException {
		// Performs blocking network I/O, so it must not run on the main thread.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			// The \A delimiter makes next() return the whole body as one token; an error HTTP
			// status makes getInputStream throw IOException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			// Disconnects on both success and failure.
			connection.disconnect();
		}
	}
}
