/*
 * Shows one flyer image from a file path in a zoomable image view, decoding the file off the main
 * thread. onCreateView starts a thread running mDecodeFile, which decodes with RGB_565 and posts
 * the bitmap to the view on the UI thread, retrying after an out-of-memory error. onStart and
 * onStop toggle the view's paused state with the fragment's visibility.
 */
package jp.co.zalvelio.android.app.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zalvelio.android.app.R;
import jp.co.zalvelio.android.app.ui.ImageViewTouchBase;
import jp.co.zalvelio.android.app.utils.LogUtil;

public class FlyerImageDetailFragment extends BaseFragment {

    private static final String EXTRA_PATH = "path";
    private static final String TAG = FlyerImageDetailFragment.class.getSimpleName();
    private ImageViewTouchBase mImageView;
    /**
     * Counts out-of-memory failures across all decode attempts of this fragment and is never
     * reset, so at most two retries happen in total.
     */
    private int mErrorCount;
    private Runnable mDecodeFile = new Runnable() {
        @Override
        public void run() {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, halving the memory a full-size
            // flyer needs.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                String path = getArguments().getString(EXTRA_PATH);
                if (!TextUtils.isEmpty(path)) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    // Skipped when the fragment has no activity by the time decoding finishes; a
                    // null result from decodeFile is passed to the view unchanged.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageBitmapResetBase(bitmap, true);
                            }
                        });
                    }
                }
            } catch (OutOfMemoryError e) {
                LogUtil.w(TAG, e);
                mErrorCount++;
                // Trace: the first failure makes the count 1 and retries, the second makes it 2
                // and retries, and the third makes it 3 and gives up.
                if (mErrorCount < 3) {
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        LogUtil.w(TAG, e1);
                    }
                    // The retry runs on a fresh thread after a garbage-collection request and a
                    // 100 ms pause, giving memory a chance to be freed.
                    new Thread(mDecodeFile).start();
                }
            }
        }
    };

    public static FlyerImageDetailFragment newInstance(String path) {
        FlyerImageDetailFragment fragment = new FlyerImageDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_PATH, path);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flyer_image_detail, container, false);
        mImageView = (ImageViewTouchBase) view.findViewById(R.id.flyer_image);

        new Thread(mDecodeFile).start();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mImageView.setPaused(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        mImageView.setPaused(true);
    }
}
