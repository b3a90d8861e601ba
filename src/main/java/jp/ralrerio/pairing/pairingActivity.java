/*
 * Login screen that takes an 8-digit pairing code and turns it into a streaming session. The login
 * button checks the network and the code, then PairingTask decodes the code in the background
 * through the shared PairingCode. PairingTaskCallback either shows an error or hands the access
 * URL, with the user id, purchase flag and play time taken from the launching intent, to
 * GameStartApp. If a pairing server is already recorded, onCreate instead offers to connect, go
 * back, or discard the stored token.
 */
package jp.ralrerio.pairing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.zaldarix.game.context.SharedStbPreference;
import jp.co.zaldarix.game.murdered.R;
import jp.ralrerio.util.Log;

public class pairingActivity extends FragmentActivity {

    /**
     * Static so the background task, the callbacks and the dialogs all use the one instance
     * created in onCreate.
     */
    private static PairingCode mPairingCode;
	
	private static String mUserId;

	private static boolean mPurchase;
	private static int mPlayTime;
	
    protected TextView navigationTitleText;
    /**
     * Holds this activity so anonymous dialog callbacks, where this means the callback, can pass
     * it to GameStartApp.
     */
    private pairingActivity Pair;
    private PlaneProgressDialog planeProgressDialog = null;

    private EditText webIdEditText;					// RalreRio ID 入力欄
    private InputMethodManager inputMethodManager = null;

	/**
	 * Name of the preferences file given to GameStartApp, which stores the last session's host,
	 * port, token and time in it.
	 */
	private static final String			PREFRE = "PREACCESS";

	private long timestart,timeend;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initViews();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// These fields are static, so when the intent has no extras they keep whatever an earlier
		// instance stored.
		if(extras != null){
			this.mUserId = extras.getString("userId");
			this.mPurchase = extras.getBoolean("purchase");
			this.mPlayTime = extras.getInt("playtime");
			Log.d("purchase " + mPurchase + " playtime " + mPlayTime);
		}

		Pair =this;
		mPairingCode = new PairingCode();

