/*
 * Shows a watercloud settings screen with a single connect tile that opens an account import
 * dialog, gated on the camera permission. onCreate builds the tile with item type 150, then makes
 * sure a Bluetooth command service is loaded and started. A tap opens the import dialog at once
 * when the camera permission is held, or requests it; a granted answer for request code 220 then
 * opens the same dialog from onRequestPermissionsResult.
 */
package de.zalderen.drulo.view.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.GridViewAdapterItemFactory;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.bluetooth.BluetoothConnection;
import de.zalderen.fast_connections.view.DialogImportWatercloudAccount;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterV2;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

/**
 * The Class SettingsWatercloudActivity is responsible for shown available watercloud 
 * settings.
 */
@SuppressWarnings("unused")
public class SettingsWatercloudActivity extends AbstractSettingsActivity{

	/**
	 * Static, so the bitmap is shared by every instance and decoded only while it is null.
	 */
	private static Bitmap connectWatercloudBitmap;
	/**
	 * Created in onCreate before any tap can reach onGridViewAdapterItemClick, which uses it.
	 */
	private ProgramPermission programPermission;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		programPermission = new ProgramPermission(this);
		
		this.setHeadlineText(Utility.getStringValue(this, R.string.settings_overview_watercloud_settings));	
		
		if(connectWatercloudBitmap == null)
			connectWatercloudBitmap = Utility.loadBitmap(this, R.drawable.m_ic_wc_connect);
			
		
		if(gridView != null){
			GridViewAdapterV2 adapter = new GridViewAdapterV2(this, R.layout.grid_view_tile, R.id.tv_grid_view_label);
			
			adapter.addItem(GridViewAdapterItemFactory.createRawItem(	Utility.getStringValue(this, R.string.watercloud_settings_connect),
																	connectWatercloudBitmap,
																	150));			
			
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}
		
		// With the adapter off, the default adapter is loaded first and the service is loaded only
		// if not yet running; in this branch startCommandService is then called whenever the
		// service runs, even if it already did. With the adapter on, load and start happen only
		// when the service is not running.
		if(BluetoothConnection.getInstance().isBluetoothAdapterEnabled() == false){
			if(BluetoothConnection.getInstance().loadDefaultAdapter(this)){
				// Bluetooth Adapter geladen. Prüfen ob Bluetooth schon läuft?!
				boolean running	= BluetoothConnection.getInstance().isBluetoothRunning();
				
				// Wenn nicht dann starte es...
				if(running == false)
					running = BluetoothConnection.getInstance().loadCommandService();
				
				// running holds either the earlier running state or the result of
				// loadCommandService, so a failed load skips the start.
				if(running)
					BluetoothConnection.getInstance().startCommandService();
				
			}

		}else{
			// Bluetooth Adapter ist aktiv. Prüfen ob Bluetooth schon läuft?!
			if(BluetoothConnection.getInstance().isBluetoothRunning() == false){
				if(BluetoothConnection.getInstance().loadCommandService())
					BluetoothConnection.getInstance().startCommandService();
			}else{
				// OK, Bluetooth läuft schon...
			}
		}
	}

	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,	@NonNull String[] permissions, @NonNull int[] grantResults) {
		
		switch (requestCode) {
			case 220:
				// An empty result array, as for a cancelled request, does nothing; only the first
				// result is checked.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
						showWatercloudImportDialog();
				
					}else {
					
						// Show warning dialog
						String message = Utility.getStringValue(this, R.string.permission_camera);
					
					
						// Whichever button closes the dialog, the app's settings page is opened so
						// the permission can be granted there.
						Utility.showOKDialog(new OnDialogActionEventListener() {

							@Override
							public void onDialogAction(int button) {
								//Opens the package's detail settings in which you may change the permission!

								new ProgramPermission(SettingsWatercloudActivity.this).openApplicationSettings();
							}
						}, message, this);
					
					}
				}
			break;

		}// END_SWITCH
		
	}



	@Override
	protected void onGridViewAdapterItemClick(GridViewAdapterItem item) {
		switch (item.getItemType()){
		case 150:
			boolean permissionOK	= true;
			
			
			// permissionOK is cleared whenever the permission is missing, so then the import
			// dialog never opens from this method, whatever requestCameraPermissions returns.
			if(programPermission.hasCameraPermission() == false){
				permissionOK	= false;
				
				// A false result shows the warning dialog leading to the app settings; a true
				// result leaves the outcome to onRequestPermissionsResult.
				if(programPermission.requestCameraPermissions() == false){
					
					// Show warning dialog
					String message = Utility.getStringValue(this, R.string.permission_camera);
					
					Utility.showOKDialog(new OnDialogActionEventListener() {

						@Override
						public void onDialogAction(int button) {
							//Opens the package's detail settings in which you may change the permission!
							programPermission.openApplicationSettings();
						}
					}, message, this);
				}
				
			}
			
			if(permissionOK){
				// Permission OK. Perform action 
				showWatercloudImportDialog();
			}
			
			break;
		}		
	}
	
	
	private void showWatercloudImportDialog(){
		// The dialog gets this activity and the device ID from MyApplication.
		DialogImportWatercloudAccount importWatercloudAccount = new DialogImportWatercloudAccount(SettingsWatercloudActivity.this, MyApplication.getDeviceID());
		importWatercloudAccount.show();		
	}

	

}// END_CLASS
