/*
 * Parses the session server response into Session objects in array order. A missing field or wrong
 * type throws JSONException and aborts the whole parse. An empty array yields an empty list, which
 * GCClientAPI treats as failure.
 */
package jp.ralrerio.pairing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * セッションサーバの応答 {"sessions":[{"ip":..,"port":..,"securitytoken":..}]}
 */
public class SessionInfo {

	private final List<Session> mSessions = new ArrayList<Session>();

	public SessionInfo(JSONObject response) throws JSONException {
		JSONArray sessions = response.getJSONArray("sessions");
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject session = sessions.getJSONObject(i);
			mSessions.add(new Session(session.getString("ip"), session.getInt("port"), session.getString("securitytoken")));
		}
	}

	/**
	 * Returns the list itself rather than a copy, so changes by callers show here.
	 */
	public List<Session> getSessions() {
		return mSessions;
	}
}
