/*
 * Holds the ticker text and link copied from one matching item; either stays null when that
 * attribute is missing or empty.
 */
package jp.co.selvoro.tlofficialapp.http;

public class HttpResponseTickerInfo
{
	// ティッカー文字列とリンク
	private String tickerText = null;
	private String linkText = null;

	public void setTicker(String tickerText){
		this.tickerText = tickerText;
	}

	public String getTicker() {
		return this.tickerText;
	}

	public void setLink(String linkText) {
		this.linkText = linkText;
	}

	public String getLink() {
		return linkText;
	}
}
