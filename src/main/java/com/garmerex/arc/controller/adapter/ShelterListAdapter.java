/*
 * Flattens a feed of points of interest into one RecyclerView list of group headers, shelter rows
 * and group footers, and picks each row's layout from bit flags. setItems builds the item list and
 * a position-to-flags table side by side. getItemViewType reads that table, onCreateViewHolder
 * turns the flags into a holder, and onBindViewHolder fills the holder and routes clicks on
 * shelter rows to the listener.
 */
package com.garmerex.arc.controller.adapter;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.shelters.States;
import com.garmerex.arc.shelters.controller.SheltersFeedController;
import com.garmerex.arc.shelters.model.PointOfInterest;
import com.garmerex.arc.view.holder.ContactViewHolder;
import com.garmerex.arc.view.holder.ListFooterViewHolder;
import com.garmerex.arc.view.holder.ShelterListHeaderViewHolder;
import com.garmerex.arc.view.holder.ShelterViewHolder;
import com.garmerex.arc.view.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView.Adapter for displaying contacts or shelters.
 */
public class ShelterListAdapter extends RecyclerView.Adapter<ViewHolder> {

	/**
	 * View types are single bits, so one position can carry two of them: a shelter that ends its
	 * group is stored as 0x10 | 0x1000 = 0x1010.
	 */
	public static final int VIEW_TYPE_HEADER = 0x100;
	public static final int VIEW_TYPE_SHELTER = 0x10;
	public static final int VIEW_TYPE_CONTACT = 0x1;
	public static final int VIEW_TYPE_FOOTER = 0x1000;

	private List<Object> items = new ArrayList<>();
	/**
	 * Maps each item position to its view-type flags; setItems creates it, and it stays null until
	 * then while the list is empty.
	 */
	private SparseIntArray viewTypes;

	private OnItemClickListener<PointOfInterest> onItemClickListener;

	public ShelterListAdapter() {
	}

	public List<Object> getItems() {
		return items;
	}

	public SparseIntArray getViewTypes() {
		return viewTypes;
	}

	public void setOnItemClickListener(OnItemClickListener<PointOfInterest> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;

		// Bits are tested in this order, so the shelter test wins over the footer test: 0x1010 &
		// 0x10 == 0x10 gives a ShelterViewHolder, and only a bare 0x1000 gives a
		// ListFooterViewHolder.
		if ((viewType & VIEW_TYPE_CONTACT) == VIEW_TYPE_CONTACT) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
			holder = new ContactViewHolder(view);
		} else if ((viewType & VIEW_TYPE_SHELTER) == VIEW_TYPE_SHELTER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelter_list_item, parent, false);
			holder = new ShelterViewHolder(view);
		} else if ((viewType & VIEW_TYPE_FOOTER) == VIEW_TYPE_FOOTER) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
			holder = new ListFooterViewHolder(view);
		} else if ((viewType & VIEW_TYPE_HEADER) == VIEW_TYPE_HEADER) {
			holder = new ShelterListHeaderViewHolder(parent);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// Header and footer rows hold the group key string, and shelter rows hold a
		// PointOfInterest.
		Object item = items.get(position);
		if (holder instanceof ShelterListHeaderViewHolder) {
			String name = States.getFullStateName(String.valueOf(item));
			// If States finds no full state name for the key, the raw key is shown instead.
			item = TextUtils.isEmpty(name) ? item : name;
		}

		holder.populateView(item);

		if (item instanceof PointOfInterest) {
			holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						// The item is read from the list at click time, using the position
						// captured when this row was bound.
						onItemClickListener.onItemClicked(position, (PointOfInterest) items.get(position));
					}
				}
			});
		}
	}

	/**
	 * @param pois the underlying data for the adapter
	 */
	public void setItems(List<PointOfInterest> pois) {
		// Each non-empty group becomes its key, then its points of interest, then its key again; a
		// group K with shelters A and B adds [K, A, B, K] with flags [0x100, 0x10, 0x1010,
		// 0x1000].
		Map<String, Set<PointOfInterest>> sortedPoisMap = SheltersFeedController.sortAndGroupFeed(pois);
		// The list and the flag table are replaced rather than cleared, so a list obtained earlier
		// from getItems keeps the old rows.
		items = new ArrayList<>();
		viewTypes = new SparseIntArray(1);
		for (Map.Entry<String, Set<PointOfInterest>> entry : sortedPoisMap.entrySet()) {
			// only add the divider if we actually have entries to put under it
			if (entry.getValue().size() > 0) {
				items.add(entry.getKey());
				viewTypes.put(items.indexOf(entry.getKey()), VIEW_TYPE_HEADER);
				int x = 0;
				int y = entry.getValue().size();
				for (PointOfInterest item : entry.getValue()) {
					items.add(item);
					// flag the last item in its group with the footer bit
					viewTypes.put(items.indexOf(item), VIEW_TYPE_SHELTER | (x == y - 1 ? VIEW_TYPE_FOOTER : 0x0));
					x++;
				}
				items.add(entry.getKey());
				viewTypes.put(items.size() - 1, VIEW_TYPE_FOOTER);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// SparseIntArray.get returns 0 for a position that has no entry.
		return viewTypes.get(position);
	}
}
