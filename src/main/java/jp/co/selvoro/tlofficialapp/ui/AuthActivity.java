/*
 * Restores an unlocked state in one of two ways: sending a typed authentication code to the
 * server, or re-querying the billing service. On creation it requests the billing public key.
 * Every HTTP reply goes to the single `listener` field, which uses `publicKeyFlg` to tell whether
 * a reply carries that key or an expiry-date result. A successful code lookup stores the user id,
 * expiry date and unlock flag in Preferences. The billing path needs the key first, because
 * `setupBilling` does nothing while `publicKey` is null. Each outcome is reported through a
 * numbered managed dialog built in `onCreateDialog`.
 */
package jp.co.selvoro.tlofficialapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.billing.util.IabHelper;
import jp.co.selvoro.tlofficialapp.billing.util.IabResult;
import jp.co.selvoro.tlofficialapp.billing.util.Inventory;
import jp.co.selvoro.tlofficialapp.com.Const;
import jp.co.selvoro.tlofficialapp.com.LogUtil;
import jp.co.selvoro.tlofficialapp.com.Preferences;
import jp.co.selvoro.tlofficialapp.http.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity{
	
	private static final String OVER_EXPIRE_DATE = "Over the Expire Date";
	private static final String NO_ENTRY = "No Entry User";
	private static final String limitover       = "6-5270d88b325b6";
	private static final String limitok       = "7-5270dc30eaa13";
	private EditText editCode;
	private LinearLayout authBtnLayout;
	private LinearLayout authInputLayout;
	private IabHelper mBillingHelper;
	/**
	 * Reloaded from Preferences on every press of the other-receipt button, so it reflects the
	 * latest saved unlock state rather than a value cached at creation.
	 */
	private boolean mIsSubscriber = false;
	/**
	 * While true, the next successful reply reaching `listener` is read as the public-key response
	 * instead of an expiry-date response; the listener clears it as soon as it consumes that
	 * reply.
	 */
	private boolean publicKeyFlg = false;
	/**
	 * Stays null until the key reply is parsed; until then the billing restore path is a no-op.
	 */
	private String publicKey = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		 setContentView(R.layout.auth);
		 
		 Button oterRestoreBtn = (Button)findViewById(R.id.other_restore_btn);
		 Button authRestoreBtn = (Button)findViewById(R.id.auth_restore_btn);
		 Button restoreBtn = (Button)findViewById(R.id.restore_btn);
		 editCode = (EditText)findViewById(R.id.edit_code);
		 ImageView topBtn = (ImageView)findViewById(R.id.top_btn);
		 ImageView backBtn = (ImageView)findViewById(R.id.back_btn);
		 authBtnLayout = (LinearLayout)findViewById(R.id.auth_btn_layout);
		 authInputLayout = (LinearLayout)findViewById(R.id.auth_input_layout);
		 
		 //タイトル
		 TextView title = (TextView)findViewById(R.id.title);
		 title.setText(Const.TITLE[10]);
		 
		 // The flag is raised after the request is issued so the shared listener routes this reply
		 // to the public-key branch.
		 HttpConnection.requestGetBillingPublicKey(listener,getApplicationContext());
		 publicKeyFlg = true;
		 
		 //他領収証で復元ボタン
		 oterRestoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mIsSubscriber = Preferences.loadUnLockFlag(getApplicationContext());
				
				// An already unlocked user gets dialog 4 instead of a new billing setup.
				if(!mIsSubscriber){
					setupBilling();
				}else{
					showDialog(4);
				}
			}
		});
		 
		 //認証コードによる復元ボタン
		 authRestoreBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the button panel for the code-entry panel; dialogs 3 and 4 swap them back.
				authBtnLayout.setVisibility(View.GONE);
				authInputLayout.setVisibility(View.VISIBLE);
			}
		});
		 
		 restoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String authCode = editCode.getText().toString();
				
				// Only an exactly empty field is rejected here; a code of spaces is still sent to
				// the server.
				if(authCode.equals("")){
					showDialog(2);
				}else{
					// The reply reaches `listener` with `publicKeyFlg` false, so it is handled by
					// the status branch.
					HttpConnection.requestGetExpiresDate(authCode,listener,getApplicationContext());
				}
			}
		});
		 
		 topBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthActivity.this, TopMenuActivity.class);
				// `FLAG_ACTIVITY_CLEAR_TOP` removes the activities above an existing top menu in
				// the task instead of stacking a new one on this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		 
		 backBtn.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	
	@Override
	public Dialog onCreateDialog(int id) {
		// Ids 0 to 6 map to fixed messages; the activity calls this once per id and reuses the
		// built dialog afterwards; any other id yields null.
		AlertDialog dialog = null;
		switch(id){
		case 0:
			dialog = new AlertDialog.Builder(this)
			.setMessage("無効な認証コードです")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Dialog 0, shown for an expired code, also clears the saved unlock flag,
					// while dialog 1 shows the same text but leaves the flag untouched.
					Preferences.saveUnLockFlag(getApplicationContext(), false);
				}
			}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setMessage("無効な認証コードです")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
			.setTitle("入力エラー")
			.setMessage("認証コードが空白です。")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
			.setMessage("リストアを完了しました")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					authBtnLayout.setVisibility(View.VISIBLE);
					authInputLayout.setVisibility(View.GONE);
				}
			}).create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
			.setTitle("課金状態")
			.setMessage("再取得の必要はありません")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					authBtnLayout.setVisibility(View.VISIBLE);
					authInputLayout.setVisibility(View.GONE);
				}
			}).create();
			break;
		case 5:
			dialog = new AlertDialog.Builder(this)
			.setMessage("課金状態の再取得を完了しました")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			}).create();
			break;
		case 6:
			dialog = new AlertDialog.Builder(this)
			.setMessage("通信処理に失敗しました。通信環境の良いところで再度お試しください。")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// After any communication failure, pressing OK re-requests the public key,
					// whichever request failed, and re-arms the flag for that reply.
					HttpConnection.requestGetBillingPublicKey(listener,getApplicationContext());
					publicKeyFlg = true;
				}
			}).create();
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Shared by the public-key and expiry-date requests; `publicKeyFlg` alone decides which kind
	 * of reply is being handled.
	 */
	HttpConnection.ResultListener listener = new HttpConnection.ResultListener() {
		
		@Override
		public void onResult(
				UUID connID,
				HttpConnection.ExecuteResult ret,
				ByteArrayOutputStream result) {
			
			JSONObject jsonDir;
			
			if(ret == HttpConnection.ExecuteResult.OK){
				// A successful call with a null or empty body is ignored and shows no dialog.
				if (result != null && result.size() != 0) {
					
					try {
						jsonDir = new JSONObject(result.toString());
						
						if(publicKeyFlg){
							
							publicKeyFlg = false;
							
							//公開鍵の取得
							publicKey = jsonDir.getString("public_key");

							
							
						}else if (jsonDir.getString("status").equals("0")) {
							String authCode = jsonDir.getString("userId");
							Preferences.saveAuthCode(getApplicationContext(), authCode);
							String expiresDate = jsonDir.getString("expiresDate");
							Preferences.saveExpiresDate(getApplicationContext(), expiresDate);
							Preferences.saveUnLockFlag(getApplicationContext(), true);
							showDialog(3);
						}else{
							
							String error = jsonDir.getString("ERROR");
							// Any ERROR value other than these two shows nothing.
							if(error.equals(OVER_EXPIRE_DATE)){
								showDialog(0);
							}else if(error.equals(NO_ENTRY)){
								showDialog(1);
							}
						}
					} catch (JSONException e) {
						// A missing key makes `getString` throw, so a reply without "status",
						// "ERROR" or "public_key" ends here with no dialog.
						e.printStackTrace();
					}
				}
			}else{
				// Covers every non-OK result, including a failed key request.
				showDialog(6);
			}
		}
	};
	
	
	/*
	 * 課金
	 */
	
	/**
	 * 購入確認.
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtil.d("authbilling", "Query inventory finished.");

			if (!result.isFailure()) {
				LogUtil.d("authbilling", "Query inventory was successful.");

				// Any successful query shows the completion dialog; the returned inventory is not
				// examined here.
				showDialog(5);
			}
		}
	};
	
	/**
	 * Creates the billing helper with the fetched key and, once setup succeeds, queries the
	 * inventory asynchronously; a setup failure ends silently after logging.
	 */
	private void setupBilling(){
		
		if(publicKey != null){
			mBillingHelper = new IabHelper(this, publicKey);
			mBillingHelper.enableDebugLogging(true);
			mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					LogUtil.d("billing", "Setup finished.");
					
					if (!result.isFailure()) {
						LogUtil.d("billing", "Setup successful. Querying inventory.");
						mBillingHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	

}
