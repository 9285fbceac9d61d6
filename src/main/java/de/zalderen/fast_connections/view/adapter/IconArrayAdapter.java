/*
 * Shows a single-choice list in which each row pairs a label and a drawable resource with a radio
 * button on the right. The checked array holds one flag per row; setChecked leaves at most one
 * flag true and calls notifyDataSetChanged, after which getView copies each flag onto its row's
 * radio button. Clicks on a row or on its radio button both reach onClick, which reads the row
 * position from the radio button's tag and passes it to setChecked. Rows are built in code, so
 * getView never uses the layout resource given to the superclass.
 */
package de.zalderen.fast_connections.view.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    /**
     * Labels, indexed by the same position as images and checked.
     */
    private String[] items;

    private List<Integer> images;
    /**
     * One selection flag per image; its length comes from the images array, so images needs at
     * least as many entries as objects or binding a later row throws.
     */
    private boolean checked[];


    public IconArrayAdapter(Context context, @NonNull String[] objects, @NonNull Integer[] images) {
        super(context, android.R.layout.select_dialog_item, objects);

        this.items = objects;

        this.images = Arrays.asList(images);
        checked = new boolean[images.length];

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        SingleViewHolder singleViewHolder;
        // New rows are a RelativeLayout with the text view pinned left and the radio button pinned
        // right, both vertically centred; the holder is stored as the row's tag so onClick and
        // later getView calls can reach the children.
        if (convertView == null) {
            convertView = new RelativeLayout(parent.getContext());
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(10,0,10,0);
            // The row itself listens for clicks, so tapping anywhere on it selects that position.
            convertView.setOnClickListener(this);

            singleViewHolder = new SingleViewHolder();
            singleViewHolder.radioButton1 = new RadioButton(convertView.getContext());
            singleViewHolder.radioButton1.setOnLongClickListener(null);
            singleViewHolder.radioButton1.setLongClickable(false);
            singleViewHolder.radioButton1.setOnClickListener(this);

            singleViewHolder.textView2 = new TextView(convertView.getContext());
            singleViewHolder.textView2.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            ((RelativeLayout) convertView).addView(singleViewHolder.textView2, textViewLayoutParams);

            RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            ((RelativeLayout) convertView).addView(singleViewHolder.radioButton1, checkBoxLayoutParams);

            convertView.setTag(singleViewHolder);
        }

        // Rows built above always carry a SingleViewHolder; any other convertView is returned
        // unchanged.
        if(convertView.getTag() instanceof SingleViewHolder){
            singleViewHolder = (SingleViewHolder) convertView.getTag();

            // The position is stored on the radio button on every bind, because recycled rows move
            // between positions and onClick reads the current one from this tag.
            if(checked[position]){
                singleViewHolder.radioButton1.setChecked(true);
                singleViewHolder.radioButton1.setTag(position);
            }else{
                singleViewHolder.radioButton1.setChecked(false);
                singleViewHolder.radioButton1.setTag(position);
            }


            // From API 17 the icon goes on the start side, which becomes the right side in
            // right-to-left layouts; older versions fall back to the left side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                singleViewHolder.textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                singleViewHolder.textView2.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }

            // 12 dp converted to pixels for the current screen density, e.g. 24 px at a density of
            // 2.0.
            int dp12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
            singleViewHolder.textView2.setCompoundDrawablePadding(dp12);

            singleViewHolder.textView2.setText(items[position]);
        }

        return convertView;
    }

    /**
     * Marks only position as checked and clears every other flag; a position outside 0 to
     * length-1, such as -1, clears all of them.
     */
    public void setChecked(int position){
        for (int i = 0; i < checked.length; i++) {
            checked[i] = i == position;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first checked position, or -1 when nothing is selected.
     */
    public int getSelectedIndex(){
        for (int i = 0; i < checked.length; i++) {
            if(checked[i]) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onClick(View v) {
        // A row click carries the holder as its tag and the position on its radio button; a radio
        // button click carries the position directly as an Integer tag.
        if(v.getTag() instanceof SingleViewHolder){
            SingleViewHolder singleViewHolder = (SingleViewHolder) v.getTag();

            setChecked((int) singleViewHolder.radioButton1.getTag());
        } else if(v instanceof RadioButton && v.getTag() instanceof Integer){
            setChecked((Integer) v.getTag());
        }
    }


    private static class SingleViewHolder {
        public RadioButton radioButton1;
        public TextView textView2;
    }
}
