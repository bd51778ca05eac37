package app.list;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;

public abstract class ItemListAdapter extends BaseAdapter {

	public Context context = null;
	public SparseArray<MenuItem2> items;
	public SparseIntArray viewTypes;

	public abstract void loadItems(SparseArray<MenuItem2> items);

	public ItemListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Get the position of the specified MenuItem enum value, this position
	 * refers to the position it's in the list.
	 * 
	 * @param item
	 *            the given MenuItem enum
	 * @return the position that is in list, -1 if the item is not found.
	 */
	public int indexOfItem(MenuItem2 item) {
		if (item == null)
			return -1;
		return (this.items != null && items.size() > 0) ?
				this.items.indexOfValue(item) : -1;
	}

	/**
	 * Collect the distinct layouts that {@code items} contains, so that each
	 * one gets its own view type.
	 * 
	 * @param items
	 *            the array which contains MenuItems instances.
	 * @return a {@link SparseIntArray}, which maps each view type index to a
	 *         layout id.
	 */
	public final SparseIntArray collectViewTypes(SparseArray<MenuItem2> items) {
		if (items == null || items.size() <= 0)
			return new SparseIntArray();

		SparseIntArray viewTypes = new SparseIntArray();
		int viewTypeCounter = 0;

		for (int i = 0; i < items.size(); i++) {
			// get(i) looks items up by key, so keys are expected to run 0 to size() - 1; a gap
			// yields null and throws here.
			MenuItem2 item = items.get(i);
			int value = item.getLayoutRes();

			if (viewTypes.indexOfValue(value) < 0) {
				// if value is not present in viewTypes
				viewTypes.append(viewTypeCounter++, value);
			}
		}
		return viewTypes;
	}

	@Override
	public int getCount() {
		// Items load lazily on first use; getViewTypeCount repeats this so whichever call comes
		// first initialises both fields.
		if (this.items == null) {
			// initalize the SparseArray and collect viewTypes
			this.items = new SparseArray<>();
			loadItems(items);

			this.viewTypes = collectViewTypes(this.items);
		}

		return (this.items == null) ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed 0 rather than null when nothing is loaded.
		return (this.items == null) ? 0 : this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		MenuItem2 item = (items == null) ? null : items.get(position);
		return (item == null) ? -1 : (item.ordinal());
	}

	@Override
	public int getItemViewType(int position) {
		MenuItem2 item = (items == null) ? null : items.get(position);
		int layoutRes = (item == null) ? -1 : item.getLayoutRes();

		// Returns -1 for a missing item or unknown layout, and throws if viewTypes has not been
		// collected yet.
		return viewTypes.indexOfValue(layoutRes);
	}

	@Override
	public int getViewTypeCount() {
		if (this.viewTypes == null) {
			// initalize the SparseArray and collect viewTypes
			this.items = new SparseArray<>();
			loadItems(items);

			this.viewTypes = collectViewTypes(this.items);
		}
		return Math.max(1, viewTypes.size());
	}
}
