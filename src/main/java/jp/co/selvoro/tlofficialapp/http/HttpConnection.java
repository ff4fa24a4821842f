/*
 * Runs each HTTP request on a background thread, at most two at a time, and reports the outcome to
 * a listener on the main thread. A static request method builds a connection, which registers
 * itself under a random UUID. A private start method then resolves the URI and calls execute,
 * which queues the connection with ConnectionManager unless it was already stopped.
 * ConnectionManager starts queued connections in arrival order on new threads. Each thread's run
 * lazily builds a shared DefaultHttpClient, sends a GET or a form-encoded POST, maps the status,
 * buffers the body, and ends every handled outcome with notifyResult followed by finish, which
 * frees a slot for the next queued request.
 */
package jp.co.selvoro.tlofficialapp.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.selvoro.tlofficialapp.com.Const;
import jp.co.selvoro.tlofficialapp.com.Util;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTPClientラッパー
 *
 */
public class HttpConnection implements Runnable
{
	/** HTTPコネクションのステータス */
	public enum ExecuteResult {
		/**
		 * OK is returned only for status 200 with a readable body. TIMEOUT covers socket or
		 * connect timeouts and status 408. PARAMERR covers a bad URI or form encoding, and COMMERR
		 * covers protocol errors. OTHERERR covers other statuses, I/O errors and an unreadable
		 * body. CANCELED is returned when stop was seen at one of run's checkpoints.
		 */
		OK, TIMEOUT, PARAMERR, COMMERR, OTHERERR, CANCELED
	}
	/** HTTPコマンドの種類 */
	public enum HttpType {
		/**
		 * GET sends no body; POST gets fixed headers and a UTF-8 form body built from mParams.
		 */
		POST, GET
	}

	private static final String HTTPS_PROTOCOL = "https";
	private static final String HTTP_PROTOCOL = "http";
	/**
	 * Default ports for the two schemes registered with the shared client; a URI that names its
	 * own port uses that instead.
	 */
	private static final int HTTPS_PORT = 443;
	private static final int HTTP_PORT = 80;

	// HTTPクライアント
	private static DefaultHttpClient mHttpClient = null;
	// 実行中コネクション開始時に追加、実行終了時に削除。
	private static Map<UUID, HttpConnection> mConnectionList = Collections.synchronizedMap(new HashMap<UUID, HttpConnection>());

	// 名前定義
	private static final String PRAGMA_DIRECTIVE = "Pragma";
	private static final String PRAGMA_NO_CACHE = "no-cache";
	private static final String POST_CONTENT_TYPE_NORMAL = "application/x-www-form-urlencoded";

	// タイムアウト時間[mSec]
	private static final int SOCKET_TIMEOUT = 1000 * 30;
	/**
	 * Both timeouts are 30 000 ms; they are applied only when the shared client is first built, so
	 * they hold for every connection.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 30;

	/**
	 * Random key in mConnectionList, also handed back to the listener so a caller can match a
	 * result to its request.
	 */
	private UUID mConnID = null;
	private URI mUri = null;
	private List<NameValuePair> mParams = null;
	private Context mAppContext = null;
	/**
	 * When null, notifyResult still unregisters the connection but delivers nothing.
	 */
	private ResultListener mListener = null;
	// User & Password
	private String mUser = null;
	/**
	 * Both stay null unless a non-empty user was given; initHttpClient then registers them as
	 * basic-auth credentials.
	 */
	private String mPassword = null;
	// 停止されたかどうか
	private boolean mIsCancelled = false;

	/**
	 * Set by execute before queuing and read by run, which takes no arguments.
	 */
	private HttpType mHttpType;

	/**
	 * 結果用リスナー
	 *
	 *
	 */
	public interface ResultListener {
		/**
		 * Called on the main thread; data is null for every result except OK.
		 */
		void onResult(UUID connId, ExecuteResult ret, ByteArrayOutputStream data);
	}

