/*
 * Immutable value holding one streaming session's host, port and security token, as parsed by
 * SessionInfo.
 */
package jp.ralrerio.pairing;

/**
 * ストリーミングセッション(接続先と認証トークン)
 */
public class Session {

	private final String mIp;
	private final int mPort;
	private final String mSecurityToken;

	public Session(String ip, int port, String securityToken) {
		mIp = ip;
		mPort = port;
		mSecurityToken = securityToken;
	}

	public String getIp() {
		return mIp;
	}

	public int getPort() {
		return mPort;
	}

	public String getSecurityToken() {
		return mSecurityToken;
	}
}
