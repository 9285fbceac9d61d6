/*
 * Supplies grid cells, each an image with a description text, from an in-memory list of
 * GridViewAdapterItem objects, and can run one shared loading animation on a cell's image. Items
 * are added, inserted, removed or cleared through the mutators, which notify observers so the grid
 * rebinds; remove lets the caller put off that notification. getView inflates a cell only when no
 * recycled view is passed in, caches its text and image views in a ViewHolder tag, then binds the
 * item at that position. The add and clear methods are synchronized on the adapter, while remove
 * and the read methods are not.
 */
package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {

    private LayoutInflater vi;
    private ArrayList<GridViewAdapterItem> chartViewItems;
    private int viewResourceID;
    private int textViewID;
    private int imageViewID;
    /**
     * One animation instance, started on every cell whose item is in the loading state. When it is
     * null, loading items are drawn without any animation. Setting it does not rebind, so it takes
     * effect on the next getView.
     */
    private Animation animation;


    public GridViewAdapter(Context ctx, int viewResourceID, int textViewID, int imageViewID) {
        this.viewResourceID = viewResourceID;
        this.textViewID = textViewID;
        this.imageViewID = imageViewID;
        vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chartViewItems = new ArrayList<>();
    }

    private static class ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder() {
        }
    }

    public synchronized boolean addItem(GridViewAdapterItem item) {
        if(chartViewItems == null)
            return false;
        if(item == null)
            return false;
        boolean result = chartViewItems.add(item);
        notifyDataSetChanged();
        return result;
    }

    /**
     * Inserts at index i and shifts the later items. i must lie between 0 and the current size, or
     * List.add throws. A successful insert always returns true, because List.add(int, E) gives no
     * result.
     */
    public synchronized boolean addItem(int i, GridViewAdapterItem item) {
        if(chartViewItems == null)
            return false;
        if(item == null)
            return false;
        chartViewItems.add(i, item);
        notifyDataSetChanged();
        return true;
    }

    @Nullable
    public GridViewAdapterItem remove(int i, boolean notify) {
        if(chartViewItems == null)
            return null;
        if(chartViewItems.size() <= 0)
            return null;
        GridViewAdapterItem result = chartViewItems.remove(i);
        if(notify) {
            notifyDataSetChanged();
        }
        return result;
    }


    public synchronized void clearChartViewItems() {
        if(chartViewItems == null)
            return;
        // Returns early when the list is already empty, so no needless change notification is
        // sent.
        if(chartViewItems.size() <= 0)
            return;
        chartViewItems.clear();
        notifyDataSetChanged();
    }

    public void setLoadingAnimation(Animation animation) {
        this.animation = animation;
    }


    /**
     * The number of items in the grid.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return chartViewItems.size();
    }

    /**
     * Returns the item at the given position, or <code>null</code> if the
     * list is empty.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if(chartViewItems == null)
            return null;
        if(chartViewItems.size() <= 0)
            return null;
        return chartViewItems.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		/* Has the view already been created? */
        View view;
        view = convertView;
        if (view == null) {
			/*
			 * Create a new view and keep its child views in a view holder.
			 */
            view = vi.inflate(viewResourceID, null);
            // Long presses are disabled once, when a cell is first inflated; recycled cells keep
            // that setting.
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = view.findViewById(textViewID);
            viewHolder.imageView = view.findViewById(imageViewID);
            view.setTag(viewHolder);
        }

        GridViewAdapterItem item = chartViewItems.get(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.textView.setText(item.getDescription());
        viewHolder.imageView.setImageBitmap(item.getImage());
        // setAnimation(null) detaches any animation left from an item this recycled cell showed
        // before, so only loading items animate.
        if(item.isLoadingAnimationShown()) {
            if(animation != null) {
                viewHolder.imageView.startAnimation(animation);
            }
        } else {
            viewHolder.imageView.setAnimation(null);
        }
        return view;
    }
}