	/**
	 * コンストラクタ
	 */
	private HttpConnection()
	{
		// Registering here lets getInstance find the connection (for example, to call stop) from
		// creation until notifyResult removes it.
		mConnID = UUID.randomUUID();

		// 要求を保管
		mConnectionList.put(mConnID, this);
	}

	public HttpConnection(String user, String password, ResultListener listener, Context appContext) {
		this();

		// A null or empty user leaves mUser null, so initHttpClient adds no credentials for this
		// connection.
		if(user != null && !user.equals("")) {
			mUser = user;
			mPassword = password;
		}

		mListener = listener;
		mAppContext = appContext;

	}


	/**
	 * コネクションIDの取得
	 * @return
	 */
	public UUID getID() {
		return mConnID;
	}
	/**
	 * インスタンスの取得
	 * @param connId
	 * @return
	 */
	public static HttpConnection getInstance(UUID connId) {
		// Returns null for an unknown ID or once notifyResult has run for that ID.
		return mConnectionList.get(connId);
	}

	private void startGetAppInfo(Context appContext) {
		URI uri = null;
		try {
			// The URL constant is chosen by Util.getAuSmartpassFlag for this context.
			if (Util.getAuSmartpassFlag(appContext)) {
				uri = new URI(Const.GET_APP_INFO_AU_URL);
			} else {
				uri = new URI(Const.GET_APP_INFO_URL);
			}
		} catch (URISyntaxException e) {
		}

		// A URISyntaxException is swallowed above and reported here as PARAMERR; the connection is
		// unregistered without ever entering the queue.
		if (uri == null) {
			notifyResult(ExecuteResult.PARAMERR, null);
			return;
		}

		execute(uri, null, HttpType.GET);
	}

	private void startGetTickerInfo() {
		URI uri = null;
		try {
			uri = new URI(Const.GET_TICKER_INFO_URL);
		} catch (URISyntaxException e) {
		}

		if (uri == null) {
			notifyResult(ExecuteResult.PARAMERR, null);
			return;
		}

		execute(uri, null, HttpType.GET);
	}

	private void startGetExpiresDate(String userId) {

		// パラメータ編集
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Becomes the POST form body, e.g. userId=abc, URL-encoded as UTF-8 by setHttpbody.
		params.add(new BasicNameValuePair("userId", userId));

		URI uri = null;
		try {
			uri = new URI("http://app-server.example/payments/paymentCheckGl/");
		} catch (URISyntaxException e) {
		}

		if (uri == null) {
			notifyResult(ExecuteResult.PARAMERR, null);
			return;
		}

		execute(uri, params, HttpType.POST);
	}

	private void startGetBillingPublicKey() {

		// パラメータ編集
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		URI uri = null;
		try {
			uri = new URI("http://app-server.example/payments/getPublicKey/");
		} catch (URISyntaxException e) {
		}

		if (uri == null) {
			notifyResult(ExecuteResult.PARAMERR, null);
			return;
		}

		// params stays empty and has no effect, because run builds a body only for POST.
		execute(uri, params, HttpType.GET);
	}

	/**
	 * 中止
	 */
	public void stop() {
		// 中止フラグON
		mIsCancelled = true;
	}

	/**
	 * HTTPコマンド実行リクエスト
	 *
	 * @param uri - 接続URL
	 * @param params - パラメータ
	 * @param httpType - HTTPのタイプ
	 */
	private void execute(URI uri, List<NameValuePair> params, HttpType httpType) {
		// A connection stopped before queuing reports CANCELED at once and never takes a slot.
		if(mIsCancelled != false) {
			notifyResult(ExecuteResult.CANCELED, null);
		} else {
			// パラメータを設定
			mUri = uri;
			// These fields must be set before push, because push may start the thread immediately.
			mParams = params;
			mHttpType = httpType;

			// 実行待ちリストに保管
			ConnectionManager.getInstance().push(this);
		}
	}

