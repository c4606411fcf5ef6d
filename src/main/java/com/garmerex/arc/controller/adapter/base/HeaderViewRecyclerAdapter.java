/*
 * Keeps header and footer views in lists and maps each adapter position onto them or onto the
 * wrapped adapter. Positions 0 to headers-1 are headers, then come the wrapped items, then the
 * footers. A data observer registered on the wrapped adapter at construction re-sends its change
 * notices shifted by the header count. Each view type carries the header or footer index, so
 * onCreateViewHolder can find the view again. Only the wrapped adapter's items are ever bound.
 */
package com.garmerex.arc.controller.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows fixed header views above and footer views below its items. Wrapped
 * items keep their own view types and positions; header and footer rows use negative types.
 */
public class HeaderViewRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Header types are MIN_VALUE + index and footer types are MIN_VALUE/2 + index, so the wrapped
	 * view types must stay outside both ranges. With 2 headers, 5 items and 1 footer, position 1
	 * has type MIN_VALUE + 1 and position 7 has type MIN_VALUE/2.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

	private final T wrapped;
	private final List<View> headers = new ArrayList<>();
	private final List<View> footers = new ArrayList<>();

	public HeaderViewRecyclerAdapter(T wrapped) {
		this.wrapped = wrapped;
		wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override public void onChanged() {
				notifyDataSetChanged();
			}

			// A wrapped position p becomes p + header count, so a change at 3 is reported at 5
			// when there are two headers.
			@Override public void onItemRangeChanged(int start, int count) {
				notifyItemRangeChanged(start + getHeaderCount(), count);
			}

			@Override public void onItemRangeInserted(int start, int count) {
				notifyItemRangeInserted(start + getHeaderCount(), count);
			}

			@Override public void onItemRangeRemoved(int start, int count) {
				notifyItemRangeRemoved(start + getHeaderCount(), count);
			}

			@Override public void onItemRangeMoved(int from, int to, int count) {
				// A move is reported as a full refresh rather than as a shifted move.
				notifyDataSetChanged();
			}
		});
	}

	public T getWrappedAdapter() {
		return wrapped;
	}

	public int getWrappedItemCount() {
		return wrapped.getItemCount();
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public int getFooterCount() {
		return footers.size();
	}

	public void addHeaderView(View view) {
		headers.add(view);
		// The new header is the last header, so its position is headers.size() - 1, and all
		// wrapped items and footers shift down by one.
		notifyItemInserted(headers.size() - 1);
	}

	public void addFooterView(View view) {
		footers.add(view);
		// After the add, the new footer is the last row of the whole list.
		notifyItemInserted(getItemCount() - 1);
	}

	public void removeFooterView(int index) {
		footers.remove(index);
		// The position is computed after the removal, but the header and item counts are
		// unchanged, so it is the removed footer's old position.
		notifyItemRemoved(getHeaderCount() + getWrappedItemCount() + index);
	}

	@Override
	public int getItemCount() {
		return headers.size() + wrapped.getItemCount() + footers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) {
			return TYPE_HEADER + position;
		}
		int inner = position - headers.size();
		if (inner < wrapped.getItemCount()) {
			return wrapped.getItemViewType(inner);
		}
		return TYPE_FOOTER + inner - wrapped.getItemCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Subtracting the base type recovers the index into headers or footers. Any other type
		// belongs to the wrapped adapter.
		if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
			return new FixedViewHolder(headers.get(viewType - TYPE_HEADER));
		}
		if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
			return new FixedViewHolder(footers.get(viewType - TYPE_FOOTER));
		}
		return wrapped.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int inner = position - headers.size();
		// Header and footer views are shown as they were added and need no binding. Wrapped
		// holders get their position minus the header count.
		if (!(holder instanceof FixedViewHolder) && inner >= 0 && inner < wrapped.getItemCount()) {
			wrapped.onBindViewHolder(holder, inner);
		}
	}

	private static class FixedViewHolder extends RecyclerView.ViewHolder {
		FixedViewHolder(View view) {
			super(view);
		}
	}
}
