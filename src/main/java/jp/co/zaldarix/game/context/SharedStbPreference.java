/*
 * Singleton wrapper over a private SharedPreferences file that stores the pairing server index and
 * access token. PairingCode writes both after a successful decode and reads them back to build the
 * session URL.
 */
package jp.co.zaldarix.game.context;

import android.content.Context;
import android.content.SharedPreferences;

import jp.ralrerio.app.SharedApplication;

/**
 * セットトップボックスとのペアリング情報(ペアリングサーバ番号とアクセストークン)を保存する。
 */
public class SharedStbPreference {

	private static final String PREF_NAME = "stb_pairing";
	private static final String KEY_PAIRING_SERVER = "pairing_server";
	private static final String KEY_PAIRING_ACCESSTOKEN = "pairing_accesstoken";

	private static final SharedStbPreference sInstance = new SharedStbPreference();

	public static SharedStbPreference getInstance() {
		return sInstance;
	}

	/**
	 * Fetched anew on each call from the application context, so SharedApplication must already be
	 * created.
	 */
	private SharedPreferences preference() {
		return SharedApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 保存されたペアリングサーバ番号。未保存なら -1。 */
	public int getPairingServer() {
		return preference().getInt(KEY_PAIRING_SERVER, -1);
	}

	public void setPairingServer(int server) {
		// commit writes synchronously, blocking the calling thread until the value is saved.
		preference().edit().putInt(KEY_PAIRING_SERVER, server).commit();
	}

	public String getPairingAccesstoken() {
		// Returns null when no token is stored or after removePairingAccesstoken.
		return preference().getString(KEY_PAIRING_ACCESSTOKEN, null);
	}

	public void setPairingAccesstoken(String accesstoken) {
		preference().edit().putString(KEY_PAIRING_ACCESSTOKEN, accesstoken).commit();
	}

	public void removePairingAccesstoken() {
		preference().edit().remove(KEY_PAIRING_ACCESSTOKEN).commit();
	}
}
