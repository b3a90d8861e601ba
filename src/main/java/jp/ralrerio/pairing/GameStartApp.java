/*
 * Turns a session-start request into a launch of the streaming screen. Start checks the network
 * and runs GameStartTask, which starts mGCClient and then polls two shared volatile flags until
 * setclient, errordisp or errorSession sets them, or until about 30 seconds pass. On success,
 * succeedSessionStart launches StreamingModeActivity with the first returned session and saves its
 * host, port, token and time to preferences. On failure, failedSessionStart reuses that saved
 * session if it is under 18 hours old, and otherwise shows error dialogs.
 */
package jp.ralrerio.pairing;

import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.zaldarix.game.activity.StreamingModeActivity;
import jp.co.zaldarix.game.murdered.R;
import jp.ralrerio.util.Log;

public class GameStartApp {

	pairingActivity	mParent;
	/**
	 * Built with this instance; the polling loop below only ends early when setclient, errordisp
	 * or errorSession sets mgetRet.
	 */
	GCClientAPI mGCClient = new GCClientAPI(this);
	SessionInfo mSessionInfo;
	/**
	 * These fields are static but set per instance in the constructor, so each new GameStartApp
	 * overwrites the values every other instance sees.
	 */
	private static String mApiUrl;
	private static String mUserId;
	private static boolean mPurchase;
	private static int mPlayTime;
	/**
	 * Written by whichever thread calls setclient, errordisp or errorSession and read by the
	 * polling loop in doInBackground, hence volatile; mgetRet ends the wait and mSuccess carries
	 * the outcome.
	 */
	private static volatile boolean mSuccess;
	private static volatile boolean mgetRet;

	/**
	 * Number of 100 ms polls, so the wait lasts about 300 × 100 ms = 30 seconds.
	 */
	private static final int	TIMEOUT_API = 300; 
	
	private static SharedPreferences mShardPre = null;
	
	private static final String			PRE = "PREACCESS";
	private static final String			PRE_IP	= "IPADDR";
	private static final String			PRE_PORT	= "PORTNUM";
	private static final String			PRE_SEC	= "SECTOKEN";
	private static final String			PRE_TIME	= "ACCESSTIME";
	
	/**
	 * 18 hours in milliseconds: 18 × 3,600,000 = 64,800,000.
	 */
	private static final long	STARTCHECK = 64800000;	//	18H
		
	public GameStartApp(pairingActivity parent, SharedPreferences pre, String url, String user, Boolean purchase, int playtime){
		this.mParent = parent;
		this.mSessionInfo = null;
		this.mApiUrl = url;
		this.mUserId = user;
		this.mPurchase = purchase;
		this.mPlayTime = playtime;
		this.mShardPre = pre;
	};


	public void Start(){
		if (mParent.isNetwork()) {
			new GameStartTask(new SessionStartTaskCallback(), 0, null).execute();
		}
		else {
			// Offline: the progress dialog is dismissed and the offline message is shown without
			// starting any request.
			mParent.dismissProgressDialog();
			errordisp(R.string.error_message_offline);
		}
	};
	

	/**
	*
	* サーバーへの接続・ウォーミングアップ 非同期処理
	*/
	public class GameStartTask extends HTAsyncTask<String, Integer, Boolean> {
	/**
		 * コンストラクタです。
		 *
		 * @param callback コールバック
		 * @param tag タグ
		 * @param object オブジェクト
	 *
	 */
		public GameStartTask(AsyncTaskCallback callback, int tag, Object object) {
			super(callback, tag);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Cleared before the request so flags left set by an earlier run neither end the
			// wait at once nor count as this run's result.
			mgetRet = false;
			mSuccess = false;

			mGCClient.setStartData(mApiUrl);
			mGCClient.start();
			
			int		waitCount = 0;
			// Sleeps first and then checks the flag, so even an immediate reply is seen only after
			// at least 100 ms.
			while( TIMEOUT_API > waitCount )
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				waitCount++;
				if(mgetRet){
					break;
				}
			}

			// If the wait runs out, mSuccess is still false from the reset above, so a timeout
			// counts as a failure.
			if(mSuccess){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			callback.onTaskEnd(result, tag, result);
		}
	};
	
				
	/**
	 * Session開始処理 完了コールバッククラス
	 */
	public class SessionStartTaskCallback implements HTAsyncTask.AsyncTaskCallback {
	
		@Override
		public void onTaskEnd(boolean isSuccesed, int tag, Object object) {
			if (isSuccesed) {
				succeedSessionStart(mSessionInfo);
		
			}
			else {
				failedSessionStart();		// タイムアウトetc
			}
		}
	}

