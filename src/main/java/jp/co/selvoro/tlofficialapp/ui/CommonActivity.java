/*
 * Shows one section of a web site in a WebView, chosen by the "select" extra, and keeps the header
 * title and search button in step with each page as it starts loading. Player detail pages and
 * data pages open only when mIsSubscriber is true; otherwise loading stops and a purchase dialog
 * appears. Unless Util.getAuSmartpassFlag is set, an empty stored auth code starts a public key
 * request whose listener fills publicKey and calls setupBilling, which creates the IabHelper that
 * requestSubscriptionBilling and onActivityResult later use. A successful purchase saves the
 * unlock flag, which onCreate and onResume read back. The back button and the back key share one
 * history-walking rule, and the search button stacks another instance of this screen whose
 * RESULT_FINISH closes its parent too.
 */
package jp.co.selvoro.tlofficialapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公式アプリ共通の表示画面Activity
 */
public class CommonActivity extends Activity {

    /**
     * Request code for the nested search instance; onActivityResult matches it to decide whether
     * to close this instance as well.
     */
    private static final int REQUEST_PLAYER_SEARCH = 1; // 選手リスト検索からの遷移
    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), set by the top
     * button so that a parent instance waiting in onActivityResult also finishes.
     */
    private static final int RESULT_FINISH = -100; // TOPへ戻る

    /**
     * Shared by onCreate, onProgressChanged, onPageFinished and onPageStarted; null means no
     * dialog is open, and each dismissal resets it to null so the next page start builds a fresh
     * one.
     */
    private ProgressDialog waitDialog = null;

    private TextView title;
    private WebView webView;
    private ImageView searchBtn;
    /**
     * Set by onReceivedError and consumed, then reset, in onPageFinished, which is where the error
     * view is actually shown.
     */
    private boolean isPageError = false;
    private FrameLayout errPage;
    /**
     * Keeps the error view up through one error-free onPageFinished that follows an error;
     * onPageStarted clears it, so a genuinely new load hides the view again.
     */
    private boolean mIgonoreFlg = false; // エラー表示後のページ読み込み完了でエラー画面を閉じないためのフラグ

    /**
     * Read by titleSet to gate player detail and data pages; reloaded from preferences in onCreate
     * and onResume and set by the purchase listener.
     */
    private boolean mIsSubscriber = false; // 課金済みか（auスマパスユーザも対象とする）
    private IabHelper mBillingHelper;
    /**
     * Null until the key listener parses a response; setupBilling, requestSubscriptionBilling and
     * onActivityResult all branch on whether it is set.
     */
    private String publicKey; // 課金用の公開鍵
    /**
     * Filled in onCreate only on the branch where the smartpass flag is off, which is the same
     * branch onResume reads it on.
     */
    private String authCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_top);

        webView = (WebView) findViewById(R.id.icon_list);
        // Clearing cache and history here, together with LOAD_NO_CACHE below, makes every page
        // come from the server rather than from stored copies.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true); // Webキット内のJavaScriptを有効化
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes the inner interface to page JavaScript under its simple class name, so pages
        // call requestMovieStart through that global object.
        webView.addJavascriptInterface(new JavaScriptInterface(), JavaScriptInterface.class.getSimpleName());

        // Shows a spinner for the first load; the same setup is repeated in onPageStarted for
        // later navigations.
        if (waitDialog == null && !isFinishing()) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setMessage("Now Loading");
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Swallows only the release of the search key while loading; every other key
                    // returns false and keeps its default handling.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH && KeyEvent.ACTION_UP == event.getAction()) {
                        return true;
                    }

                    return false;
                }
            });
            waitDialog.show();
        }


        errPage = (FrameLayout) findViewById(R.id.err_page);

        title = (TextView) findViewById(R.id.title);
        searchBtn = (ImageView) findViewById(R.id.search_btn);

        Intent it = getIntent();
        // Each value below maps to one start URL and title; a value that matches no branch loads
        // no page and only hides the search button.
        final String select = it.getStringExtra("select");

        ImageView topBtn = (ImageView) findViewById(R.id.top_btn);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);

        // 検索ボタン
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a new instance of this same screen on the search page for a result; the
                // saved search flag makes titleSet keep the search button hidden on player details
                // reached from search results.
                Intent intent = new Intent(CommonActivity.this, CommonActivity.class);
                intent.putExtra("select", "player_search");
                startActivityForResult(intent, REQUEST_PLAYER_SEARCH);
                Preferences.saveSearchFlg(getApplicationContext(), true);
            }
        });

        // auスマパスユーザは、課金処理をスキップする。
        if (Util.getAuSmartpassFlag(getApplicationContext())) {
            // Users with the smartpass flag count as subscribers, so no key request or billing
            // setup happens for them.
            mIsSubscriber = true;
        } else {
            // 認証コードを読み込む
            authCode = Preferences.loadAuthCode(getApplicationContext());
            // An empty auth code means billing is needed, so the public key is requested with the
            // shared listener.
            if (authCode.equals("")) {
                // 課金用の公開鍵を取得する
                HttpConnection.requestGetBillingPublicKey(listener, getApplicationContext());
                // In a new instance publicKey is still null unless the listener has already run,
                // so this call creates nothing until the listener's onResult calls setupBilling
                // again.
                setupBilling();
            }

            // 課金済み情報を読み込んでおく
            mIsSubscriber = Preferences.loadUnLockFlag(getApplicationContext());
        }

        // 選手リスト
        if (select.equals("player")) {
            // Only the player list start page shows the search button; titles come from fixed
            // indexes into Const.TITLE.
            title.setText(Const.TITLE[1]);

            webView.loadUrl("http://www.app.example/players/teamList_2/");
            //検索ボタン出しておく
            searchBtn.setVisibility(View.VISIBLE);
        } else {
            // Every other start page hides the search button.
            searchBtn.setVisibility(View.GONE);

            // スケジュール
            if (select.equals("schedule")) {
                title.setText(Const.TITLE[0]);
                webView.loadUrl("http://www.app.example/schedules/scheduleList/");
                // 選手リスト＞検索
            } else if (select.equals("player_search")) {
                title.setText(Const.TITLE[1]);
                webView.loadUrl("http://www.app.example/players/search_2/");
                // ランキング
            } else if (select.equals("rank")) {
                title.setText(Const.TITLE[2]);
                webView.loadUrl("http://www.app.example/rankings_2/");
                // チーム
            } else if (select.equals("team")) {
                title.setText(Const.TITLE[3]);
                webView.loadUrl("http://www.app.example/teams/teamList_2/");
                // お知らせ
            } else if (select.equals("notice")) {
                title.setText(Const.TITLE[5]);
                webView.loadUrl("http://www.app.example/notices/");
                // データ
            } else if (select.equals("data")) {
                title.setText(Const.TITLE[4]);
                webView.loadUrl("http://www.app.example/datas/top/");
                // 利用規約
            } else if (select.equals("terms")) {
                title.setText(Const.TITLE[7]);
                // Terms, privacy, system and tokutei pages each pick the users_au path when the
                // smartpass flag is set and the users path otherwise.
                if (Util.getAuSmartpassFlag(getApplicationContext())) {
                    webView.loadUrl("http://www.app.example/users_au/kiyaku/");
                } else {
                    webView.loadUrl("http://www.app.example/users/kiyaku/");
                }
             // プライバシーポリシー
            } else if (select.equals("privacy")) {
                title.setText(Const.TITLE[8]);
                if (Util.getAuSmartpassFlag(getApplicationContext())) {
                    webView.loadUrl("http://www.app.example/users_au/privacy/");
                } else {
                    webView.loadUrl("http://www.app.example/users/privacy/");
                }
             // 動作環境
            } else if (select.equals("system")) {
                title.setText(Const.TITLE[9]);
                if (Util.getAuSmartpassFlag(getApplicationContext())) {
                    webView.loadUrl("http://www.app.example/users_au/dousa/");
                } else {
                    webView.loadUrl("http://www.app.example/users/dousa/");
                }
             // 特商法に基づく表示
            } else if (select.equals("tokutei")) {
                title.setText(Const.TITLE[12]);
                if (Util.getAuSmartpassFlag(getApplicationContext())) {
                    webView.loadUrl("http://www.app.example/users_au/tokutei/");
                } else {
                    webView.loadUrl("http://www.app.example/users/tokutei/");
                }
             // 試合速報
            } else if (select.equals("news")) {
                title.setText(Const.TITLE[11]);
                webView.loadUrl("http://www.app.example/lives/reportList/");
             // 動画ライブラリ
            } else if (select.equals("movie")) {
                title.setText(Const.TITLE[14]);
                webView.loadUrl("http://www.app.example/movies/movieList/");
            }
        }

        // Progress updates arrive before onPageFinished, so the spinner can close early.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (waitDialog != null) {
                    waitDialog.setProgress(newProgress);
                    // Once progress exceeds 80 (for example 81) the spinner closes and the field
                    // is nulled, so onPageFinished finds nothing to dismiss.
                    if (newProgress > 80) {
                        // The isFinishing check avoids dismissing a dialog whose window is being
                        // torn down with the activity.
                        if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
                            waitDialog.dismiss();
                        }
                        waitDialog = null;
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the error view is shown when onPageFinished runs.
                isPageError = true;
            }

            public void onReceivedHttpAuthRequest(WebView webView, final HttpAuthHandler handler, String host, String realm) {
                // Answers every HTTP authentication challenge, for any host and realm, with the
                // fixed user and password strings.
                handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
                    waitDialog.dismiss();
                }
                waitDialog = null;

                // Trace: a load fails, onPageFinished shows errPage and sets the ignore flag; a
                // further finish without a new start keeps errPage visible and clears the flag;
                // the next start clears it too, so that load's finish hides errPage.
                if (isPageError) {
                    isPageError = false;

                    errPage.setVisibility(View.VISIBLE);
                    mIgonoreFlg = true;

                } else {
                    // エラーのときはVisibilityを変更しない
                    if (!mIgonoreFlg) {
                        errPage.setVisibility(View.GONE);
                    }

                    mIgonoreFlg = false;
                }


                // Logged at error level only so the URL is easy to spot in the log.
                LogUtil.e("onPageFinish", url);
            }

            @Override
            public void onPageStarted(WebView view,
                                      String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // A new navigation must not inherit the ignore state left by an earlier error.
                mIgonoreFlg = false;

                // The earlier spinner was nulled when it closed, so each navigation gets its own.
                if (waitDialog == null && !isFinishing()) {
                    waitDialog = new ProgressDialog(view.getContext());
                    waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    waitDialog.setMessage("Now Loading");
                    waitDialog.setCanceledOnTouchOutside(false);
                    waitDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_SEARCH && KeyEvent.ACTION_UP == event.getAction()) {
                                return true;
                            }

                            return false;
                        }
                    });
                    waitDialog.show();
                }
                // Running titleSet at page start lets gated pages be stopped before they render.
                titleSet(url);
                LogUtil.e("onPageStart", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;

                // 外部のHPにリンクを飛ばす際は標準ブラウザに遷移
                if (-1 == url.indexOf("www.app.example")) {
                    webView.stopLoading();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    //自サイトの場合は、WebViewで表示する
                    ret = super.shouldOverrideUrlLoading(view, url);
                }
                // ret stays false on the external branch; on the own-site branch it is whatever
                // the base WebViewClient returns.
                return ret;
            }
        });

        topBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result reaches a parent instance that started this one for search, making it
                // finish too; CLEAR_TOP then drops every activity above an existing
                // TopMenuActivity in the task.
                setResult(RESULT_FINISH, null);  //TOPへ戻るため
                // 検索フラグ
                Preferences.saveSearchFlg(getApplicationContext(), false);
                Intent intent = new Intent(CommonActivity.this, TopMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //TOPより上に積まれた画面を閉じる
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the back key branch of onKeyDown.
                if (webView.canGoBack()) {
                    WebBackForwardList history = webView.copyBackForwardList();
                    int histSize = history.getSize();

                    // The multi-step return applies only when the current URL lacks
                    // TITLE_STRING[4], contains one of TITLE_STRING[12], [13] or [14], and the
                    // oldest history entry is one of the five list start pages.
                    if (-1 == webView.getUrl().indexOf(Const.TITLE_STRING[4]) && (-1 != webView.getUrl().indexOf(Const.TITLE_STRING[12]) || -1 != webView.getUrl().indexOf(Const.TITLE_STRING[13]) || -1 != webView.getUrl().indexOf(Const.TITLE_STRING[14]))
                            && ("http://www.app.example/lives/reportList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/schedules/scheduleList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/players/teamList_2/".equals(history.getItemAtIndex(0).getUrl())
                            || "http://www.app.example/movies/movieList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/teams/teamList_2/".equals(history.getItemAtIndex(0).getUrl()))) {
                        // Steps back at most histSize times, rechecking the current URL each pass;
                        // once it contains TITLE_STRING[15] one more step is taken and the loop
                        // ends, and the canGoBack guards stop it at the oldest entry.
                        for (int i = 0; i < histSize; i++) {
                            if (-1 != webView.getUrl().indexOf(Const.TITLE_STRING[15])) { // 詳細からトップに戻る時のみ情報データからのの戻り方と同じ
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                                break;
                            } else {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                            }
                        }
                    } else {
                        // Any other page goes back a single step.
                        webView.goBack();
                    }
                } else {
                    // 検索フラグ
                    Preferences.saveSearchFlg(getApplicationContext(), false);
                    // With no history left, the search flag is cleared before closing so a later
                    // player detail page shows the search button again.
                    finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen, so billing can be set up again
        // and the subscriber flag refreshed.
        super.onResume();

        // auスマパスユーザは、課金処理をスキップする。
        if (Util.getAuSmartpassFlag(getApplicationContext())) {
            // 何もしない
        } else {
            // 当日初回起動だったら、
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
            // Uses the device's locale short date format, so the comparison works per calendar
            // day: it differs on the first resume of a new day or when no date has been stored.
            String nowDate = dateFormat.format(new Date());
            String lastDate = Preferences.loadDayFirstFlg(getApplicationContext());
            if (!nowDate.equals(lastDate)) {
                //認証コードが取れていなかったら、課金処理をセットアップする
                if (authCode.equals("")) {
                    setupBilling();
                }
            }

            // 課金済み情報を読み込み
            mIsSubscriber = Preferences.loadUnLockFlag(getApplicationContext());
        }
    }

    /**
     * タイトルの設定をする<br>
     *
     * @param pageUrl
     */
    public void titleSet(String pageUrl) {
        // 選手リスト関連ページ
        if (-1 != pageUrl.indexOf(Const.TITLE_STRING[1])) {

            // Player detail pages require a subscriber; a non-subscriber's load is stopped and
            // dialog 0 is shown, which the Activity builds once through onCreateDialog and then
            // reuses.
            if (-1 != pageUrl.indexOf("players/playerDetail")) {
                 // 選手詳細は権限のあるユーザのみに開放
                 if (mIsSubscriber) {
                     // 検索結果から詳細に遷移していたら、検索ボタンは消したまま
                     if (Preferences.loadSearchFlg(getApplicationContext())) {
                         // Reached from search results, so the button stays hidden.
                         searchBtn.setVisibility(View.GONE);
                     } else {
                         searchBtn.setVisibility(View.VISIBLE);
                     }
                     title.setText(Const.TITLE[1]);
                 } else {
                     // 未購読のため読み込みを止めて購入ダイアログを表示
                     webView.stopLoading();

                     showDialog(0);
                 }

            }
            // 選手リスト>検索&検索結果
            else if ((-1 != pageUrl.indexOf("http://www.app.example/players/search_2/"))
                    || (-1 != pageUrl.indexOf("http://www.app.example/players/searchResult_2/"))) {
                // Search and search result pages keep the player title but hide the button.
                title.setText(Const.TITLE[1]);
                searchBtn.setVisibility(View.GONE);

            } // 情報データ
            else if ((-1 != pageUrl.indexOf(Const.TITLE_STRING[12]))
                    || (-1 != pageUrl.indexOf(Const.TITLE_STRING[13]))
                    || (-1 != pageUrl.indexOf(Const.TITLE_STRING[14]))) {
                // Pages matching TITLE_STRING[12], [13] or [14] inside the player area get
                // TITLE[13], the same title as outside it.
                searchBtn.setVisibility(View.GONE);
                title.setText(Const.TITLE[13]);
            }
        } else {
            // Outside the player area the search button is always hidden, whatever title follows.
            searchBtn.setVisibility(View.GONE);
            // データ
            if (-1 != pageUrl.indexOf(Const.TITLE_STRING[4])) {
                 // データは権限のあるユーザのみに開放
                 if (mIsSubscriber) {
                     title.setText(Const.TITLE[4]);
                 } else {
                     // 未購読のため読み込みを止めて購入ダイアログを表示
                     webView.stopLoading();

                     showDialog(0);
                 }

            } // 動画ライブラリなど
            else if ((-1 != pageUrl.indexOf(Const.TITLE_STRING[12])) ||
                                        (-1 != pageUrl.indexOf(Const.TITLE_STRING[13])) ||
                                        (-1 != pageUrl.indexOf(Const.TITLE_STRING[14]))) {
                // Checks run in order, so a URL matching several entries takes the title of the
                // first match.
                title.setText(Const.TITLE[13]);
            } // ランキング
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[2])) {
                title.setText(Const.TITLE[2]);
            }// チーム
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[3])) {
                title.setText(Const.TITLE[3]);
            } // 動作端末環境
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[9])) {
                title.setText(Const.TITLE[9]);
            } // 利用規約
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[7])) {
                title.setText(Const.TITLE[7]);
            } // プライバシーポリシー
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[8])) {
                title.setText(Const.TITLE[8]);
            } // スケジュール
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[0])) {
                title.setText(Const.TITLE[0]);
            } // お知らせリスト
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[5])) {
                title.setText(Const.TITLE[5]);
            } // 試合速報
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[10])) {
                // TITLE_STRING[10] maps to TITLE[11], and TITLE_STRING[16] below maps to
                // TITLE[14]; the two tables are not indexed in parallel here.
                title.setText(Const.TITLE[11]);
            } // 動画ライブラリ
            else if (-1 != pageUrl.indexOf(Const.TITLE_STRING[16])) {
                title.setText(Const.TITLE[14]);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the search flag here stops a closed search screen from hiding the button on the
        // next player detail page.
        super.onDestroy();

        // 検索フラグ
        Preferences.saveSearchFlg(getApplicationContext(), false);

        tearDownBilling();
    }


    /**
     * 課金の処理を終了
     */
    private void tearDownBilling() {
        // Nulling after dispose makes repeated calls do nothing.
        if (mBillingHelper != null) mBillingHelper.dispose();
        mBillingHelper = null;
    }

    /**
     * 課金の処理を開始する
     */
    private void setupBilling() {

        // Without a public key nothing is created, which is why onCreate's early call and the
        // listener's later call can both reach here.
        if (publicKey != null) {
            mBillingHelper = new IabHelper(CommonActivity.this, publicKey);
            mBillingHelper.enableDebugLogging(true);
            mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    LogUtil.d("billing", "Setup finished.");

                    // A setup failure ends silently, with no inventory query.
                    if (result.isFailure()) {
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    LogUtil.d("billing", "Setup successful. Querying inventory.");
                    // The inventory listener below only logs, so subscriber state comes from the
                    // saved unlock flag rather than from this query.
                    mBillingHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
    }


    /**
     * 課金情報完了時のイベントリスナ
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()  {
        // Neither branch changes mIsSubscriber or any saved state.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d("billing", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            LogUtil.d("billing", "Query inventory was successful.");
        }
    };


    /**
     * 課金情報を取得するためのインタフェース
     */
    protected boolean isSubscriber() {
        // Returns the cached flag, which already counts smartpass users as subscribers.
        return this.mIsSubscriber;
    }


    /**
     * １の所有権限の購入イベントリスナ
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of the flow launched by requestSubscriptionBilling, routed through
        // handleActivityResult in onActivityResult.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);

            // A failed or cancelled purchase leaves the subscriber flag untouched.
            if (result.isFailure()) {
                return;
            }

            LogUtil.d("billing", "Purchase successful.");

            // 定期購読のSKUの購入か判断する
            if (purchase.getSku().equals("topleague.1month.renew")) {
                LogUtil.d("billing", "Purchase is new subscribing. Congratulating.");
                // 新規の定期購読者
                mIsSubscriber = true;

                // 購読済みフラグを保存
                Preferences.saveUnLockFlag(getApplicationContext(), mIsSubscriber);
            }
        }
    };


    /**
     * １の所有権限の購入への購入リクエストを発行する
     */
    protected void requestSubscriptionBilling() {

        // With a key present this relies on the helper created by setupBilling; without one,
        // dialog 1 lets the user retry the key request.
        if (publicKey != null) {
            // 定期購読がサポートされている場合
            if (mBillingHelper.subscriptionsSupported()) {
                // Request code 10001 comes back through onActivityResult, where
                // handleActivityResult recognises it; when subscriptions are unsupported nothing
                // happens.
                mBillingHelper.launchSubscriptionPurchaseFlow(this, "topleague.1month.renew",
                        10001, mPurchaseFinishedListener);
            }
        } else {
            // 取得に失敗しているということは、何らかの原因がある為ダイアログにて通知を行う（再度、取りに行くよう促す）
            showDialog(1);
        }

    }


    /**
     * １の所有権限のキャンセルリクエストを発行する
     */
    protected void cancelSubscription() {
        // ストアのアプリ詳細ページを開く
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }


    /**
     * Back key handling mirrors the back button; the key is consumed only when the WebView has
     * history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = false;

        // Without history the key falls through to the default handling, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

            WebBackForwardList history = webView.copyBackForwardList();
            int histSize = history.getSize();

            if (-1 ==  webView.getUrl().indexOf(Const.TITLE_STRING[4]) && (-1 != webView.getUrl().indexOf(Const.TITLE_STRING[12]) || -1 != webView.getUrl().indexOf(Const.TITLE_STRING[13]) || -1 != webView.getUrl().indexOf(Const.TITLE_STRING[14]))
                    && ("http://www.app.example/lives/reportList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/schedules/scheduleList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/players/teamList_2/".equals(history.getItemAtIndex(0).getUrl())
                            || "http://www.app.example/movies/movieList/".equals(history.getItemAtIndex(0).getUrl()) || "http://www.app.example/teams/teamList_2/".equals(history.getItemAtIndex(0).getUrl()))) {
                for (int i = 0; i < histSize; i++) {
                    if (-1 != webView.getUrl().indexOf(Const.TITLE_STRING[15])) { // 詳細からトップに戻る時のみ情報データからのの戻り方と同じ
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        break;
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                }
            } else {
                webView.goBack();
            }

            // Returning true stops the default back action from also finishing the screen.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }


    /**
     * 課金の結果はIabHelper#handleActivityResult()に渡し、
     * ここでは、選手検索画面から戻ってきたことのみを判断する。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper gets first look at every result once a key exists; the switch below
        // runs whether or not it handled the result.
        if (publicKey != null) { // 公開鍵を取得済みの場合
            // Pass on the activity result to the helper for handling
            if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        switch (requestCode) {
            case REQUEST_PLAYER_SEARCH:
                // The nested search instance was closed by its top button, so this instance
                // finishes too and the chain of screens unwinds.
                if (resultCode == RESULT_FINISH) {
                    Preferences.saveSearchFlg(getApplicationContext(), false);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Unknown ids return null, so no dialog is shown for them.
        AlertDialog dialog = null;
        switch (id) {
            // ダイアログ：トグル購読用
            case 0:
                // Not cancelable, so the user must press a button; the negative button does
                // nothing beyond closing the dialog.
                dialog = new AlertDialog.Builder(CommonActivity.this).setTitle("Googleウォレット決済")
                        .setMessage("情報料は月額300円(税込)となります。「購入する」ボタンからお進みください。").setCancelable(false)
                        .setPositiveButton("購入する", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestSubscriptionBilling();
                            }
                        }).setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();
                break;
            // ダイアログ：公開鍵の取得失敗時
            case 1:
                // Shown when no public key is available; OK repeats the key request with the same
                // listener, whose success runs setupBilling.
                dialog = new AlertDialog.Builder(CommonActivity.this).setMessage("通信処理に失敗しました。通信環境の良いところで再度お試しください。").setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                HttpConnection.requestGetBillingPublicKey(listener, getApplicationContext());
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    // 公開鍵取得APIのイベントリスナ
    HttpConnection.ResultListener listener = new HttpConnection.ResultListener() {

        @Override
        public void onResult(UUID connID, HttpConnection.ExecuteResult ret, ByteArrayOutputStream result) {
            // Only an OK result with a non-empty body is parsed; anything else is ignored and
            // publicKey stays as it was.
            if (ret == HttpConnection.ExecuteResult.OK && result != null && result.size() != 0) {
                try {
                    // The byte buffer is decoded with the platform default charset before parsing.
                    JSONObject jsonDir = new JSONObject(result.toString());

                    // A missing public_key field throws JSONException, caught below, leaving
                    // publicKey unchanged.
                    publicKey = jsonDir.getString("public_key");

                    // publicKey is now set, so this call creates the helper and starts setup.
                    setupBilling();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // JavaScriptをWeb側から呼び出すためのinterface
    private class JavaScriptInterface {

        public JavaScriptInterface() {
        }

        /**
         * A null URL is ignored; otherwise the movie screen opens with the URL passed as the
         * movieUrl extra.
         */
        public void requestMovieStart(String movieUrl) {
            if (movieUrl != null) {
                Intent intent = new Intent(CommonActivity.this, MovieActivity.class);
                intent.putExtra("movieUrl", movieUrl);
                startActivity(intent);
            }
        }

    }

}
