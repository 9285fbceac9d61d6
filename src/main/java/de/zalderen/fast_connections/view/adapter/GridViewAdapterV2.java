/*
 * Backs a grid of labelled icons held in an in-memory list of GridViewAdapterItem entries. The
 * add, insert and clear methods change the list and call notifyDataSetChanged so the attached grid
 * asks getView again, while remove notifies only when asked. getView inflates the given layout
 * once per new cell, caches its TextView in a ViewHolder stored as the view's tag, then writes the
 * item's description, draws its bitmap above the text, and dims the text when the parent is
 * disabled. The add and clear methods are synchronized on the adapter.
 */
package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.zalderen.fast_connections.model.Utility;

import java.util.ArrayList;

public class GridViewAdapterV2 extends BaseAdapter {

    /**
     * Ordered list behind the grid; the position passed to getView, getItem and remove is an index
     * into it.
     */
    private ArrayList<GridViewAdapterItem> gridViewAdapterItems;

    private LayoutInflater layoutInflater;

    /**
     * Layout resource inflated for each new cell; textViewID must name a TextView inside that
     * layout, since getView casts the found view to TextView.
     */
    private int viewResourceID;
    private int textViewID;


    public GridViewAdapterV2(@NonNull Context context, int viewResourceID, int textViewID) {
        super();

        this.viewResourceID = viewResourceID;
        this.textViewID = textViewID;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViewAdapterItems = new ArrayList<>();
    }

    /**
     * Appends at the end; a null item is ignored, returns false and triggers no redraw.
     */
    public synchronized boolean addItem(GridViewAdapterItem gridViewAdapterItem){
        boolean result = false;

        if (gridViewAdapterItems != null && gridViewAdapterItem != null) {
            result = gridViewAdapterItems.add(gridViewAdapterItem);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Inserts at index and shifts later items right; as with ArrayList.add, an index below 0 or
     * above the current size throws IndexOutOfBoundsException. Returns true whenever the item was
     * non-null.
     */
    public synchronized boolean addItem(int index, GridViewAdapterItem gridViewAdapterItem){
        boolean result = false;

        if (gridViewAdapterItems != null && gridViewAdapterItem != null){
            gridViewAdapterItems.add(index, gridViewAdapterItem);
            result = true;
            notifyDataSetChanged();
        }
        return result;
    }

    @Nullable
    public GridViewAdapterItem remove(int index, boolean notifyDataSetChanged) {
        GridViewAdapterItem gridViewAdapterItem = null;

        if (gridViewAdapterItems != null && gridViewAdapterItems.size() > 0){
            gridViewAdapterItem = gridViewAdapterItems.remove(index);
            if (notifyDataSetChanged){
                notifyDataSetChanged();
            }
        }
        return gridViewAdapterItem;
    }

    /**
     * Notifies only when something was actually removed, so clearing an empty grid causes no
     * redraw.
     */
    public synchronized void clearChartViewItems(){
        if (gridViewAdapterItems != null && gridViewAdapterItems.size() > 0) {
            gridViewAdapterItems.clear();
            notifyDataSetChanged();
        }
    };

    @Override
    public int getCount() {
        return gridViewAdapterItems.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // An empty list yields null instead of an exception; otherwise position must be in range.
        if (gridViewAdapterItems == null || gridViewAdapterItems.size() <= 0) {
            return null;
        } else {
            return gridViewAdapterItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed before
        // them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled cell is available; every new cell gets a holder
        // tag, so recycled cells always carry one, and long presses on it are switched off.
        if (convertView == null) {
            convertView = layoutInflater.inflate(viewResourceID, null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);

            ViewHolder holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(textViewID);
            convertView.setTag(holder);
        }

        //prepare layout
        GridViewAdapterItem adapterItem = gridViewAdapterItems.get(position);
        ViewHolder tag =((ViewHolder)convertView.getTag());

        // set description
        tag.textView.setText(adapterItem.getDescription());

        //Icon
        Bitmap iconBitmap = adapterItem.getImage();
        // The drawable is placed above the text; a null bitmap clears it so a recycled cell does
        // not keep the previous item's icon.
        if (iconBitmap != null) {
            Drawable icon = Utility.getDrawableFromBitmap(tag.textView.getResources(), iconBitmap);
            tag.textView.setCompoundDrawables(null, icon, null, null);
        } else {
            tag.textView.setCompoundDrawables(null, null, null, null);
        }

        // Grey out not selectable View
        if (parent != null) {
            if(parent.isEnabled()) {
                tag.textView.setAlpha(1f);
            } else{
                tag.textView.setAlpha(.4f);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView textView;
    }
}