		// -1 is the value showDialog writes when the token is discarded, so any other value takes
		// the connect-or-discard path instead of waiting for a code.
		if( SharedStbPreference.getInstance().getPairingServer() != (-1)){
			showProgressDialog();
			showConncetDialog();
		}
				
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
    }
    
    /**
     * 表示を初期化する関数
     */
    private void initViews() {
        setContentView(R.layout.activity_login);

        inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);

        // ユーザーID
        this.webIdEditText = (EditText) this.findViewById(
                R.id.web_id_edit_text);
        inputMethodManager.showSoftInput(webIdEditText, 0);

        // ログインボタン
        Button loginButton = (Button) this.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Hides the keyboard before validation, so that any error dialog is not covered by
                // it.
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(),
                            0);
                }
                onClickLoginButton();
            }
        });

        // ナビゲーションタイトルバーを初期化
        this.initTitleBar();
        navigationTitleText.setText(R.string.title_label_login);
    }

    private void initTitleBar() {
        Button backButton = (Button) this.findViewById(R.id.navi_left_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    onNaviBackButtonClick();
                }
            });
        }
        navigationTitleText = (TextView) this.findViewById(R.id.navi_text);
    }

    /**
     * ナビゲーションバー上にある戻るボタンが押された時に呼ばれるメソッドです。
     */
    protected void onNaviBackButtonClick() {
        this.finish();
    }
    
    public void showProgressDialog() {
        // Only one progress dialog exists at a time; repeat calls do nothing while one is showing.
        if (planeProgressDialog == null) {
            planeProgressDialog = new PlaneProgressDialog();
            planeProgressDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    public void dismissProgressDialog() {
        if (planeProgressDialog != null) {
            planeProgressDialog.dismiss();
            // Reset to null so the next showProgressDialog creates a fresh dialog.
            planeProgressDialog = null;
        }
    }	
	
	/**
	 *ネットワーク接続をチェックするメソッド
	 * @return ネットワークに接続できている：true 　ネットワークに接続できない：false
	 */
	public boolean isNetwork() {
		// Returns true if any Wi-Fi or mobile network reports connected; other network types are
		// ignored.
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] ni = cm.getAllNetworkInfo();

		boolean connectFlag = false;
		for (NetworkInfo n : ni) {
			if (n.getType() == ConnectivityManager.TYPE_WIFI
					|| n.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (n.isConnected()) {
					connectFlag = true;
				}
			}
		}
		return connectFlag;
	}

    /**
     * Checks run in order: network first, then an empty code, then digits only, then a length of
     * exactly 8. Only a code that passes all four starts PairingTask.
     */
    private void onClickLoginButton() {
        Log.d("LoginFlow onClickLoginButton()");

        if (!isNetwork()) {
            // ネットワークに接続できていない場合、アラートを出して処理を終了する
            showOkDialog(R.string.error_message_offline);
            return;
        }

        // 入力されたIDを取得
        String paircode = webIdEditText.getText().toString();

        if (paircode == null || paircode.isEmpty()) {
            // 入力値が未入力時
            showLoginInputValueEmptyDialog();
        } else {

            // 全入力値が正しくチェックがとれた場合、ログイン処理へ移る
            if (paircode.matches("^[0-9]*$")) {
                
                if (paircode.length() != 8) {
                    Log.d("入力値エラー:数値IDは8桁のみ許可");
                    showLoginInputIdValueCorrectLengthDialog();
                    return;
                }

                // The progress dialog is shown before the task starts; on failure, showOkDialog
                // dismisses it.
                showProgressDialog();
                new PairingTask(new PairingTaskCallback(), 0, paircode, this).execute();
            } else {

                showLoginInputIdValueCorrectLengthDialog();
            }
        }

    }

	/**
	 * 各ライフサイクルに対応する関数である onStart() をOverride。
	 */
	@Override
	public void onStart(){
		super.onStart();

	}
	
	/**
	 * 各ライフサイクルに対応する関数である onStop をOverrideする。
	 */
	@Override
	public void onStop(){
		super.onStop();

	}



    public void showLoginInputValueEmptyDialog() {
        showOkDialog(R.string.error_message_login_input_value_empty);
    }


    private void showLoginInputIdValueCorrectLengthDialog() {
        showOkDialog(R.string.error_message_login_input_id_value_correct_length);
    }


    protected void showOkDialog(int message) {
        // The progress dialog is dismissed first so the message is not shown beneath the spinner.
        dismissProgressDialog();

        MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
        builder.setMessage(message);
        builder.setPositiveText(R.string.general_ok);
        builder.create().show(this.getSupportFragmentManager(), "dialog");
    }

    /**  
     *  セッションが取得できていた場合、処理を問う  
     */
    protected void showConncetDialog() {
        MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
        builder.setMessage(R.string.already_have_accessToken);
        builder.setPositiveText(R.string.accessTokenOK);
        builder.setNegativeText(R.string.accessTokenCancel);
        builder.setNeutralText(R.string.accessTokenReturn);
        builder.setCallback(new MyDialogFragment.DialogFragmentCallback() {
          public void onDialogClicked(String tag, Bundle args, int which, boolean isChecked) {
              // Connect: starts a session with mPairingCode's access URL and this activity's saved
              // user data.
              if (which == Dialog.BUTTON_POSITIVE) {		//AccessToken取得済みで、接続を選択の場合
                  // 接続処理に移る
            	  String apiUri = mPairingCode.getAccessUrl();
            	  Log.d(apiUri);
            	  GameStartApp gamestart = new GameStartApp(Pair, getSharedPreferences(PREFRE, Context.MODE_PRIVATE), apiUri, mUserId, mPurchase, mPlayTime);
            	  gamestart.Start();
              } else if (which == Dialog.BUTTON_NEUTRAL) {					//AccessToken取得済みで、戻るを選択の場合

            	  finish();
              } else if (which == Dialog.BUTTON_NEGATIVE) {					//AccessToken取得済みで、再取得を選択の場合
            		  // Re-acquire: asks for confirmation in showDialog before discarding
            		  // anything.
            		  showDialog();
              }
          }
    
          // Cancelling the dialog closes the screen, the same as choosing Return.
          public void onDialogCancelled(String tag, Bundle args) {
              finish();
          }
        });


        builder.create().show(this.getSupportFragmentManager(), "dialog");
    }
    
    protected void showDialog() {
        MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
        builder.setMessage(R.string.already_have_confirm);
        builder.setPositiveText(R.string.accessTokenOK);
        builder.setNegativeText(R.string.accessTokenReturn);
        builder.setCallback(new MyDialogFragment.DialogFragmentCallback() {
          public void onDialogClicked(String tag, Bundle args, int which, boolean isChecked) {
              // Confirm: drops the stored token and sets the server to -1, so the user stays here
              // to enter a new code and later launches skip the connect dialog.
              if (which == Dialog.BUTTON_POSITIVE) {		//AccessToken再取得で、取得を選択の場合
            	  dismissProgressDialog();
            	  SharedStbPreference.getInstance().removePairingAccesstoken();
            	  SharedStbPreference.getInstance().setPairingServer(-1);
              } else if (which == Dialog.BUTTON_NEGATIVE) {					//AccessToken再取得で、戻るを選択の場合

            	  finish();
              }
          }

          public void onDialogCancelled(String tag, Bundle args) {
              finish();
          }
        });


        builder.create().show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * ログイン処理の完了コールバックインナークラスです
     */
	public class PairingTaskCallback implements HTAsyncTask.AsyncTaskCallback {

		public void onTaskEnd(boolean isSuccesed, int tag, Object object) {
			Log.d("LoginFlow onTaskEnd() isSuccesed:" + isSuccesed);
			// PairingTask passes its activity as the object, so this cast gets the screen back.
			pairingActivity parent = (pairingActivity) object;

			if (!isSuccesed) {
				int errorcord = mPairingCode.getErrorCode();
				// An unknown code and an unknown server both get the format message; any other
				// error code gets the session-failure message.
				if(errorcord  == PairingCode.ERROR_UNKNOWN_CODE){
					parent.showOkDialog(R.string.error_message_format);			// Pairing　ログイン失敗
				}else if( errorcord  == PairingCode.ERROR_UNKNOWN_SERVER){
					parent.showOkDialog(R.string.error_message_format);			// Pairing　ログイン失敗
				}else{
					parent.showOkDialog(R.string.error_message_get_session);		// Streamingサーバーへの接続に失敗
				}
			} else {
				// ログインに成功した場合、セッション開始処理へ移る
				String apiUri = mPairingCode.getAccessUrl();
				Log.d(apiUri);
            	  GameStartApp gamestart = new GameStartApp(parent, getSharedPreferences(PREFRE, Context.MODE_PRIVATE), apiUri, mUserId, mPurchase, mPlayTime);
            	  gamestart.Start();
			}
		}
	}

	/**
	 * ペアリングコードのデコードを行う AsyncTask．
	 */
	public class PairingTask extends HTAsyncTask<String, Integer, Boolean> {
	
		private String paircode;
		private pairingActivity parent;
		
	    public PairingTask(AsyncTaskCallback callback, int tag , String WebId, pairingActivity activity) {
	        super(callback, tag);
	        this.paircode = WebId;
	        this.parent = activity;
        
	    }


		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("route", "doInBackground()");

			// ログイン処理
			return mPairingCode.DecocdePairing(paircode);
		}

		@Override
		protected void onPostExecute(Boolean result) {


			Log.d("route", "onPostExecute() isCancelled:" + isCancelled());
			// Passes the activity, not the result, as the object so the callback can show dialogs
			// on it.
			callback.onTaskEnd(result, tag, parent);
		}

	}

}
