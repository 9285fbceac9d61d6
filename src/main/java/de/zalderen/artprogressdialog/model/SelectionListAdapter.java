/*
 * Backs a list whose rows are either radio buttons or check boxes, chosen once by the constructor
 * flag, and keeps each row's checked state in its own item list rather than in the views. Items
 * are appended with addItem, which records each item's index, and the bulk selection methods and
 * getSelectedItems reach items through that stored position. getView inflates or reuses a row,
 * stores a holder as the row's tag and the row position as the button's tag, and registers the
 * adapter as the button's click listener. onClick reads that tag back to update the matching item,
 * and in single-selection mode lastSelection remembers the checked row so a new click can uncheck
 * it.
 */
package de.zalderen.artprogressdialog.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;

import de.zalderen.artprogressdialog.R;

import java.util.ArrayList;

public class SelectionListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Index of the item checked by the last radio click, or -1 for none; only onClick sets it and
     * Clear resets it, while the bulk selection methods leave it as it is.
     */
    private int lastSelection = -1;
    private ArrayList<ListItem> itemList = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Fixed at construction; true renders every row as a radio button, false as a check box.
     */
    private boolean singelSelectionFlag;

    public SelectionListAdapter(Context context, boolean singelSelection) {
        singelSelectionFlag = singelSelection;
        lastSelection = -1;
        itemList = new ArrayList();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the adapter list.
     */
    public void Clear() {
        this.itemList.clear();
        // Reset with the list, since an old index would point past the end of the emptied list.
        lastSelection = -1;
        notifyDataSetChanged();
    }

    /**
     * Adds an item to the adapter list.
     */
    public void addItem(@NonNull String text) {
        // The stored position is the current size, which is the index the item gets when appended,
        // so arrayPosition matches the list index as long as items are only appended and Clear
        // empties everything.
        ListItem item = new ListItem(false, this.itemList.size(), text);

        if (!this.itemList.contains(item)) {
            this.itemList.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * All values of the adapter will be set to "select"
     */
    public void selectAllItem() {
        if (this.itemList != null && itemList.size() > 0) {
            for (ListItem object: itemList) {
                // Indexes through arrayPosition, which relies on it matching the item's place in
                // the list.
                this.itemList.get(object.arrayPosition).checked = true;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * All values of the adapter will be set to "unselect"
     */
    public void unSelectAllItem() {
        if (this.itemList != null && itemList.size() > 0) {
            for (ListItem object: itemList) {
                this.itemList.get(object.arrayPosition).checked = false;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * An already selected value will be set to "unselect" An already "not selected value" will
     * be set to "select".
     */
    public void invertSelection() {
        if (this.itemList != null && itemList.size() > 0) {
            for (ListItem object: itemList) {
                if (this.itemList.get(object.arrayPosition).checked) {
                    this.itemList.get(object.arrayPosition).checked = false;
                } else {
                    this.itemList.get(object.arrayPosition).checked = true;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the array positions of all selected adapter items.
     *
     * @return an array with integer as result. The integer elements represent the positions
     * of all selected values within the adapter array.
     */
    public int[] getSelectedItems() {
        // Stays null, not an empty array, when the list is empty or nothing is checked, so callers
        // must test for null.
        int[] selectedPositions = null;
        if (itemList != null && itemList.size() > 0) {
            ArrayList<Integer> resultList = new ArrayList<>();
            for (ListItem object: itemList) {
                if (this.itemList.get(object.arrayPosition).checked) {
                    // Positions are collected in list order, so checked items at 0 and 2 of four
                    // give {0, 2}.
                    resultList.add(object.arrayPosition);
                }
            }

            if (resultList.size() > 0) {
                selectedPositions = new int[resultList.size()];
                for (int i = 0; i < resultList.size(); i++) {
                    selectedPositions[i] = resultList.get(i);
                }
            }
        }

        return selectedPositions;
    }

    @Override
    public int getCount() {
        return (this.itemList != null) ? this.itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (this.itemList != null) ? this.itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids repeat if the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means nothing can be recycled; a new row is inflated for the current mode
        // and its holder saved in the tag so later calls skip findViewById.
        if (view == null) {

            if (singelSelectionFlag) {
                view = layoutInflater.inflate(R.layout.radio_button_item, viewGroup, false);
                SingleViewHolder viewHolder = new SingleViewHolder();
                viewHolder.radioButton1 = (RadioButton) view.findViewById(R.id.lv_item_radio_button);
                // Long clicks are turned off so only a plain click reaches onClick.
                viewHolder.radioButton1.setOnLongClickListener(null);
                viewHolder.radioButton1.setLongClickable(false);
                viewHolder.radioButton1.setOnClickListener(this);
                view.setTag(viewHolder);
            } else {
                view = layoutInflater.inflate(R.layout.check_box_item, viewGroup, false);
                MultiViewHolder viewHolder = new MultiViewHolder();
                viewHolder.checkBox1 = (CheckBox) view.findViewById(R.id.lv_item_check_box);
                viewHolder.checkBox1.setOnLongClickListener(null);
                viewHolder.checkBox1.setLongClickable(false);
                viewHolder.checkBox1.setOnClickListener(this);
                view.setTag(viewHolder);
            }
        }

        // The holder type in the tag decides how to bind, so a reused row is bound the way it was
        // built.
        if (view.getTag() instanceof SingleViewHolder) {
            SingleViewHolder holder = (SingleViewHolder) view.getTag();
            holder.radioButton1.setChecked(this.itemList.get(position).checked);
            // Stores the row position on the button itself; onClick reads it back to find the
            // item, and rebinding updates it when a row is recycled for another position.
            holder.radioButton1.setTag(position);
            holder.radioButton1.setText(this.itemList.get(position).text);
        } else {
            MultiViewHolder holder = (MultiViewHolder) view.getTag();
            holder.checkBox1.setChecked(this.itemList.get(position).checked);
            holder.checkBox1.setTag(position);
            holder.checkBox1.setText(this.itemList.get(position).text);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Branches test the clicked view's tag: a holder tag leads to the first two cases, a
        // button view with an Integer position tag to the last two.
        if (view.getTag() instanceof MultiViewHolder) {
            int tagValue = (Integer) ((MultiViewHolder) view.getTag()).checkBox1.getTag();
            if (this.itemList.get(tagValue).checked) {
                this.itemList.get(tagValue).checked = false;
            } else {
                this.itemList.get(tagValue).checked = true;
            }

            notifyDataSetChanged();

        } else if (view.getTag() instanceof SingleViewHolder) {
            int tagValue = (Integer) ((SingleViewHolder) view.getTag()).radioButton1.getTag();

            if (lastSelection > -1) {
                this.itemList.get(lastSelection).checked = false;
            }
            if (!this.itemList.get(tagValue).checked) {
                this.itemList.get(tagValue).checked = true;
                lastSelection = tagValue;
            }

            notifyDataSetChanged();

        } else if ((view instanceof CheckBox) && (view.getTag() instanceof Integer)) {

            // The check box has already toggled itself, so its new state is copied into the item
            // and no redraw is needed.
            this.itemList.get((Integer) view.getTag()).checked = ((CheckBox) view).isChecked();

        } else if ((view instanceof RadioButton) && (view.getTag() instanceof Integer)) {

            // Unchecks the previous item before checking the new one; with lastSelection 1 and a
            // click on row 3, item 1 becomes false, item 3 true and lastSelection 3.
            if (lastSelection > -1) {
                this.itemList.get(lastSelection).checked = false;
            }

            int tagValue = (Integer) view.getTag();
            this.itemList.get(tagValue).checked = true;
            lastSelection = tagValue;

            // Redraw so the previously selected row's radio button is shown unchecked too.
            notifyDataSetChanged();
        }
    }

    private static class SingleViewHolder {
        public RadioButton radioButton1;
    }

    private static class MultiViewHolder {
        public CheckBox checkBox1;
    }

    /**
     * Per-row state kept in the adapter so checked flags survive view recycling; arrayPosition is
     * the item's index in itemList.
     */
    private class ListItem {
        private int arrayPosition;
        private boolean checked;
        private String text;

        public ListItem(boolean checked, int arrayPosition, String text) {
            this.checked = checked;
            this.arrayPosition = arrayPosition;
            this.text = text;
        }
    }
}
