/*
 * Shows the settings overview as a grid of four tiles, each built from a label, a bitmap and a
 * numeric item type. onCreate fills the adapter, and the inherited grid view sends clicks to
 * onGridViewAdapterItemClick. That method maps the item type to the settings activity to start.
 * The tile bitmaps live in static fields, so they are loaded once and reused by later instances.
 */
package de.zalderen.drulo.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.GridViewAdapterItemFactory;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterV2;

/**
 * This class handles the settings-overview-activity.
 */
public class SettingsActivity extends AbstractSettingsActivity {

	// Preloaded bitmap-images
	private static Bitmap programSettingsBitmap;
	/**
	 * Static, so these are shared by every instance and loaded only when still null.
	 */
	private static Bitmap druloSettingsBitmap;
	private static Bitmap firmwareUpdateBitmap;
	private static Bitmap watercloudSettingsBitmap;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the headline
		setHeadlineText(Utility.getStringValue(this, R.string.bitmap_label_settings));

		// select gridView items and add them
		if (programSettingsBitmap == null) programSettingsBitmap = Utility.loadBitmap(this,R.drawable.m_ic_program_settings);
		if (druloSettingsBitmap == null) druloSettingsBitmap = Utility.loadBitmap(this, R.drawable.m_ic_drulo_settings);
		if (firmwareUpdateBitmap == null) firmwareUpdateBitmap = Utility.loadBitmap(this, R.drawable.m_ic_firware_update);
        if (watercloudSettingsBitmap == null) watercloudSettingsBitmap = Utility.loadBitmap(this,R.drawable.m_ic_wc_settings);

		// gridView comes from AbstractSettingsActivity; without it no tiles are added.
		if (gridView != null) {
			GridViewAdapterV2 adapter = new GridViewAdapterV2(this, R.layout.grid_view_tile, R.id.tv_grid_view_label);
            // The last argument is the item type that the switch in onGridViewAdapterItemClick
            // matches, so the codes 100, 500, 131 and 101 must stay the same in both places.
            adapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(this,R.string.settings_overview_program_settings), programSettingsBitmap,100));
            adapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(this, R.string.settings_overview_drulo_settings),druloSettingsBitmap,500));
            adapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(this, R.string.settings_overview_firmware_update),firmwareUpdateBitmap,131));
            adapter.addItem(GridViewAdapterItemFactory.createRawItem(Utility.getStringValue(this,R.string.settings_overview_watercloud_settings), watercloudSettingsBitmap,101));

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
	} // onCreate

	@Override
	protected void onGridViewAdapterItemClick(GridViewAdapterItem item) {

        // Item types without a case are ignored, and no activity starts.
        switch (item.getItemType()){
            case 100:
                startActivity(SettingsProgramActivity.class);
                break;
            case 500:
                startActivity(SettingsDruloActivity.class);
                break;
            case 131:
                startActivity(DruloFirmwareUpdateActivity.class);
                break;
            case 101:
                startActivity(SettingsWatercloudActivity.class);
                break;
        }
	}

	/**
	 * Helper that starts the given activity class with an explicit intent.
	 */
	private void startActivity(Class<?> cls){
		Intent i = new Intent(this,cls);
		startActivity(i);
	}
}
