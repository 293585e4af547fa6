/*
 * Supplies rows for a list of plain strings: each row inflates the list_license layout and shows
 * the item as text in its textLib view.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.zalvelio.android.app.R;

public class LicenseListAdapter extends ArrayAdapter<Object> {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The resource id 0 passed to the superclass goes unused because getView builds every row
     * itself; the inflater is looked up once here and then kept for every row.
     */
    public LicenseListAdapter(Context context, String[] items) {
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        View view = null;

        // A new row is inflated on every call and convertView is ignored; with a null parent, the
        // layout params from the layout's root element are not applied.
        view = mInflater.inflate(R.layout.list_license, null);
        final TextView textLib = (TextView) view.findViewById(R.id.textLib);
        textLib.setText((String) item);

        return view;
    }
}
