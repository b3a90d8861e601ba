/*
 * Background thread that fetches the session list from the access URL and reports to GameStartApp:
 * setclient when the list is non-empty, errorSession otherwise, network and JSON failures
 * included.
 */
package jp.ralrerio.pairing;

import java.io.IOException;

import org.json.JSONException;

import jp.ralrerio.util.Log;

/**
 * セッションサーバからストリーミングセッションを取得するスレッド。結果は GameStartApp へ渡す。
 */
public class GCClientAPI extends Thread {

	private final GameStartApp mGameStart;
	private String mAccessUrl;

	public GCClientAPI(GameStartApp gameStart) {
		mGameStart = gameStart;
	}

	/**
	 * Must be set before start, because run reads it on the new thread.
	 */
	public void setStartData(String accessUrl) {
		mAccessUrl = accessUrl;
	}

	@Override
	public void run() {
		try {
			SessionInfo sessionInfo = new SessionInfo(PairingCode.request(mAccessUrl));
			if (!sessionInfo.getSessions().isEmpty()) {
				mGameStart.setclient(sessionInfo);
				return;
			}
		} catch (IOException | JSONException e) {
			Log.stackTrace(e);
		}
		mGameStart.errorSession();
	}
}