	private void succeedSessionStart(SessionInfo sessionInfo){
		// Uses only the first session in the list, so the list must hold at least one entry.
		Session session = sessionInfo.getSessions().get(0);
		Log.d("succeedSessionStart    " + session.getSecurityToken());
		Intent intent = new Intent();
		intent.setClass(mParent, StreamingModeActivity.class);
		
		long starttime = System.currentTimeMillis();
		intent.putExtra("hostname", session.getIp());
		intent.putExtra("port", session.getPort());
		intent.putExtra("securitytoken", session.getSecurityToken());
		intent.putExtra("starttime", starttime);
		// Replaces each "=" with the literal text "@061"; for example, "ab=c=" becomes
		// "ab@061c@061".
		String send_id = mUserId.replaceAll("=", "@061");
		intent.putExtra("userinfo",send_id);
		intent.putExtra("purchase",mPurchase);
		intent.putExtra("playtime",mPlayTime);
		Log.d("purchase " + mPurchase + " playtime " + mPlayTime);

		// Saves this session so that a later failed start within STARTCHECK can relaunch with it.
		setStartSession(session.getIp(), session.getPort(), session.getSecurityToken());

		Log.d("start client  " + session.getIp() + ":" + session.getPort());

		// Clearing the top and finishing the parent keeps the pairing screen from staying beneath
		// the stream.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mParent.startActivity(intent);
		mParent.finish();

	}

	public void setclient(SessionInfo sessioninfo){
		this.mSessionInfo = sessioninfo;
		this.mSuccess = true;
		this.mgetRet = true;
	};
	public void errordisp(int mReturnMsg){
		this.mSuccess = false;
		this.mgetRet = true;
		mParent.showOkDialog(mReturnMsg);
	};
	public void errorSession(){
		this.mSuccess = false;
		this.mgetRet = true;
	};

	private void failedSessionStart(){
		if(isStartSession()){
			predata_StartSession();		
		}else{
			errordisp(R.string.error_message_connect_fail);
			
			// Dismisses the progress dialog from a worker thread, then posts the second error
			// dialog to the UI thread with runOnUiThread.
			new Thread(new Runnable() {
				public void run() {
					mParent.dismissProgressDialog();
					mParent.runOnUiThread(new Runnable() {
						public void run() {
							errordisp(R.string.error_message_get_session);
						}
					});
				}
			}).start();

		}
	}
	
	public void program_wait(long milisec){
		long tmpTime = 0;
		long timestart = System.currentTimeMillis();
		
		for(tmpTime = 0;tmpTime < milisec; tmpTime = System.currentTimeMillis() - timestart){
			
		}
	}
	
	private void setStartSession(String host, int port,String securitytoken){
		SharedPreferences.Editor editor =  mShardPre.edit();

		editor.putString(PRE_IP, host);
		editor.putInt(PRE_PORT, port);
		editor.putString(PRE_SEC, securitytoken);
		editor.putLong(PRE_TIME, System.currentTimeMillis());

		// All four keys go into one edit, so PRE_TIME always matches the saved host, port and
		// token; apply writes them asynchronously.
		editor.apply();
		
	}
	
	private boolean isStartSession(){
		// Defaults to 0 when nothing is saved, so the time since then far exceeds 18 hours and the
		// result is false. Example: a session saved 10 hours ago gives 36,000,000 < 64,800,000, so
		// the result is true.
		long starttime = mShardPre.getLong(PRE_TIME, 0);
		if(	(System.currentTimeMillis() - starttime) < STARTCHECK	){
			return true;
		}else{
			return false;
		}
	}

	private void predata_StartSession(){
		String host =mShardPre.getString(PRE_IP, "");
		int port = mShardPre.getInt(PRE_PORT, 0);
		String securitytoken = mShardPre.getString(PRE_SEC, "");

		Intent intent = new Intent();
		intent.setClass(mParent, StreamingModeActivity.class);
		
		// The start time is the time of this relaunch, not the time saved in preferences.
		long starttime = System.currentTimeMillis();
		intent.putExtra("hostname", host);
		intent.putExtra("port", port);
		intent.putExtra("securitytoken", securitytoken);
		intent.putExtra("starttime", starttime);
		intent.putExtra("userinfo",mUserId.replaceAll("=", "@061"));
		intent.putExtra("purchase",mPurchase);
		intent.putExtra("playtime",mPlayTime);
		Log.d("purchase " + mPurchase + " playtime " + mPlayTime);

		Log.d("predate start client  " + host + ":" + port );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mParent.startActivity(intent);
		mParent.finish();
		
	}

}
