/*
 * Collects the app's fixed settings as public static constants: server endpoint URLs, screen
 * header captions and path keywords, HTTP Basic authentication credentials, and billing
 * identifiers. Many endpoints come as a pair of a default URL and an _AU_ variant whose path
 * differs, for example users versus users_au, so the caller picks one constant of the pair. Most
 * app-server URLs end in a slash, while the XML feeds end in a file name instead.
 */
package jp.co.selvoro.tlofficialapp.com;

public class Const {
	public static final String GET_APP_INFO_URL = "http://app-server.example/xml/information_2.xml";
	public static final String GET_APP_INFO_AU_URL = "http://app-server.example/xml/information_au.xml";
	public static final String GET_BILLING_PUBLIC_KEY = "http://app-server.example/payments/getPublicKey/";
	public static final String GET_AUTH_INFO = "http://app-server.example/payments/paymentCheckGl/";

	public static final String GET_TICKER_INFO_URL = "http://app-server.example/xml/info.xml";// xmlチッカー情報をとってくる
	public static final String PRIVACY_URL = "http://app-server.example/users/privacy/";
	public static final String PRIVACY_AU_URL = "http://app-server.example/users_au/privacy/";
	public static final String NOTICE_URL = "http://app-server.example/notices/";
	public static final String SYSTEM_URL = "http://app-server.example/users/dousa/";
	public static final String SYSTEM_AU_URL = "http://app-server.example/users_au/dousa/";
	public static final String TERMS_URL = "http://app-server.example/users/kiyaku/";
	public static final String TERMS_AU_URL = "http://app-server.example/users_au/kiyaku/";
	public static final String TOKUTEI_URL = "http://app-server.example/users/tokutei/";
	public static final String TOKUTEI_AU_URL = "http://app-server.example/users_au/tokutei/";
	public static final String SCHEDULE_URL = "http://app-server.example/schedules/scheduleList/";
	public static final String MOVIE_URL = "http://app-server.example/movies/movieList/";
	public static final String PLAYERLIST_URL = "http://app-server.example/players/teamList_2/";
	public static final String TEAMLIST_URL = "http://app-server.example/teams/teamList_2/";
	public static final String RANK_URL = "http://app-server.example/rankings_2/";
	public static final String DATA_URL = "http://app-server.example/datas/top/";
	/**
	 * Unlike its neighbours this holds only a relative path with no scheme, host or trailing
	 * slash, so it is not a complete URL by itself.
	 */
	public static final String PLAYERS_DETAIL = "players/playerDetail";
	public static final String NEWS_URL = "http://app-server.example/lives/reportList/";// 速報
	public static final String NEWS_STATS_URL = "http://app-server.example/lives/gameStats/";
	public static final String NEWS_STARTING_URL = "http://app-server.example/lives/startingMember/";
	public static final String NEWS_PROGRESS_URL = "http://app-server.example/lives/gameProgress/";
	public static final String TICKET_URL = "http://md.pia.jp/ticket-rugby/top.jsp";
	/**
	 * Holds only the host name, with no scheme or path, so it is not a URL that can be loaded as
	 * it stands.
	 */
	public static final String BASE_URL = "app-server.example";// BASIC認証をかけるためのパス
	// 選手検索
	public static final String PLAYERLIST_SEARCH_URL = "http://app-server.example/players/search_2/";
	public static final String PLAYERLIST_SEARCH_RESULT_URL = "http://app-server.example/players/searchResult_2/";
	/**
	 * Japanese header captions, indexes 0 to 14.
	 */
	public static final String[] TITLE = { "日程/結果", "選手名鑑", "順位表", "チーム情報", "DATA", "トピックス", "その他", "利用規約", "プライバシーポリシー", "動作環境", "月額会員について", "速報", "特定商取引について", "試合詳細", "動画"};// タイトルheader
	/**
	 * English path keywords, indexes 0 to 16; for example kiyaku and privacy match path segments
	 * of TERMS_URL and PRIVACY_URL.
	 */
	public static final String[] TITLE_STRING = { "schedules", "players", "rankings", "teams", "datas", "notice", "users", "kiyaku", "privacy", "dousa", "reportList", "tokutei", "startingMember", "gameProgress", "gameStats", "detail", "movieList" };

	/**
	 * User name and password for the HTTP Basic authentication that the comment on BASE_URL ties
	 * to the app server.
	 */
	public static final String BASIC_USER = "YOUR_BASIC_USER";// 認証用ユーザ名
	public static final String BASIC_PASSWORD = "YOUR_BASIC_PASSWORD";// 認証用パスワード

	public static final String AU_MARKET_URL = "http://img.au-market.com/update_info/";

	// 課金
	public static final String SKU_PREMIUM_SUBSCRIPTION = "topleague.1month.renew";
	public static final int REQUEST_CODE_PURCHASE_PREMIUM = 10001;
}
