package jp.ralrerio.util;

/**
 * 端末ごとの音声・デコーダ設定。0 は端末(プラットフォーム)の値をそのまま使うことを表す。
 */
public class DeviceInfo {

	/** 音声バッファのフレーム数。0 なら AudioManager の値を使う。 */
	public static int getAudiobufferSize() {
		return 0;
	}

	/** デコーダ設定。0 なら標準の設定。 */
	public static int getDecoderConfiguration() {
		return 0;
	}
}
