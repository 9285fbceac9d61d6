/*
 * Shows a list of strings with either check boxes or radio buttons, chosen once by the
 * singleSelection constructor flag. Each ListItem keeps its checked state and its index in the
 * caller's array, so getSelectedItems reports positions in that array. getView builds each row in
 * code with a holder as the row's tag and writes the row position into the button's tag; onClick
 * reads that position, updates checked flags and asks for a redraw. In single mode lastSelection
 * remembers the checked row so the next choice can clear it.
 */
package de.zalderen.fast_connections.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectionListAdapter extends BaseAdapter implements View.OnClickListener{

    private ArrayList<ListItem> itemList;
    /**
     * Fixed at construction; it decides which holder type new rows get, and getView and onClick
     * branch on that holder type.
     */
    private boolean singelSelectionFlag;

    private float fontSize;
    /**
     * Position of the row checked by the last single-mode click, or -1 before any; used to uncheck
     * that row on the next choice.
     */
    private int lastSelection = -1;


    /**
     * Only String entries become rows, yet each keeps its original index: for {"a", 7, "b"} the
     * rows are "a" at 0 and "b" at 2, so getSelectedItems can return 2 although only two rows
     * exist. fontSize is later applied as a text size in scaled pixels.
     */
    public SelectionListAdapter(Object objects[], int fontSize, boolean singleSelection) {
        super();
        this.singelSelectionFlag = singleSelection;
        itemList = new ArrayList<>(objects.length);
        this.fontSize = fontSize;
        for (int i = 0; i < objects.length; i++) {
            if(objects[i] instanceof String) {
                String str = (String) objects[i];
                itemList.add(new ListItem(false, i, str));
            }
        }
    }

    public void selectAllItem(){

        // An empty list skips the redraw.
        if(itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                item.checked = true;

            }
            notifyDataSetChanged();
        }
    }

    public void unSelectAllItem(){

        if(itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                item.checked = false;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Flips every flag; with rows a, b, c and only b checked, a and c end up checked.
     */
    public void invertSelection(){

        if(itemList != null && itemList.size() > 0) {
            for (ListItem item : itemList) {
                if(item.checked){
                    item.checked = false;
                }else {
                    item.checked = true;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the caller-array indexes of checked rows in list order, or null, not an empty array,
     * when nothing is checked or the list is empty.
     */
    public int[] getSelectedItems(){

        int[] selected = null;

        if(itemList != null && itemList.size() > 0) {
            ArrayList<Integer> selectedTemp = new ArrayList<>();

            for (ListItem item : itemList) {
                if(item.checked){
                    selectedTemp.add(item.arrayPosition);
                }
            }

            if(selectedTemp.size() > 0){
                selected = new int[selectedTemp.size()];

                for (int i = 0; i < selectedTemp.size(); i++) {
                    selected[i] = selectedTemp.get(i);
                }
            }
        }

        return selected;
    }

    @Override
    public int getCount() {
        int size = 0;
        if(itemList != null){
            size = itemList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        if(itemList != null) {
            return itemList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Both modes start from an empty LinearLayout; the holder created for the mode is stored
        // as its tag, which later tells getView and onClick which kind of row it is.
        if (convertView == null) {
            if(singelSelectionFlag){
                convertView = new LinearLayout(parent.getContext());
                convertView.setTag(createSingleSelectionListView(convertView));
            } else {
                convertView = new LinearLayout(parent.getContext());
                convertView.setTag(createMultiSelectionListView(convertView));
            }
        }

        if(convertView.getTag() instanceof SelectionListAdapter.SingleViewHolder){
            SingleViewHolder singleViewHolder = (SingleViewHolder) convertView.getTag();

            singleViewHolder.radioButton1.setChecked(itemList.get(position).checked);
            // The position tag is rewritten on every bind because recycled rows change position
            // and onClick reads it back from here.
            singleViewHolder.radioButton1.setTag(position);

            singleViewHolder.textView2.setText(itemList.get(position).text);
        }else{
            // Any other tag is taken to be a MultiViewHolder, which holds for every row this
            // adapter creates.
            MultiViewHolder multiViewHolder = (MultiViewHolder) convertView.getTag();

            multiViewHolder.checkBox1.setChecked(itemList.get(position).checked);
            multiViewHolder.checkBox1.setTag(position);

            multiViewHolder.textView2.setText(itemList.get(position).text);
        }

        return convertView;
    }

    /**
     * The row and the check box both listen for clicks, so tapping either updates the item; long
     * clicks on the box are disabled.
     */
    private MultiViewHolder createMultiSelectionListView(View convertView) {

        convertView.setOnClickListener(this);

        CheckBox checkBox = new CheckBox(convertView.getContext());
        checkBox.setOnLongClickListener(null);
        checkBox.setLongClickable(false);
        checkBox.setOnClickListener(this);

        TextView textView = new TextView(convertView.getContext());
        textView.setTextSize(fontSize);

        ((LinearLayout) convertView).addView(checkBox);
        ((LinearLayout) convertView).addView(textView);

        MultiViewHolder multiViewHolder = new MultiViewHolder();
        multiViewHolder.checkBox1 = checkBox;
        multiViewHolder.textView2 = textView;

        return multiViewHolder;
    }

    /**
     * Same layout as the multi-selection row, with a radio button in place of the check box.
     */
    private SingleViewHolder createSingleSelectionListView(View convertView) {

        convertView.setOnClickListener(this);

        RadioButton radioButton = new RadioButton(convertView.getContext());
        radioButton.setOnLongClickListener(null);
        radioButton.setLongClickable(false);
        radioButton.setOnClickListener(this);

        TextView textView = new TextView(convertView.getContext());
        textView.setTextSize(fontSize);

        ((LinearLayout) convertView).addView(radioButton);
        ((LinearLayout) convertView).addView(textView);

        SingleViewHolder singleViewHolder = new SingleViewHolder();
        singleViewHolder.radioButton1 = radioButton;
        singleViewHolder.textView2 = textView;

        return singleViewHolder;
    }

    @Override
    public void onClick(View v) {

        // Row clicks carry a holder tag and button clicks an Integer position tag, so each click
        // takes exactly one branch.
        if (v.getTag() instanceof MultiViewHolder) {
            int position = (int) ((MultiViewHolder) v.getTag()).checkBox1.getTag();

            // A row click toggles the flag, e.g. a checked row becomes unchecked, then redraws so
            // the check box follows.
            if(itemList.get(position).checked){
                itemList.get(position).checked = false;
            }else{
                itemList.get(position).checked = true;
            }
            notifyDataSetChanged();
        }else if (v.getTag() instanceof SingleViewHolder){
            int position = (int) ((SingleViewHolder) v.getTag()).radioButton1.getTag();

            // Clears the previous choice first; if the clicked row was that choice it is unchecked
            // here and checked again below, so tapping the selected row keeps it selected.
            if(lastSelection > -1){
                itemList.get(lastSelection).checked = false;
            }

            if(!itemList.get(position).checked){
                itemList.get(position).checked = true;
                lastSelection = position;
            }
            notifyDataSetChanged();
        } else if (v instanceof CheckBox && v.getTag() instanceof Integer) {
            int position = (int) v.getTag();
            CheckBox checkBox = (CheckBox) v;

            itemList.get(position).checked = checkBox.isChecked();
        } else if (v instanceof RadioButton && v.getTag() instanceof Integer){
            int position = (int) v.getTag();

            if(lastSelection > -1){
                itemList.get(lastSelection).checked = false;
            }
            itemList.get(position).checked = true;
            lastSelection = position;
            notifyDataSetChanged();
        }
    }


    /**
     * arrayPosition is the index in the constructor's array, which differs from the row position
     * when non-String entries were skipped.
     */
    private class ListItem{
        private int arrayPosition;
        private boolean checked;
        private String text;


        public ListItem(boolean checked, int position, String text){
            this.checked = checked;
            this.arrayPosition = position;
            this.text = text;
        }
    }

    private static class MultiViewHolder {
        public CheckBox checkBox1;
        public TextView textView2;
    }

    private static class SingleViewHolder {
        public RadioButton radioButton1;
        public TextView textView2;
    }

}
