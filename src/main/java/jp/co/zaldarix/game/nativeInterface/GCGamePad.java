/*
 * Static JNI bindings into the gcclient native library, loaded the first time the class is used;
 * every method here is implemented natively.
 */
package jp.co.zaldarix.game.nativeInterface;

/**
 * ネイティブのストリーミングクライアント(映像デコーダ・音声・ゲームサーバとの通信)への JNI インタフェース。
 */
public class GCGamePad {

	static {
		// Throws UnsatisfiedLinkError during class initialisation if the library cannot be loaded,
		// so the first call to any method here fails.
		System.loadLibrary("gcclient");
	}

	/** 入力 ID に値を送る。クライアント接続中のみ true。 */
	public static native boolean sendInput(int id, int value);

	public static native boolean sendMouse(int xId, int x, int yId, int y);

	public static native boolean sendAppMessage(String message);

	/** 1: 一時停止、0: 再開 */
	public static native void Pause(int pause);

	public static native void setOpenslesAudio(int sampleRate, int framesPerBuffer);

	/** 0: GLSurfaceView へ描画、1: SurfaceView へ描画 */
	public static native void set_decoder_type(int type, int configuration);

	/** サーバへ接続する。成功で 0。 */
	public static native int CreateClient();

	public static native void DestroyClient();

	public static native void stopClient();

	public static native void setServerAddress(String hostname, int port);

	public static native void setSecurityToken(String securitytoken);

	public static native void setTouchInputName(String name);

	public static native int getServerSideCloseReason();

	public static native int getServerSideCloseKey();
}
