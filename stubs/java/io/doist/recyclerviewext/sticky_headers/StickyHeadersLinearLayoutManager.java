/*
 * Stand-in for io.doist.recyclerviewext.sticky_headers.StickyHeadersLinearLayoutManager (Doist
 * RecyclerViewExtensions, not served by Maven Central): lays the list out as a vertical LinearLayoutManager; the
 * headers scroll with their sections instead of staying pinned at the top.
 */
package io.doist.recyclerviewext.sticky_headers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }
}
