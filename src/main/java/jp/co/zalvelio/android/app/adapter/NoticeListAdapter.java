/*
 * Binds NoticeData items to rows that show a title and a thumbnail loaded through a Volley
 * ImageLoader. Rows are recycled through a ViewHolder stored as the row view's tag. The thumbnail
 * ImageView's own tag holds the ImageContainer of its latest request, so a reused row can cancel
 * that request before it starts a new one. Items that are not NoticeData get no view.
 */
package jp.co.zalvelio.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.data.NoticeData;

public class NoticeListAdapter extends ArrayAdapter<Object> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Supplied by the caller; every row's thumbnail request goes through it.
     */
    private ImageLoader mImageLoader;

    public NoticeListAdapter(Context context, List<Object> items, ImageLoader imgloader) {
        super(context, 0, items);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = imgloader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);

        if (item instanceof NoticeData) {
            ViewHolder holder;
            View view = convertView;

            // A recycled view already carries the holder set in the inflate branch below, so the
            // findViewById lookups are skipped.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.list_info, null);

                final TextView title = (TextView) view.findViewById(R.id.textTitle);
                final ImageView image = (ImageView) view.findViewById(R.id.imageListThumb);

                holder = new ViewHolder();
                holder.mTitleText = title;
                holder.mImageThumb = image;

                view.setTag(holder);
            }

            // The tag holds the container returned by the previous get for this ImageView.
            // Cancelling it stops an image meant for an earlier position from landing in this
            // reused row.
            final ImageLoader.ImageContainer c = (ImageLoader.ImageContainer) holder.mImageThumb
                    .getTag();
            if (c != null) {
                c.cancelRequest();
            }

            final NoticeData data = (NoticeData) item;
            // titleの設定
            holder.mTitleText.setText(data.title);

            // Without a thumbnail URL no request is made and the image is cleared.
            if ( ! TextUtils.isEmpty(data.thumbnail)) {
                // The listener shows noimage_info_s while loading and on error, then the fetched
                // bitmap. The container stored as the view's tag is what the cancel above finds on
                // the next bind.
                final ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.mImageThumb,
                        R.drawable.noimage_info_s,
                        R.drawable.noimage_info_s);
                holder.mImageThumb.setTag(mImageLoader.get(data.thumbnail, listener));
            } else {
                holder.mImageThumb.setImageDrawable(null);
            }
            return view;
        }
        return null;
    }

    private class ViewHolder {
        TextView mTitleText;
        ImageView mImageThumb;
    }

}
