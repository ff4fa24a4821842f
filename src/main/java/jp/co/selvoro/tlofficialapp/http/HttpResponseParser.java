/*
 * Turns XML text from the server into plain result objects using Android's pull parser.
 * parseAppInfo passes the text of every title and item element to an HttpResponseAppInfo, and
 * returns an empty one on any parse error. parseTickerInfo returns the first item element whose
 * attribute for this device type is "on", copying its text and link attributes. Both walk events
 * until END_DOCUMENT and act only on start tags.
 */
package jp.co.selvoro.tlofficialapp.http;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;

import jp.co.selvoro.tlofficialapp.com.Util;

import org.xmlpull.v1.XmlPullParser;

public class HttpResponseParser
{
	public static HttpResponseAppInfo parseAppInfo(String serverResponse) {

		HttpResponseAppInfo responseAppInfo = new HttpResponseAppInfo();

		try {
			// インスタンス作成
			XmlPullParser xpp = Xml.newPullParser();

			// 入力設定
			xpp.setInput(new StringReader(serverResponse));

			// イベント取得
			int eventType = xpp.getEventType();
			// A null or malformed response throws here or below, and parsing ends in the catch.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // ドキュメントのはじまり
					break;
				case XmlPullParser.START_TAG: // タグのはじまり
					String tagStr = xpp.getName();
					// nextText leaves the parser on the element's end tag, and next() then moves
					// past it; an element containing child tags makes nextText throw, which
					// discards the whole result.
					if(tagStr.equals("title")) {
						// title要素を読み込む
						responseAppInfo.setTitle(xpp.nextText());
					}else if(tagStr.equals("item")) {
						responseAppInfo.addDescription(xpp.nextText());
					}
					break;
				case XmlPullParser.END_TAG: // タグの終わり
					break;
				case XmlPullParser.TEXT: // 文字列
					break;
				}

				// 次のイベントへ
				eventType = xpp.next();
			}
		}
		catch (Exception e) {
			// 解析できなかった途中までの内容は返さない
			responseAppInfo = new HttpResponseAppInfo();
		}

		return responseAppInfo;

	}

	/**
	 * The context is used only to pick which item attribute acts as the display flag.
	 */
	public static HttpResponseTickerInfo parseTickerInfo(String serverResponse, Context context) {

		HttpResponseTickerInfo responseTickerInfo = new HttpResponseTickerInfo();

		try {
			// インスタンス作成
			XmlPullParser xpp = Xml.newPullParser();

			// 入力設定
			xpp.setInput(new StringReader(serverResponse));

			String strDeviceType;
			// Each item element carries a separate on/off attribute per device type.
			if (Util.getAuSmartpassFlag(context)) {
				strDeviceType = "ausmartpass";
			} else {
				strDeviceType = "android";
			}

			// イベント取得
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: // ドキュメントのはじまり
					break;
				case XmlPullParser.START_TAG: // タグのはじまり
					String tagStr = xpp.getName();
					if(tagStr.equals("info")) {
						// info要素は読み飛ばす
					}else if(tagStr.equals("item")) {
						// 端末種別の表示フラグを取得
						String val = xpp.getAttributeValue(null, strDeviceType);
						// The flag is compared case-insensitively, so "ON" also matches; an empty
						// text or link attribute leaves that field null.
						if (val != null && val.equalsIgnoreCase("on")) {
							val = xpp.getAttributeValue(null, "text");
							if (val != null && !val.equals("")) {
								responseTickerInfo.setTicker(val);
							}
							val = xpp.getAttributeValue(null, "link");
							if (val != null && !val.equals("")) {
								responseTickerInfo.setLink(val);
							}
							// Stops at the first matching item; any later items are ignored, even
							// if also on.
							return responseTickerInfo;
						}
					}
					break;
				case XmlPullParser.END_TAG: // タグの終わり
					break;
				case XmlPullParser.TEXT: // 文字列
					break;
				}

				// 次のイベントへ
				eventType = xpp.next();
			}
		}
		catch (Exception e) {
		}

		// Reached with nothing set when no item matched or parsing failed, so getTicker returns
		// null.
		return responseTickerInfo;

	}

}
