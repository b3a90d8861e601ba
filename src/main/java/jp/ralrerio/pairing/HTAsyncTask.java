/*
 * AsyncTask base holding a completion callback and an integer tag, which subclasses pass to
 * onTaskEnd so one callback can tell tasks apart.
 */
package jp.ralrerio.pairing;

import android.os.AsyncTask;

/**
 * 終了時にコールバックへ結果を返す AsyncTask。
 */
public abstract class HTAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * 非同期処理の完了コールバック
	 */
	public interface AsyncTaskCallback {
		void onTaskEnd(boolean isSuccesed, int tag, Object object);
	}

	protected AsyncTaskCallback callback;
	protected int tag;

	public HTAsyncTask(AsyncTaskCallback callback, int tag) {
		this.callback = callback;
		this.tag = tag;
	}
}
