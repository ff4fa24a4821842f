/*
 * Builds the app's top menu screen. It picks a layout by the smartpass flag, decides whether the
 * user may open the paid sections, and wires each menu button to its screen. Subscription state
 * comes from one of three sources: the smartpass flag, a stored auth code with its expiry, or the
 * Google Play inventory queried through IabHelper once jsonListener has stored a public key from
 * the server. The state lives in mIsSubscriber and in the stored unlock flag. onResume reads that
 * flag back to refresh the player, data and movie icons. On the first launch of a day an info page
 * is shown before the menu, and the ticker is fetched only once the menu is visible.
 */
package jp.co.selvoro.tlofficialapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import jp.co.selvoro.tlofficialapp.R;
import jp.co.selvoro.tlofficialapp.billing.util.IabHelper;
import jp.co.selvoro.tlofficialapp.billing.util.IabResult;
import jp.co.selvoro.tlofficialapp.billing.util.Inventory;
import jp.co.selvoro.tlofficialapp.billing.util.Purchase;
import jp.co.selvoro.tlofficialapp.com.Const;
import jp.co.selvoro.tlofficialapp.com.LogUtil;
import jp.co.selvoro.tlofficialapp.com.Preferences;
import jp.co.selvoro.tlofficialapp.com.Util;
import jp.co.selvoro.tlofficialapp.http.HttpConnection;
import jp.co.selvoro.tlofficialapp.http.HttpResponseAppInfo;
import jp.co.selvoro.tlofficialapp.http.HttpResponseParser;
import jp.co.selvoro.tlofficialapp.http.HttpResponseTickerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TopMenuActivity extends Activity {

	/**
	 * True when the data and movie sections open and the unlocked icons are shown. Set from the
	 * smartpass flag, the stored expiry, the inventory query, a finished purchase or the stored
	 * flag.
	 */
	private boolean mIsSubscriber = false;
	/**
	 * Only the last entry is used, as the SKU both queried and bought. With one entry that is
	 * index 0.
	 */
	private String[] mInAppSkus = new String[] {"topleague.1month.renew"};
	private ImageView schedule_btn, player_btn,rank_btn, data_btn, news_btn, team_btn, other_btn, notice_btn, ticket_btn, movie_btn;
	/**
	 * Read in onCreate only when the smartpass flag is off, and onResume reads it only under that
	 * same condition.
	 */
	private String authCode = null;
	private TextView tickerView = null;
	/**
	 * Link from the last ticker response. The ticker tap opens it only when it is non-null and
	 * non-empty.
	 */
	private String tickerLink = null;
	/**
	 * Set once the menu page rather than the info page is showing. onResume fetches the ticker
	 * only then, so a day's first launch waits for the info button.
	 */
	private boolean isTopMenuDisplay = false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// auスマートパスのフラグによってviewを描画
		if(Util.getAuSmartpassFlag(getApplicationContext())) {

			// The layout must be set before any findViewById below. ticket_btn is looked up and
			// wired only when this flag is off.
			setContentView(R.layout.top_menu_au);

		} else {

			setContentView(R.layout.top_menu);

		}

		// Locale date format without a time part, so nowDate changes once per day and is compared
		// as text against the saved day.
		DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());

		// 本日のフラグ日付を取得
		String nowDate = df.format(new Date());

		// 保存した最後にアクセスした日付を取得
		String lastDate = Preferences.loadDayFirstFlg(getApplicationContext());


		// auスマートパスのフラグによって判定処理分岐
		if(Util.getAuSmartpassFlag(getApplicationContext())) {
			// 購入権限あり
			mIsSubscriber = true;
			// Smartpass users are unlocked outright. No server or billing call is made on this
			// path.
			Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);
		}else {
			// 認証コード取得
			authCode = Preferences.loadAuthCode(getApplicationContext());

			// 認証コードが保存されている場合
			if (!authCode.equals("")) {
				// Formats now in the same slashed layout as the stored expiry, so the two strings
				// can be compared character by character. This orders correctly only because every
				// field is fixed-width and zero-padded.
				SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("yyyy'/'MM'/'dd kk':'mm':'ss");
				String nowTime = simpleDateFormatTo.format(new Date());
				String expiresDate = Preferences.loadExpiresDate(getApplicationContext());

				expiresDate = expiresDate.replaceAll("-", "/");

				// The stored expiry has '-' turned into '/'. compareTo is negative when now sorts
				// first and zero when they match, so check < 1 means the subscription still holds.
				int check = nowTime.compareTo(expiresDate);

				// 購読済みの場合
				if (check < 1) {
					// 購入権限あり
					mIsSubscriber = true;
					Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);
				} else {
					// サーバーから公開鍵取得
					HttpConnection.requestGetBillingPublicKey(jsonListener, getApplicationContext());
					// 購入権限無
					mIsSubscriber = false;
					// Expired: the unlock is dropped and the expiry and auth code are cleared, so
					// the next launch takes the no-auth-code branch below.
					Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);
					// 有効期限と認証コードをクリア
					Preferences.saveExpiresDate(getApplicationContext(), "");
					Preferences.saveAuthCode(getApplicationContext(), "");
					// Unless the key has already arrived, setupBilling returns without work.
					// jsonListener calls it again once the key is stored.
					setupBilling();			//BILLING関連の初期設定とMVPの状態取得
				}
			} else {
				// No auth code: the previously stored unlock flag is used until the inventory
				// query replaces it.
				HttpConnection.requestGetBillingPublicKey(jsonListener, getApplicationContext());
				// 権限情報をPreferenceから読み出し
				mIsSubscriber = Preferences.loadUnLockFlag(getApplicationContext());
				setupBilling();			//BILLING関連の初期設定とMVPの状態取得
			}
		}

		// 日付が変わっている場合にInfoページを最初に表示。
		if (!nowDate.equals(lastDate)) {

			// 本日の日付を保存
			lastDate = nowDate;
			// Saving the day here means the info page appears only on the first onCreate of each
			// day.
			Preferences.saveDayFirstFlg(getApplicationContext(), lastDate);

			ViewFlipper viewFlipper = (ViewFlipper)findViewById(R.id.top_menu_vf);
			// showNext moves the flipper from the menu to the info page. The info button flips
			// back, marks the menu as shown and fetches the ticker at that point.
			viewFlipper.showNext();
			TextView infoBtn = (TextView)findViewById(R.id.info_btn);
			infoBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ViewFlipper viewFlipper = (ViewFlipper)findViewById(R.id.top_menu_vf);
					viewFlipper.showPrevious();
					isTopMenuDisplay = true;
					HttpConnection.requestGetTickerInfo(tickerXmlListener, getApplicationContext());

				}
			});
			// Fills the info page title and body through xmlListener.
			HttpConnection.requestGetAppInfo(xmlListener, getApplicationContext());
		} else {
			// Same day: the menu shows directly, so onResume will fetch the ticker.
			isTopMenuDisplay = true;
		}
		schedule_btn = (ImageView)this.findViewById(R.id.schedule_btn);
		player_btn = (ImageView)this.findViewById(R.id.player_btn);
		rank_btn = (ImageView)this.findViewById(R.id.rank_btn);
		team_btn = (ImageView)this.findViewById(R.id.team_btn);
		notice_btn = (ImageView)this.findViewById(R.id.notice_btn);
		data_btn = (ImageView)this.findViewById(R.id.data_btn);
		other_btn = (ImageView)this.findViewById(R.id.other_btn);
		news_btn = (ImageView)this.findViewById(R.id.news_btn);
		movie_btn = (ImageView)this.findViewById(R.id.movie_btn);

		// ticket_btn stays null when the smartpass flag is on, so it is wired only under the same
		// condition below.
		if (!Util.getAuSmartpassFlag(getApplicationContext())) {
			ticket_btn = (ImageView)this.findViewById(R.id.ticket_btn);
		}

		tickerView = (TextView)this.findViewById(R.id.ticker_view);


		// ボタン画像のセット。選手画像、スポーツデータ、ムービーはMVPの有無によって
		// 使用するアイコンを変更。
		if (!mIsSubscriber) {
			// Locked icons for the paid sections. The same choice is repeated in the inventory,
			// purchase and onResume handlers.
			player_btn.setImageResource(R.drawable.billing_player_selector);
			data_btn.setImageResource(R.drawable.billing_data_selector);
			movie_btn.setImageResource(R.drawable.billing_movie_selector);
		} else {
			player_btn.setImageResource(R.drawable.player_selector);
			data_btn.setImageResource(R.drawable.data_selector);
			movie_btn.setImageResource(R.drawable.movie_selector);
		}

		schedule_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "schedule");
				startActivity(intent);
			}
		});


		// Player opens without a subscription check; only its icon depends on the subscription.
		player_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "player");
				startActivity(intent);
			}
		});

		rank_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "rank");
				startActivity(intent);
			}
		});

		news_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "news");
				startActivity(intent);
			}
		});

		team_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "team");
				startActivity(intent);
			}
		});

		notice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,CommonActivity.class);
				intent.putExtra("select", "notice");
				startActivity(intent);
			}
		});

		data_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a subscription the tap shows dialog 1, whose purchase button starts the
				// billing flow.
				if (mIsSubscriber) {
					Intent intent = new Intent(TopMenuActivity.this, CommonActivity.class);
					intent.putExtra("select", "data");
					startActivity(intent);
				} else {
					showDialog(1);
				}

			}
		});

		other_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopMenuActivity.this,OtherActivity.class);
				startActivity(intent);
			}
		});

		// auスマートパスでない場合、チケットボタンを設定
		if(!Util.getAuSmartpassFlag(getApplicationContext())) {
			ticket_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the ticket page in whatever app handles the URL.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.TICKET_URL));
					startActivity(intent);
				}
			});
		}

		movie_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gated the same way as the data button.
				if (mIsSubscriber) {
					Intent intent = new Intent(TopMenuActivity.this, CommonActivity.class);
					intent.putExtra("select", "movie");
					startActivity(intent);
				} else {
					showDialog(1);
				}
			}
		});

		tickerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty link makes the ticker tap do nothing.
				if (tickerLink != null && !tickerLink.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tickerLink));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// バックボタンが押されたときの処理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// アプリの終了確認ダイアログ表示
			showDialog(0);
			// Returning true marks the back key as handled, so it does not close the activity.
			// finish() runs only from dialog 0's confirm button.
			flag = true;
		}
		return flag;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		//BILLINGサービス解除
		tearDownBilling();
	}


	// サービス解除
	private void tearDownBilling() {
		if (mBillingHelper != null)
			mBillingHelper.dispose();
		// Nulling the field makes a later call a no-op.
		mBillingHelper = null;
	}

	// MVP(BILLING)を行うために必要な最初の設定
	private String publicKey;
	/**
	 * Created by setupBilling only once publicKey is set.
	 */
	private IabHelper mBillingHelper;

	// BILLING関連の初期設定とMVPの状態取得
	private void setupBilling() {

		// Does nothing until jsonListener has stored the public key.
		if (publicKey != null) {
			mBillingHelper = new IabHelper(this, publicKey);
			mBillingHelper.enableDebugLogging(true);

			// Google Playサービスへの接続
			mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					LogUtil.d("billing", "Setup finished.");

					// On failure the stored unlock flag stays as it was. On success the inventory
					// answer replaces it.
					if (!result.isFailure())
					{
						// MVPの状態を取得
						LogUtil.d("billing", "Setup successful. Querying inventory.");
						mBillingHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}
	}

	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			LogUtil.d("billing", "Query inventory finished.");

			if (result.isFailure())
			{
				return;
			}

			LogUtil.d("billing", "Query inventory was successful.");

			// A purchase record for the subscription SKU means subscribed and none means locked.
			// This overwrites whatever the auth code or stored flag said.
			Purchase subscribePurchase = inventory.getPurchase(mInAppSkus[mInAppSkus.length - 1]);
			mIsSubscriber = (subscribePurchase != null);
			Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);

			// ボタン画像のセット。選手画像、スポーツデータ、ムービーはMVPの有無によって
			// 使用するアイコンを変更。
			if (!mIsSubscriber) {
				player_btn.setImageResource(R.drawable.billing_player_selector);
				data_btn.setImageResource(R.drawable.billing_data_selector);
				movie_btn.setImageResource(R.drawable.billing_movie_selector);
			} else {
				player_btn.setImageResource(R.drawable.player_selector);
				data_btn.setImageResource(R.drawable.data_selector);
				movie_btn.setImageResource(R.drawable.movie_selector);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelper consumes the results it recognizes from the purchase flow; other results go to
		// the default handler.
		if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// Google Play関係無いため呼び出し元へ返す。
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected boolean isSubscriber()
	{
		return mIsSubscriber;
	}

	protected void requestSubscriptionBilling() {
		// Without a public key there is no helper, so dialog 2 offers a retry of the key download.
		// If subscriptions are unsupported, nothing happens.
		if (publicKey != null) {
			if (mBillingHelper.subscriptionsSupported()) {
				// 10001 is the request code under which this purchase flow's result comes back to
				// onActivityResult.
				mBillingHelper.launchSubscriptionPurchaseFlow(this, mInAppSkus[mInAppSkus.length - 1], 10001, mPurchaseFinishedListener);
			}
		} else {
			showDialog(2);
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Callback for when a purchase is finished
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			LogUtil.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure())
			{
				return;
			}

			LogUtil.d("billing", "Purchase successful.");
			// Only the subscription SKU unlocks the paid sections. The flag is saved so onResume
			// keeps it.
			if (purchase.getSku().equals(mInAppSkus[mInAppSkus.length - 1]))
			{
				LogUtil.d("billing", "Purchase is new subscribing. Congratulating.");

				mIsSubscriber = true;
				Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);

				// ボタン画像のセット。選手画像、スポーツデータ、ムービーの画像の変更
				if (!mIsSubscriber) {
					player_btn.setImageResource(R.drawable.billing_player_selector);
					data_btn.setImageResource(R.drawable.billing_data_selector);
					movie_btn.setImageResource(R.drawable.billing_movie_selector);
				}else{
					player_btn.setImageResource(R.drawable.player_selector);
					data_btn.setImageResource(R.drawable.data_selector);
					movie_btn.setImageResource(R.drawable.movie_selector);
				}
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();

		// auスマートパスのフラグによって権限判定
		if(!Util.getAuSmartpassFlag(getApplicationContext())){

			DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());

			// 本日のフラグ日付を取得
			String nowDate = df.format(new Date());

			// 保存した最後にアクセスした日付を取得
			String lastDate = Preferences.loadDayFirstFlg(getApplicationContext());

			// onCreate saves today's date first, so this holds only when the activity is resumed
			// after the day changed while it stayed alive, and only when no auth code was stored.
			if (!nowDate.equals(lastDate) && authCode.equals("")) {
				setupBilling();
			}

			// 権限情報をPreferenceから読み出し
			mIsSubscriber = Preferences.loadUnLockFlag(getApplicationContext());

			// ボタン画像のセット。選手画像、スポーツデータ、ムービーの画像の変更
			if (!mIsSubscriber) {
				player_btn.setImageResource(R.drawable.billing_player_selector);
				data_btn.setImageResource(R.drawable.billing_data_selector);
				movie_btn.setImageResource(R.drawable.billing_movie_selector);
			} else {
				player_btn.setImageResource(R.drawable.player_selector);
				data_btn.setImageResource(R.drawable.data_selector);
				movie_btn.setImageResource(R.drawable.movie_selector);
			}
			}

		// The ticker is refreshed on every resume once the menu page is visible.
		if(isTopMenuDisplay){
			HttpConnection.requestGetTickerInfo(tickerXmlListener, getApplicationContext());
		}
	}

	// サーバーから公開鍵を受けとるリスナ
	HttpConnection.ResultListener jsonListener = new HttpConnection.ResultListener() {
		@Override
		public void onResult(UUID connID, HttpConnection.ExecuteResult ret, ByteArrayOutputStream result)
		{
			// An empty or failed response leaves publicKey null, so billing stays off until dialog
			// 2's retry succeeds.
			if (ret == HttpConnection.ExecuteResult.OK
					&& result != null
					&& result.size() != 0)
			{
				try {
					JSONObject jsonDir = new JSONObject(result.toString());

					// 公開鍵を変数に保持
					publicKey = jsonDir.getString("public_key");
					// Starts billing setup now that the key exists. A JSON error leaves the key
					// unset.
					setupBilling();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// GooglePlayのアプリ詳細画面を開き、MVPの解除はユーザに任せる
	protected void cancelSubscription() {
		// Built from the package name, so it opens the store page of this app.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	@Override
	public Dialog onCreateDialog(int id){
		// showDialog builds each id here. An id without a case returns null.
		AlertDialog dialog = null;

		switch(id){

			// 0: exit confirmation from the back key. Confirming finishes the activity.
			case 0:
				dialog = new AlertDialog.Builder(this)

						.setTitle("アプリを終了します")
						.setMessage("当アプリを終了しますが、よろしいでしょうか？")
						.setCancelable(false)
						.setPositiveButton("終了する", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int id){
								finish();
							}
						})
						// キャンセルボタンの処理
						.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// ダイアログを閉じる
							}
						})
						.create();
				break;

			// 1: subscription offer shown by the data and movie buttons.
			case 1:
				dialog = new AlertDialog.Builder(this)
						// ダイアログの設定
						.setTitle("Googleウォレット決済")
						.setMessage("情報料は月額300円(税込)となります。「購入する」ボタンからお進みください。")
						.setCancelable(false)

						// OKボタンの処理
						.setPositiveButton("購入する",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								requestSubscriptionBilling();
							}
						})
						// キャンセルボタンの処理
						.setNegativeButton("キャンセル",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// ダイアログを閉じる
							}
						})
						.create();
				break;

			// 2: shown when the public key is missing. OK requests it again, and jsonListener then
			// runs setupBilling.
			case 2:
				dialog = new AlertDialog.Builder(this)
						.setMessage("通信処理に失敗しました。通信環境の良いところで再度お試しください。")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int id){
								// 公開鍵の取得をリトライ
								HttpConnection.requestGetBillingPublicKey(jsonListener, getApplicationContext());
							}
						})
						.create();
				break;

		}

		return dialog;
	}

	// Infoページに表示するタイトルと本文を取得するリスナ
	HttpConnection.ResultListener xmlListener = new HttpConnection.ResultListener() {
		@Override
		public void onResult(UUID connID, HttpConnection.ExecuteResult ret,
							 ByteArrayOutputStream result) {
			if(ret == HttpConnection.ExecuteResult.OK){
				if(result != null && result.size() != 0){
					// XMLの解析を行う。
					HttpResponseAppInfo response = HttpResponseParser.parseAppInfo(result.toString());
					String title = response.getTitle();
					if(title != null){
						TextView infoTitle = (TextView)findViewById(R.id.info_title);
						if(infoTitle != null) {
							infoTitle.setText(title);
						}
					}
					if(response.getDescriptionList() != null && !response.getDescriptionList().isEmpty()){
						// Each description line gets a trailing newline. The views are
						// null-checked, so a layout without them is skipped.
						StringBuffer tmpItem = new StringBuffer();
						for(String tmp : response.getDescriptionList()){
							tmpItem.append(tmp).append("\n");
						}
						TextView infoItem = (TextView)findViewById(R.id.info_item);
						if(infoItem != null) {
							infoItem.setText(tmpItem.toString());
						}
					}
				}
			}
		}
	};

	// トップページのティッカーデータ取得リスナ
	HttpConnection.ResultListener tickerXmlListener = new HttpConnection.ResultListener() {
		@Override
		public void onResult(UUID connID, HttpConnection.ExecuteResult ret,
							 ByteArrayOutputStream result) {
			if (ret == HttpConnection.ExecuteResult.OK) {
				if (result != null && result.size() != 0) {
					// XMLパース処理
					HttpResponseTickerInfo response = HttpResponseParser.parseTickerInfo(result.toString(), getApplicationContext());

					// 表示領域の取得
					LinearLayout tickerLayout = (LinearLayout) findViewById(R.id.ticker_Layout);
					// Clears the old text first, so a response without ticker text leaves nothing
					// shown.
					tickerView.setText("");

					// データが存在しない場合、表示を隠す
					if(response.getTicker() != null) {
						tickerView.setText(response.getTicker());
						tickerLayout.setVisibility(View.VISIBLE);
					}else{
						tickerLayout.setVisibility(View.INVISIBLE);
					}

					// ティッカーリンクのセット
					tickerLink = response.getLink();

					// A link alone keeps the bar visible even when the ticker text is null, so a
					// layout hidden by the branch above is shown again.
					if (tickerLink != null) {
						tickerLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

}
