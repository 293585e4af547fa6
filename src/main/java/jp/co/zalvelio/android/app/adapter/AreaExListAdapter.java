/*
 * Presents an AreaMaster as a two-level expandable list. Each entry of its area list is a group
 * labelled with area_name, and that entry's prefecture list supplies the group's children,
 * labelled with prefecture_name. Counts, items and labels are all read straight from the shared
 * AreaMaster at call time, so its lists must not change size until the list is refreshed.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.AreaMaster;

public class AreaExListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private AreaMaster mAreaMaster;

	public AreaExListAdapter(Context context, AreaMaster areaMaster) {
		mContext = context;
		mAreaMaster = areaMaster;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the prefecture entry itself. The positions index straight into the lists, so an
		// out-of-range pair throws from the list.
		return mAreaMaster.area.get(groupPosition).prefecture.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position doubles as the id, so ids are only unique within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent. A recycled view skips this step and only has its text
			// replaced.
			convertView = mInflater.inflate(R.layout.exlist_area_child, null);
		}
		TextView textChild = (TextView)convertView.findViewById(R.id.textChild);
		textChild.setText(mAreaMaster.area.get(groupPosition).prefecture.get(childPosition).prefecture_name);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mAreaMaster.area.get(groupPosition).prefecture.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mAreaMaster.area.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mAreaMaster.area.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.exlist_area_group, null);
		}
		// Both branches set the background because a reused group view may still carry the other
		// state from an earlier group.
		if (isExpanded) {
			convertView.setBackgroundResource(R.drawable.pulldown_group_selector_expand);
		} else {
			convertView.setBackgroundResource(R.drawable.pulldown_group_selector_noexpand);
		}
		TextView textGroup = (TextView)convertView.findViewById(R.id.textGroup);
		textGroup.setText(mAreaMaster.area.get(groupPosition).area_name);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
