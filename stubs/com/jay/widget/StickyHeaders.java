// Stands in for com.jay.widget.StickyHeaders (com.github.Jay-Goo / sticky-headers-recyclerview, served by no registry):
// the interface the history adapters implement to mark header rows.
package com.jay.widget;

public interface StickyHeaders {
    boolean isStickyHeader(int position);
}
