package de.zalderen.fast_connections.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.zalderen.fast_connections.R;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementParameter;

import java.util.ArrayList;

/**
 * This is a customized list selection adapter for item selection of a list.
 * It supports single and multiple item selection depends to the initial settings of
 *      member {@link #singelSelectionFlag} in the constructor of the class.
 * 
 */
public class DruloMeasurementParameterListSelectionAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Static, so it is loaded once from the first parent context and shared by all instances and
     * rows.
     */
    private static Drawable databaseBitmap; // the bitmap to indicate an item is stored inside the database

    /**
     * -1 means nothing is selected in single selection mode; otherwise this holds the index of the
     * checked item.
     */
    private int lastSelection; // the id of the last selected item
    private ArrayList<ListItem> itemList;
    private boolean singelSelectionFlag;
    private float fontSize;

    /**
     * fontSize is applied in scaled pixels (sp) to each row's text view.
     */
    public DruloMeasurementParameterListSelectionAdapter(int fontSize, boolean singelSelectionFlag) {
        // Set the selection mode of the adapter instance
        this.singelSelectionFlag = singelSelectionFlag;
        this.lastSelection = -1;
        this.itemList = new ArrayList<>();
        this.fontSize = fontSize;
    }

    /**
     * Call this function for adding a new item to the list.
     *
     * @param text           the text displayed in the item of the list
     * @param measurementParameter the item
     * @return true if the item has been added
     */
    public boolean addDruloMeasurement(String text, DruloMeasurementParameter measurementParameter) {
        if (text == null || measurementParameter == null) {
            return false;
        }

        // The id is the current size, so each item's arrayPosition equals its index in the list.
        // The selection loops, getSelectedItems and the button tags all rely on this.
        int id = itemList.size();
        itemList.add(id, new ListItem(false, id, text, measurementParameter));
        this.notifyDataSetChanged();
        return true;
    }

    /**
     * Call this function to delete all items from the list and reset the last selection.
     * This function shopuld called before adding a complete new list.
     */
    public void clear() {
        // Redraws so the list view sees the empty list. lastSelection is reset
        // because indices start again at 0.
        itemList.clear();
        lastSelection = -1;
        this.notifyDataSetChanged();
    }

    /**
     * Function for select all items of the list.
     */
    public void selectAllItem() {
        if (itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                // Each item is looked up by its arrayPosition, which equals its index.
                itemList.get(item.arrayPosition).checked = true;
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Function for cancel all selected items from the list.
     */
    public void unSelectAllItem() {
        if (itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                itemList.get(item.arrayPosition).checked = false;
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Function to invert the selection of all items of the list. This means a selected item will marked
     *      as cancelled and a previous cancelled item will selected.
     */
    public void invertSelection() {
        if (itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                itemList.get(item.arrayPosition).checked = !itemList.get(item.arrayPosition).checked;
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns an array of all selected items. The members of the array are the id of an item.
     *      These id can be used to identify an item in the list.
     *
     * @return an array of all selected items
     */
    @Nullable
    public int[] getSelectedItems() {
        int[] selectedIds = null;
        if (itemList != null && itemList.size() > 0) {
            //the selected items collected inside an array list, because the
            //        count of selected items is not known
            ArrayList<Integer> selectedIdList = new ArrayList<Integer>();

            // Collects the indices in list order. For example, with items 0 and 2 checked the
            // result is {0, 2}.
            for (ListItem item : itemList) {
                if (itemList.get(item.arrayPosition).checked) { //item selected
                    selectedIdList.add(item.arrayPosition);
                }
            }

            if (selectedIdList.size() > 0) { //items has been selected
                selectedIds = new int[selectedIdList.size()];
                for (int i = 0; i < selectedIdList.size(); i++) { //transfer ArrayList<Integer> to the array int[selectedCount]
                    selectedIds[i] = selectedIdList.get(i);
                }
            }
        }
        // Returns null, not an empty array, when the list is empty or nothing is checked.
        return selectedIds;
    }

    /**
     * @return the size of the list
     */
    @Override
    public int getCount() {
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * @param position the position of the item in the list
     * @return the measurement parameter of the item
     */
    @Nullable
    @Override
    public DruloMeasurementParameter getItem(int position) {
        if (itemList != null) {
            ListItem listItem = itemList.get(position);
            if (listItem != null) {
                return listItem.druloMeasurementParameter;
            }
        }
        return null;
    }

    /**
     * Set the id of the item as position
     *
     * @param position the position of the item in the list
     * @return the id of the item at the specified position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the view of the current item based on the
     *
     * @param position    Index of the item
     * @param convertView previously filled view or null
     * @param parent      the parent view
     * @return The inflated view of the item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            // Loaded here because this is the first point where a context is available.
            if (databaseBitmap == null) {
                databaseBitmap = Utility.getDrawable(parent.getContext(), R.drawable.ic_ab_save_black);
            }
            // The row is built only for a new view, and its tag holds the holder for the chosen
            // mode.
            if (singelSelectionFlag) {
                v = new LinearLayout(parent.getContext());
                v.setTag(createSingleSelectionListView(v));
            } else {
                v = new LinearLayout(parent.getContext());
                v.setTag(createMultiSelectionListView(v));
            }
        } else {
            v = convertView;
        }

        ListItem listItem = itemList.get(position);
        // The holder type decides the binding, not the flag, so it always matches the widgets the
        // row was built with.
        if (v.getTag() instanceof SingleViewHolder) {
            SingleViewHolder holder = (SingleViewHolder) v.getTag();

            holder.radioButton.setChecked(listItem.checked);
            // The button's tag carries the current position, so onClick finds the right item after
            // the row is recycled.
            holder.radioButton.setTag(position);
            holder.textView.setText(listItem.text);
            if (listItem.isSavedInDB()) {
                holder.savedIndicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.savedIndicatorView.setVisibility(View.GONE);
            }
        } else { // multiple selection
            MultiViewHolder holder = (MultiViewHolder) v.getTag();

            holder.checkBox.setChecked(listItem.checked);
            holder.checkBox.setTag(position);
            holder.textView.setText(listItem.text);
            if (listItem.isSavedInDB()) {
                holder.savedIndicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.savedIndicatorView.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * Creates the view of an item in the list for multiple selection.
     * @param v the linear layout of the item
     */
    private MultiViewHolder createMultiSelectionListView(View v) {
        // Both the row and the checkbox use this adapter as their click listener; onClick tells
        // them apart by their tags.
        v.setOnClickListener(DruloMeasurementParameterListSelectionAdapter.this);
        //checkBox is added to the linear layout
        CheckBox checkBox = new CheckBox(v.getContext());
        //setOnLongClickListener(null) and setLongClickable(false) to avoid that the system sets
        //      view as a long clickable view.
        checkBox.setOnLongClickListener(null);
        checkBox.setLongClickable(false);
        checkBox.setOnClickListener(DruloMeasurementParameterListSelectionAdapter.this);

        // Add the text view next to the check box
        TextView textView = new TextView(v.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        TextView savedInDBView = new TextView(v.getContext());
        // Converts 5 dp to pixels, truncated. For example, density 2.0 gives 10 px.
        savedInDBView.setPadding((int)(5 * PreferenceManager.getInstance().getSystemDensity()), 0, 0, 0);
        savedInDBView.setCompoundDrawablesWithIntrinsicBounds(databaseBitmap, null, null, null);

        ((LinearLayout)v).addView(checkBox);
        // The text takes the width left beside the box and the mark, so the mark keeps its size.
        ((LinearLayout)v).addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ((LinearLayout)v).addView(savedInDBView);
        ((LinearLayout)v).setGravity(Gravity.CENTER_VERTICAL);
        MultiViewHolder viewHolder = new MultiViewHolder();
        viewHolder.checkBox = checkBox;
        viewHolder.textView = textView;
        viewHolder.savedIndicatorView = savedInDBView;

        return viewHolder;
    }

    /**
     * Creates the view of an item in the list for single selection mode.
     *
     * @param v the linear layout of the item
     */
    private SingleViewHolder createSingleSelectionListView(View v) {
        v.setOnClickListener(DruloMeasurementParameterListSelectionAdapter.this);
        RadioButton radioButton = new RadioButton(v.getContext());
        //setOnLongClickListener(null) and setLongClickable(false) to avoid that the system sets
        //      view as a long clickable view.
        radioButton.setOnLongClickListener(null);
        radioButton.setLongClickable(false);
        radioButton.setOnClickListener(DruloMeasurementParameterListSelectionAdapter.this);

        // Add the text view next to the radio button
        TextView tv = new TextView(v.getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        TextView savedInDBView = new TextView(v.getContext());
        savedInDBView.setPadding((int)(5 * PreferenceManager.getInstance().getSystemDensity()), 0, 0, 0);
        savedInDBView.setCompoundDrawablesWithIntrinsicBounds(databaseBitmap, null, null, null);

        ((LinearLayout)v).addView(radioButton);
        // The text takes the width left beside the button and the mark, so the mark keeps its size.
        ((LinearLayout)v).addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ((LinearLayout)v).addView(savedInDBView);
        ((LinearLayout)v).setGravity(Gravity.CENTER_VERTICAL);
        SingleViewHolder viewHolder = new SingleViewHolder();
        viewHolder.radioButton = radioButton;
        viewHolder.textView = tv;
        viewHolder.savedIndicatorView = savedInDBView;

        return viewHolder;
    }

    /**
     * Handles the click event of the item.
     *
     * @param v view which is inside the item to handle the click event, it can be a view of the item
     *          itself or a view inside a view of the item, depends to the implementation of the item
     */
    @Override
    public void onClick(View v) {
        // A row click arrives with the holder as its tag; a direct button click arrives with the
        // position as its tag.
        if (v.getTag() instanceof MultiViewHolder) {
            int id = (int) ((MultiViewHolder) v.getTag()).checkBox.getTag();
            itemList.get(id).checked = !itemList.get(id).checked; //toggle the selection of the item

            notifyDataSetChanged();
        } else if (v.getTag() instanceof SingleViewHolder) {
            int id = (int) ((SingleViewHolder) v.getTag()).radioButton.getTag();

            // Clicking the row that is already selected unchecks it and then checks it again, so a
            // row click never clears the single selection.
            if (lastSelection > -1) { //last selection exist
                itemList.get(lastSelection).checked = false; //set the last position to unselected
            }
            if (!itemList.get(id).checked) { //select the item if it is not selected
                itemList.get(id).checked = true;
                lastSelection = id;
            }
            notifyDataSetChanged();
        }else if (v instanceof CheckBox && v.getTag() instanceof Integer) {
            int id = (int) v.getTag();
            // The checkbox has already toggled itself, so its state is copied rather than toggled,
            // and no redraw is needed.
            itemList.get(id).checked = ((CheckBox)v).isChecked(); //change the selection of the item
        } else if (v instanceof RadioButton && v.getTag() instanceof Integer) {
            if (lastSelection > -1) { //last selection exist
                itemList.get(lastSelection).checked = false; //set the last position to unselected
            }
            //set the new lastSelection
            int id = (int) v.getTag();
            // A radio click always selects; the previous item is cleared first so that only one
            // stays checked.
            itemList.get(id).checked = true; //set the current selected item position to selected
            lastSelection = id;
            notifyDataSetChanged(); //call for redrawing the list
        }
    }

    /**
     * private model class of a single item
     */
    private class ListItem {
        private boolean checked;
        private int arrayPosition;
        private String text;
        private DruloMeasurementParameter druloMeasurementParameter;

        ListItem(boolean checked, int arrayPosition, String text, DruloMeasurementParameter druloMeasurementParameter) {
            this.checked = checked;
            this.arrayPosition = arrayPosition;
            this.text = text;
            this.druloMeasurementParameter = druloMeasurementParameter;
        }

        /**
         * A null parameter counts as saved. addDruloMeasurement never stores one, so the
         * parameter's own flag decides.
         */
        public boolean isSavedInDB() {
            if (druloMeasurementParameter != null) {
                return druloMeasurementParameter.isSavedIdDb();
            }
            return true;
        }
    }

    private static class MultiViewHolder {
        CheckBox checkBox;
        TextView textView;
        TextView savedIndicatorView;
    }

    private static class SingleViewHolder {
        RadioButton radioButton;
        TextView textView;
        TextView savedIndicatorView;
    }
}
