/*
 * Holds the parsed info page: a title that stays null until set, and an ordered list of
 * description lines that starts empty and is handed out as the live list.
 */
package jp.co.selvoro.tlofficialapp.http;

import java.util.ArrayList;
import java.util.List;

public class HttpResponseAppInfo
{
	// Infoページのタイトルと本文
	private String title = null;
	private List<String> descriptionList = new ArrayList<String>();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void addDescription(String description) {
		this.descriptionList.add(description);
	}

	public List<String> getDescriptionList() {
		return this.descriptionList;
	}
}
