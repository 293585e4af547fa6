/*
 * Holds SpotData items in the order they are added; callers append one at a time and read back the
 * live list.
 */
package jp.co.zalvelio.android.app.response;

import java.util.ArrayList;

import jp.co.zalvelio.android.app.data.SpotData;

public class SpotResponse extends BaseResponse {

	private ArrayList<SpotData> mList;

	public SpotResponse() {
		super();
		mList = new ArrayList<SpotData>();
	}

	public void addData(SpotData data) {
		mList.add(data);
	}

	public ArrayList<SpotData> getListData() {
		return mList;
	}
}
