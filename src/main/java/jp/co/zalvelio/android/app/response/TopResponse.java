/*
 * Mutable holder for top-screen values: three plain strings that stay null until set, plus a list
 * of tweet texts that the constructor creates empty and that callers append to one entry at a
 * time.
 */
package jp.co.zalvelio.android.app.response;

import java.util.ArrayList;

public class TopResponse extends BaseResponse {

	private String divinationTitle;

	private String noticeTitle;

	private String mainLogoPath1;

	//先頭画面Tweetリスト
	private ArrayList<String> tweetsList;

	public TopResponse() {
		super();
		tweetsList = new ArrayList<>();
	}

	//お知らせ
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getDivinationTitle() {
		return divinationTitle;
	}

	public void setDivinationTitle(String divinationTitle) {
		this.divinationTitle = divinationTitle;
	}

	//先頭画面Tweetリスト
	public ArrayList<String> getTweetsList() {
		// Returns the internal list itself, so changes made by the caller show up in this object.
		return tweetsList;
	}

	public void addTweetsList(String text2) {
		tweetsList.add(text2);
	}

	public String getMainLogoPath1() {
		return mainLogoPath1;
	}

	public void setMainLogoPath1(String mainLogoPath1) {
		this.mainLogoPath1 = mainLogoPath1;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}
}
