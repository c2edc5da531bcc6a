// Stands in for com.jay.widget.StickyHeadersLinearLayoutManager (served by no registry): a plain LinearLayoutManager for
// an adapter that marks header rows (StickyHeaders); headers scroll with the list, they are not pinned.
package com.jay.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }
}
