/*
 * Lists the names of Landmarks from a caller-supplied list, one TextView per row, and reuses row
 * views through a ViewHolder kept under a keyed tag. The list is stored by reference, not copied,
 * so the count and items follow the caller's changes. The view still refreshes only after
 * notifyDataSetChanged.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.pelvedex.baassdk.Landmark;
import jp.co.zalvelio.android.app.R;

public class SpotListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Landmark> mDataList;
    private LayoutInflater mInflater;

    public SpotListAdapter(Context context, List<Landmark> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ViewHolder newView(View view) {
        ViewHolder holder = new ViewHolder();
        holder.txtName = (TextView) view.findViewById(R.id.list_item_spot_name);
        return holder;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Landmark getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        Landmark item = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_spot, null, false);
            holder = newView(view);
            // A keyed tag needs an application resource id as its key. The layout id serves as
            // that key and leaves the plain tag free.
            view.setTag(R.layout.list_item_spot, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.layout.list_item_spot);
        }

        // item stays null only for an empty list. The list widget asks for positions below
        // getCount, so an empty list produces no calls here.
        if ((mDataList != null) && (mDataList.size() > 0)) {
            item = mDataList.get(position);
        }

        holder.txtName.setText(item.name);
        return view;
    }

    class ViewHolder {
        TextView txtName;
    }
}
