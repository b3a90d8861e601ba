/*
 * GLSurfaceView with an OpenGL ES 2 context whose renderer only sets the viewport and clears the
 * colour buffer each frame. startRenderer must be called once to attach the view as its own
 * renderer; after that, frames are drawn only on requestRender.
 */
package jp.co.zaldarix.game.gcdongle;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 映像描画用ビュー(GLSurfaceView)。映像はネイティブ側が描くので、レンダラはビューポートの設定と消去だけを行う。
 * 描画はネイティブからの通知(requestRender)ごとに行う。
 */
public class GCClientBufferView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public GCClientBufferView(Context context) {
		super(context);
		// Must come before setRenderer, because GLSurfaceView needs the context version set before
		// the renderer is attached.
		setEGLContextClientVersion(2);
	}

	public void startRenderer() {
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** ビューを外して描画スレッドを終える。どのスレッドからでも呼べる。 */
	public void exitView() {
		// post runs the removal on the UI thread, as view hierarchy changes require; the parent
		// check makes a second call do nothing.
		post(new Runnable() {
			@Override
			public void run() {
				if (getParent() != null) {
					((ViewGroup) getParent()).removeView(GCClientBufferView.this);
				}
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
