/*
 * SurfaceView that records whether its surface exists, for native code to draw into. startRenderer
 * registers the holder callbacks that set and clear the flag; onPause and onResume only toggle
 * visibility.
 */
package jp.co.zaldarix.game.gcdongle;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 映像描画用ビュー(ネイティブ)。ネイティブ側がこのサーフェスへ直接描くので、サーフェスの有無だけを管理する。
 */
public class GCClientNativeBufferView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * volatile so that reads from another thread see the value last set by the surface callbacks.
	 */
	private volatile boolean surfaceFlag = false;

	public GCClientNativeBufferView(Context context) {
		super(context);
	}

	public void startRenderer() {
		getHolder().addCallback(this);
	}

	public void onPause() {
		setVisibility(INVISIBLE);
	}

	public void onResume() {
		setVisibility(VISIBLE);
	}

	/** サーフェスが存在する間 true */
	public boolean getSurfaceFlag() {
		return surfaceFlag;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceFlag = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceFlag = false;
	}
}
