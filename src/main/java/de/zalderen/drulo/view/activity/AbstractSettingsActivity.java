/*
 * Base settings screen that loads activity_grid_view and gives subclasses its GridView through a
 * protected field, with an optional back label and headline. A click on the back label finishes
 * the activity. Grid item clicks that are GridViewAdapterItem entries are passed on to the
 * subclass's onGridViewAdapterItemClick. onCreate does not set this activity as the grid's item
 * click listener.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;

/**
 * provide the base for the settings activity.
 */
public abstract class AbstractSettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private TextView backFrameLayout;
    protected GridView gridView;
    private TextView headLine;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_view);

        this.backFrameLayout = (TextView) findViewById(R.id.tv_grid_view_back_label);
        // The back label may be absent from the layout; then no click listener is set and onClick
        // never finishes the activity.
        if (this.backFrameLayout != null)
        {
            this.backFrameLayout.setOnClickListener(this);
        }
        this.headLine = (TextView) findViewById(R.id.tv_grid_view_headline);


        this.gridView = (GridView) findViewById(R.id.gv_grid_view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Object item = parent.getAdapter().getItem(position);
        // Items of any other type are ignored.
        if (item instanceof GridViewAdapterItem)
        {
            onGridViewAdapterItemClick(((GridViewAdapterItem) item));
        }
    }

    @Override
    public void onClick(View view)
    {

        // The clicked view is matched by id, not by reference, so any view with the back label's
        // id that uses this listener also finishes the activity.
        if (this.backFrameLayout != null && this.backFrameLayout.getId() == view.getId())
        {
            finish();
        }
    }

    protected void setHeadlineText(String text)
    {
        // If the layout has no headline view, the text is silently dropped.
        if (headLine != null)
        {
            this.headLine.setText(text);
        }
    }

    abstract protected void onGridViewAdapterItemClick(GridViewAdapterItem gridViewAdapterItem);
}
