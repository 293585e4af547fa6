/*
 * Stand-in for io.doist.recyclerviewext.sticky_headers.StickyHeaders (Doist RecyclerViewExtensions, not served by
 * Maven Central): the adapter tells which items are section headers.
 */
package io.doist.recyclerviewext.sticky_headers;

public interface StickyHeaders {

    boolean isStickyHeader(int position);
}