	/**
	 * Cancellation is checked before client setup, before sending, after the response arrives and
	 * after the body is read, so stop takes effect only at those points and not during a blocking
	 * send or read.
	 */
	@Override
	public void run()
	{
		HttpResponse response = null;

		try {
			// コネクションの取消チェック
			if(mIsCancelled != false) {
				notifyResult(ExecuteResult.CANCELED, null);
				ConnectionManager.getInstance().finish(this);
				return;
			}
			else {
				// HTTPクライアントの初期化
				initHttpClient();
				// コネクションの取消チェック
				if(mIsCancelled != false) {
					notifyResult(ExecuteResult.CANCELED, null);
					ConnectionManager.getInstance().finish(this);
					return;
				}
			}
			{
				// HTTPメソッド設定
				HttpUriRequest request;
				// GET requests go out with the client's default headers; only POST gets
				// setHttpHeader.
				if(mHttpType == HttpType.GET) {
					request = new HttpGet(mUri);
				}
				else {
					// パラメータ設定
					HttpPost post = new HttpPost(mUri);
					// ヘッダ設定
					setHttpHeader(post);
					// ボディ設定
					setHttpbody(post);

					request = post;
				}

				// コネクションの取消チェック
				if(mIsCancelled != false) {
					notifyResult(ExecuteResult.CANCELED, null);
					ConnectionManager.getInstance().finish(this);
					return;
				} else {
					// 接続
					response = mHttpClient.execute(request);
					// コネクションの取消チェック
					if(mIsCancelled != false) {
						// 接続を中断して解放する
						request.abort();
						// The request is aborted above, so the unread response does not keep a
						// pooled connection.
						notifyResult(ExecuteResult.CANCELED, null);
						ConnectionManager.getInstance().finish(this);
						return;
					}
				}
			}

			// HTTPステータス判断
			ExecuteResult ret = getStatus(response);
			// 正常終了？
			if(ret != ExecuteResult.OK) {
				// 受信データを読み捨てて接続を解放する
				EntityUtils.consume(response.getEntity());
				// Consuming the entity above returns the connection to the pool; a 404, for
				// example, ends here as OTHERERR with null data.
				notifyResult(ret, null);
				ConnectionManager.getInstance().finish(this);
				return;
			}
		} catch (SocketTimeoutException e) {
			// Both timeout types are IOExceptions, so they must be caught before the IOException
			// clause, which would otherwise report them as OTHERERR.
			notifyResult(ExecuteResult.TIMEOUT, null);
			ConnectionManager.getInstance().finish(this);
			return;
		} catch (ConnectTimeoutException e) {
			notifyResult(ExecuteResult.TIMEOUT, null);
			ConnectionManager.getInstance().finish(this);
			return;
		} catch (ClientProtocolException e) {
			// ClientProtocolException is also an IOException and must stay above that clause.
			notifyResult(ExecuteResult.COMMERR, null);
			ConnectionManager.getInstance().finish(this);
			return;
		} catch (UnsupportedEncodingException e) {
			// Raised when the UTF-8 form entity cannot be built; it is likewise an IOException
			// subclass.
			notifyResult(ExecuteResult.PARAMERR, null);
			ConnectionManager.getInstance().finish(this);
			return;
		} catch (IOException e) {
			notifyResult(ExecuteResult.OTHERERR, null);
			ConnectionManager.getInstance().finish(this);
			return;
		}

		// 受信したデータを取得
		ByteArrayOutputStream ostream = null;
		try {
			// The whole body is buffered in memory; any failure while reading sets ostream to null
			// and is reported as OTHERERR below.
			ostream = new ByteArrayOutputStream();
			response.getEntity().writeTo(ostream);
		}
		catch (Exception e) {
			ostream = null;
		}

		// コネクションの取消チェック
		if(mIsCancelled != false) {
			notifyResult(ExecuteResult.CANCELED, null);
			ConnectionManager.getInstance().finish(this);
		}
		else {
			// ostream is passed to the listener only with OK.
			notifyResult(ostream != null ? ExecuteResult.OK : ExecuteResult.OTHERERR, ostream);
			ConnectionManager.getInstance().finish(this);
		}
	}

