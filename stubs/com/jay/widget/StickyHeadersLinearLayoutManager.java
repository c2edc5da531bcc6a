// Stands in for com.jay.widget.StickyHeadersLinearLayoutManager (served by no registry): a plain LinearLayoutManager that
// keeps its StickyHeaders adapter and the positions it marks as headers; headers scroll with the list, they are not pinned.
package com.jay.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter & StickyHeaders> extends LinearLayoutManager {

    private T adapter;

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        setAdapter(view.getAdapter());
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        setAdapter(newAdapter);
    }

    @SuppressWarnings("unchecked")
    private void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter instanceof StickyHeaders ? (T) adapter : null;
    }

    /** Positions the adapter marks as sticky headers. */
    List<Integer> getHeaderPositions() {
        List<Integer> positions = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.isStickyHeader(i)) {
                    positions.add(i);
                }
            }
        }
        return positions;
    }
}