	/**
	 *
	 * @param httpPost
	 */
	private void setHttpHeader(HttpPost httpPost) {
		// Asks the server to close the connection after the response and not to use a cache.
		httpPost.setHeader("Connection", "Close");
		httpPost.setHeader(PRAGMA_DIRECTIVE, PRAGMA_NO_CACHE);
		httpPost.setHeader("Content-Type", POST_CONTENT_TYPE_NORMAL);
	}

	/**
	 *
	 * @param httpPost
	 * @throws UnsupportedEncodingException
	 */
	private void setHttpbody(HttpPost httpPost) throws UnsupportedEncodingException {
		// ボディ設定(文字コードはUTF-8固定とする)
		httpPost.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
	}

	/**
	 * HTTPクライアント初期化
	 */
	private void initHttpClient()
	{
		// インスタンス作成
		synchronized(HttpConnection.class) {
			// 初期化
			if(mHttpClient == null) {
				// Built once under the class lock and shared by all connections; later connections
				// reuse the settings made here.
				HttpParams params = new BasicHttpParams();

				// HTTPバージョン 1.1
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				// コンテントのエンコードはUTF-8
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

				// Expect: 100-continue は使わない
				HttpProtocolParams.setUseExpectContinue(params, false);

				// 接続タイムアウト設定
				HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
				// ソケットタイムアウト(データ受信タイムアウト)設定
				HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

				// スキーマ(http/https)設定
				SchemeRegistry schemeReg = new SchemeRegistry();
				schemeReg.register(new Scheme(HTTP_PROTOCOL, PlainSocketFactory.getSocketFactory(), HTTP_PORT));
				schemeReg.register(new Scheme(HTTPS_PROTOCOL, SSLSocketFactory.getSocketFactory(), HTTPS_PORT));
				// ThreadSafeClientConnManager lets the concurrent worker threads share this one
				// client.
				ClientConnectionManager conMan = new ThreadSafeClientConnManager(params, schemeReg);

				// クライアント作成とプロキシ設定
				mHttpClient = new DefaultHttpClient(conMan, params);
				// The proxy comes from the system default host and port; its scheme is taken from
				// this connection's URI.
				if(Proxy.getDefaultHost() != null) {
					HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort(), mUri.getScheme());
					mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		}
		// Basic認証用情報
		if(mUser != null && !mUser.equals("")) {
			// Runs outside the lock and adds credentials to the shared client's provider for this
			// URI's host and port; getPort() is -1 when the URI names no port, which AuthScope
			// treats as any port.
			mHttpClient.getCredentialsProvider().setCredentials(
					new AuthScope(mUri.getHost(), mUri.getPort()),
					new UsernamePasswordCredentials(mUser, mPassword)
					);
		}
	}

	// 接続インスタンスを削除し、結果をリスナー通知
	private void notifyResult(final ExecuteResult ret, final ByteArrayOutputStream data) {
		// 保管した要求を削除する。
		mConnectionList.remove(mConnID);

		// The connection is removed first, even when there is no listener, so getInstance returns
		// null from here on.
		if(mListener != null){
			// アプリケーションのメインスレッド用のハンドラを作成
			Handler appHandler = new Handler(mAppContext.getMainLooper());
			// Posting to the main looper runs onResult on the main thread after this call returns;
			// ret and data are final so the Runnable can capture them.
			appHandler.post(new Runnable() {
				@Override
				public void run() {
					// 接続IDを知らせる
					mListener.onResult(mConnID, ret, data);
				}
			});
		}
	}

	//
	// HTTPステータス解析
	//
	private ExecuteResult getStatus(HttpResponse response) {
		// ステータスコード取得
		int code = response.getStatusLine().getStatusCode();
		ExecuteResult ret = ExecuteResult.OK;

		// Only 200 counts as success, so 204 or 304, for example, become OTHERERR; 408 maps to
		// TIMEOUT.
		switch(code) {
		case 200:
			ret = ExecuteResult.OK;
			break;
		case 408:
			ret = ExecuteResult.TIMEOUT;
			break;
		default:
			ret = ExecuteResult.OTHERERR;
			break;
		}

		// 解析されたステータスを返す
		return(ret);
	}

	/**
	 *	最新アプリ情報要求(BASIC認証する)
	 */
	public static void requestGetAppInfo(ResultListener listener, Context appContext) {
		// 実行
		HttpConnection conn = new HttpConnection("YOUR_AUTH_USER","YOUR_AUTH_PASSWORD", listener, appContext);
		// The constructor has already registered the connection; startGetAppInfo either queues it
		// or reports PARAMERR at once.
		conn.startGetAppInfo(appContext);
	}

	/**
	 *	ティッカー要求(BASIC認証する)
	 */
	public static void requestGetTickerInfo(ResultListener listener, Context appContext) {
		// 実行
		HttpConnection conn = new HttpConnection("YOUR_AUTH_USER","YOUR_AUTH_PASSWORD", listener, appContext);
		// Same flow as the app-info request, with a fixed ticker URL.
		conn.startGetTickerInfo();
	}

	/**
	 *	有効期限要求(BASIC認証する)
	 */
	public static void requestGetExpiresDate(String userId, ResultListener listener, Context appContext) {
		// 実行
		HttpConnection conn = new HttpConnection("YOUR_AUTH_USER","YOUR_AUTH_PASSWORD", listener, appContext);
		// Queues a POST carrying userId as a form field.
		conn.startGetExpiresDate(userId);
	}

	/**
	 *	公開鍵情報要求(BASIC認証する)
	 */
	public static void requestGetBillingPublicKey(ResultListener listener, Context appContext) {
		// 実行
		HttpConnection conn = new HttpConnection("YOUR_AUTH_USER","YOUR_AUTH_PASSWORD", listener, appContext);
		// Queues a GET with an empty parameter list.
		conn.startGetBillingPublicKey();
	}

	/**
	 * 実行待ちHTTP接続リスト管理
	 *
	 *
	 */
	public static final class ConnectionManager {

		/** MAX接続数 */
		private static final int MAX_CONNECTIONS = 2;
		/** シングルトン */
		private static ConnectionManager sInstance = null;
		/** ロック */
		private static Object lock = new Object();

		// 接続要求バッファ
		private ArrayList<Runnable> actives = new ArrayList<Runnable>();
		/**
		 * queue holds waiting requests in arrival order; actives holds requests whose threads were
		 * started. Both lists are changed only while holding lock.
		 */
		private ArrayList<Runnable> queue = new ArrayList<Runnable>();

		/**
		 * シングルトンを取得する。
		 *
		 * @return
		 */
		public synchronized static ConnectionManager getInstance() {

			// Lazily created; the method is synchronized on the class, so only one instance is
			// ever made.
			if (sInstance == null)
				sInstance = new ConnectionManager();

			return sInstance;

		}


		/**
		 * 要求をキューに入れる
		 *
		 * @param r
		 */
		public void push(Runnable r) {

			// With two requests active, for example, a third push only queues; it starts when one
			// of them calls finish.
			synchronized(lock) {

				// 接続要求をリストにためる
				queue.add(r);

				// 接続数を上限無いか？
				if(actives.size() < MAX_CONNECTIONS) {
					// ＨＴＴＰ通信スレッドを開始
					startNext();
				}

			}

		}


		/**
		 * Callers hold lock. Each call starts at most one request, taken from the head of the
		 * queue, so each push or finish starts no more than one thread.
		 */
		private void startNext() {

			// ＨＴＴＰ要求が無いか？
			if(queue.isEmpty()) {
				return;
			}

			// 最初に入れた要求を取得
			Runnable r = queue.get(0);
			queue.remove(0);

			// 実行中リストに追加
			actives.add(r);

			// スレッド実行開始
			Thread th = new Thread(r);
			th.start();

		}


		/**
		 * 終了時に呼び出す。
		 *
		 * @param r
		 */
		public void finish(Runnable r) {

			// HttpConnection does not override equals, so removal is by identity; the freed slot
			// then goes to the oldest waiting request.
			synchronized(lock) {

				// 実行リストから削除する。
				actives.remove(r);

				// ＨＴＴＰ通信スレッドを開始
				startNext();

			}

		}

	}

}
