/*
 * Runs the start screen: it records display and memory figures in the preference store, wires six
 * tile frames to their screens and checks the storage permission. onCreate initialises the
 * PreferenceManager singleton before setting values on it, then finds each frame and registers
 * this activity as its click listener. onClick matches the clicked view's id against those frames
 * and either starts the linked activity or, for import/export, opens a chooser whose entries
 * depend on network state, a stored watercloud account and external storage. A denied storage
 * permission for request code 200 can show a dialog that finishes the activity. A public helper
 * also builds a demo measurement from a ramp or a noisy bell curve.
 */
package de.zalderen.drulo.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.ProgramPermission;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.model.net.NetworkConnection;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;
import de.zalderen.fast_connections.view.event.OnDialogMultiChoiceItemsEventListener;

import java.util.Date;

/**
 * The Class StartScreenActivity.
 */
public class StartScreenActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Each frame stays null when its view is missing from the layout, and onClick checks for null
	 * before comparing ids.
	 */
	private FrameLayout observeMeasurementFrameLayout	= null;
	private FrameLayout readMeasurementFrameLayout 		= null;
	private FrameLayout programMeasurementFrameLayout	= null;
	private FrameLayout settingsFrameLayout					= null;
	private FrameLayout importExportFrameLayout 		= null;
	private FrameLayout savedMeasurementFrameLayout	= null;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		this.setContentView(R.layout.activity_start_screen);
		
		// Preference Manager starten...
    PreferenceManager.getInstance().initPreferenceManager(this, "de.zalderen.drulo");
    // Save some UI Parameter.
    PreferenceManager.getInstance().setSystemDensityDpi(this.getResources().getDisplayMetrics().densityDpi);
    // density is the scale factor and densityDpi the dots per inch, both taken from the current
    // display metrics.
    PreferenceManager.getInstance().setSystemDensity(this.getResources().getDisplayMetrics().density);
    
    ActivityManager actManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    
    // When no ActivityManager is returned, 1024*1024*512 = 536,870,912 bytes, that is 512 MiB, is
    // stored instead of the memInfo.totalMem byte count.
    if (actManager != null ) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        PreferenceManager.getInstance().setTotalDeviceMemory(memInfo.totalMem);
        
    }else
            PreferenceManager.getInstance().setTotalDeviceMemory(1024*1024*512);					
    
    //Request Write external Storage Permission...
		ProgramPermission programPermission = new ProgramPermission(this);

    
		observeMeasurementFrameLayout = (FrameLayout) findViewById(R.id.fram_layout_start_screen_observe_measurement);		
		if(observeMeasurementFrameLayout != null)
			observeMeasurementFrameLayout.setOnClickListener(this);
		
		readMeasurementFrameLayout = (FrameLayout) findViewById(R.id.fram_layout_start_screen_read_measurement);
		if(readMeasurementFrameLayout != null)
			readMeasurementFrameLayout.setOnClickListener(this);
		
		programMeasurementFrameLayout = (FrameLayout) findViewById(R.id.fram_layout_start_screen_program_measurement);
		if(programMeasurementFrameLayout != null)
			programMeasurementFrameLayout.setOnClickListener(this);
		
		settingsFrameLayout	= (FrameLayout) findViewById(R.id.fram_layout_start_screen_settings);
		if(settingsFrameLayout != null)
			settingsFrameLayout.setOnClickListener(this);
		
		
		importExportFrameLayout = (FrameLayout) findViewById(R.id.fram_layout_start_screen_import_export);
		if(importExportFrameLayout != null)
			importExportFrameLayout.setOnClickListener(this);
		
		savedMeasurementFrameLayout = (FrameLayout) findViewById(R.id.fram_layout_start_screen_saved_measurements);
		if(savedMeasurementFrameLayout != null)
			savedMeasurementFrameLayout.setOnClickListener(this);
		
		// Check and ask for write external storage permission.
		if(	programPermission.hasStoragePermission() == false){						
			// If the permission is missing and requestStoragePermissions returns false, a dialog
			// appears whose button opens the app settings and then finishes this activity; a true
			// result leaves the answer to onRequestPermissionsResult.
			if(programPermission.requestStoragePermissions() == false){
					
				// Show warning dialog and end activity!
				String message = Utility.getStringValue(this, R.string.permission_storage);
					
					
				Utility.showOKDialog(new OnDialogActionEventListener() {

					@Override
					public void onDialogAction(int button) {
						//Opens the package's detail settings in which you may change the permission!

						new ProgramPermission(StartScreenActivity.this).openApplicationSettings();
						// Runs right after the settings page is requested, closing this start
						// screen.
						finish();
					}
				}, message, this);
					
			}
		}else{
			// Permission OK...
		}
		
	}// END_METHOD onCreate

	
	@Override
	public void onRequestPermissionsResult(int requestCode,	@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Only request code 200 is handled; other codes fall through the switch untouched.
			case 200:

				// At least two results are needed; with fewer, nothing happens.
				if (grantResults.length > 1) {
					
					// The warning appears only when both the first and the second result are
					// denied; if either was granted, the method returns without further action.
					if(	grantResults[0] != PackageManager.PERMISSION_GRANTED &&
							grantResults[1] != PackageManager.PERMISSION_GRANTED){
						
						// Show warning dialog and end activity!
						String message = Utility.getStringValue(this, R.string.permission_storage);


						Utility.showOKDialog(new OnDialogActionEventListener() {

							@Override
							public void onDialogAction(int button) {
								//Opens the package's detail settings in which you may change the permission!

								new ProgramPermission(StartScreenActivity.this).openApplicationSettings();
								finish();
							}
						}, message, this);

					}// END_IF Write Permission
				}	// END_IF more than one grant result
			
			break;

			
		}// END_SWITCH
		
	}// END_METHOD onRequestPermissionsResult

	
	
	@Override
	public void onClick(View clickView) {
		
		// Each frame is checked in its own if, not an else-if chain, and a frame starts its screen
		// only when its id equals the clicked view's id.
		if(observeMeasurementFrameLayout != null &&
			 observeMeasurementFrameLayout.getId() == clickView.getId()){		
			
			this.startActivity(ObserveMeasurementActivity.class);
			
		}
		
		if(readMeasurementFrameLayout != null &&
				 readMeasurementFrameLayout.getId() == clickView.getId()){		
			
			this.startActivity(ReadMeasurementActivity.class);
			
		}
		
		if(programMeasurementFrameLayout != null &&
				 programMeasurementFrameLayout.getId() == clickView.getId()){		
			
			this.startActivity(ProgramMeasurementActivity.class);
			
		}
		
		if(settingsFrameLayout != null &&
				 settingsFrameLayout.getId() == clickView.getId()){		
			
			this.startActivity(SettingsActivity.class);
			
		}
		
		if(savedMeasurementFrameLayout != null &&
				 savedMeasurementFrameLayout.getId() == clickView.getId()){		
			
			this.startActivity(SavedMeasurementsActivity.class);
			
		}
		
		if(importExportFrameLayout != null && 
			importExportFrameLayout.getId() == clickView.getId()){
			
			// Import/export needs a connected network; without one, only an OK dialog with the
			// turn-on message appears.
			if(NetworkConnection.isNetworkConnected(this))
				this.showContextDialog();
			else
				Utility.showOKDialog(null, Utility.getStringValue(this, R.string.import_watercloud_turn_on_wifi_or_mob), this);
			
		}
		
	}// END_METHOD
	
	
	
	
	/**
	 * Overloads Activity.startActivity with a Class parameter; the inner call passes an Intent, so
	 * it resolves to the framework method rather than recursing.
	 */
	private void startActivity(Class<?> activityClass) {

		this.startActivity(new Intent(this, activityClass));
		
	}// END_METHOD startActivity
	
	
	
	private void showContextDialog(){
		
	  String mailButton			= Utility.getStringValue(this, R.string.button_email);
	  String sdCardButton		= Utility.getStringValue(this, R.string.button_export_sd_card);
	  // Environment.getExternalStorageState() returns "mounted" when external storage is usable,
	  // so only then is the SD card entry offered.
	  boolean externalMemoryAvaliable = "mounted".equals(Environment.getExternalStorageState());

		final CharSequence[] items;
		   
   // The entries depend on both conditions: with an account and mounted storage the list is mail,
   // "Export", SD card; with neither it is mail alone. "Export" is a literal, not a string
   // resource, and the click handler matches on that same text.
   if(PreferenceManager.getInstance().getWaterCloudAccount() != null){

			if(externalMemoryAvaliable)
				items = new CharSequence[]{mailButton, "Export", sdCardButton};
			else
				items	= new CharSequence[]{mailButton, "Export"};	
   	
   }else{
   	if(externalMemoryAvaliable)
			items = new CharSequence[]{mailButton, sdCardButton};
   	else
   		items	= new CharSequence[]{mailButton};
   }
	
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setItems(	items,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectetItem) {

				// Guards against an index beyond the array built above.
				if(selectetItem >= items.length)
					return;
				
				CharSequence item	= items[selectetItem];
				
				
				// Entries are matched by text equality, so the labels decide the action; both
				// "Export" and the mail entry only show a not-yet-available message.
				if(item.equals("Export") ){
					Utility.showOKDialog(null, Utility.getStringValue(StartScreenActivity.this, R.string.feature_not_avalibal_yet), StartScreenActivity.this);
					return;					
				}
				
				if(item.equals(mailButton) ){
					Utility.showOKDialog(null, Utility.getStringValue(StartScreenActivity.this, R.string.feature_not_avalibal_yet), StartScreenActivity.this);					
					return;					
				}
				
				// Only the SD card entry leads further, to the export file type choice.
				if(item.equals(sdCardButton)){
					onContextDialogItemSdCard();
					return;
				}
				
			}

        });
       
        builder.setCustomTitle(Utility.getDialogTitleTextView(this, Utility.getStringValue(this, R.string.bitmap_label_import_export)));
        builder.show();		
		
	}// END_METHOD showContextDialog
	
	
	private void onContextDialogItemSdCard(){
		
		// Index 0 is the Excel entry and index 1 the PDF entry, matching the checks in
		// onMultiChoice.
		final CharSequence[] items	=  new CharSequence[]{
																Utility.getStringValue(this, R.string.label_excel_file),
																Utility.getStringValue(this, R.string.label_pdf_file)
																};
		
		String createLable 	= Utility.getStringValue(this, R.string.label_create);
		String acceptButton = Utility.getStringValue(this, R.string.button_accept);
		String abortButton	= Utility.getStringValue(this, R.string.button_abort);
		
		Utility.showMultiChoiceItemsDialog(new OnDialogMultiChoiceItemsEventListener(){

			@Override
			public void onMultiChoice(Integer[] selectedIndices) {
			
			
				boolean createXlsFile = false;
				boolean createPdfFile = false;
				
				// Indices other than 0 and 1 are ignored; a null entry would throw when unboxed
				// for the comparison.
				for(Integer selected : selectedIndices){
					
					if(selected == 0)
						createXlsFile = true;
					else if(selected == 1)
						createPdfFile = true;
				}
			
				// With nothing selected, an attention dialog is shown and no export screen starts.
				if(		!createXlsFile &&
							!createPdfFile){
					
					String titel 	= Utility.getStringValue(	StartScreenActivity.this,
																					R.string.pc_dialog_titel_attention);

					String message = Utility.getStringValue(StartScreenActivity.this, R.string.pc_message_no_data_selected);
					
					Utility.showOKDialog(null, message, titel, StartScreenActivity.this);
					
					return;
				}	
			
				Intent intent	= null;
				int exportMode;
				
				// Both selected gives the combined mode, otherwise Excel alone or PDF alone; the
				// final else is reached only with PDF selected, since the no-selection case
				// returned above.
				if(createXlsFile && createPdfFile){
					// Create xls and pdf files...
					exportMode	= ExportMeasurementActivity.EXPORT_MODE_SDCARD_EXCEL_AND_PDF;
					
				}else
					
				if(createXlsFile){
					// Create xsl file only...
					exportMode	= ExportMeasurementActivity.EXPORT_MODE_SDCARD_EXCEL;
					
				}else{
					// Create pdf file only...
					exportMode	= ExportMeasurementActivity.EXPORT_MODE_SDCARD_PDF;
				}
				
				intent	= new Intent(StartScreenActivity.this, ExportMeasurementActivity.class);
				// The mode travels under the literal key "INTENT_ADDON_EXPORT_MODE"; whatever
				// reads it from the intent must use the same string.
				intent.putExtra("INTENT_ADDON_EXPORT_MODE", exportMode);

				StartScreenActivity.this.startActivity(intent);
			}}, createLable, acceptButton, abortButton, items, this);
		
	}// END_METHOD onContextDialogItemSdCard	
	
	
	
	
	// Demo data generator for a zkm measurement...
	public DruloMeasurementZKM generateDruloMeasurementZKM_DEMO_DATA(long startTime, String name, int valueCount, boolean addTemperatureSensor, boolean rampMode){
		
		// DateUtils gets this context before formatDateTime is used for the description.
		DateUtils.getInstance().setContext(this);
		
		// For name "Test" and startTime 1000 the measurement name becomes "Test_0_1000".
		String measurementName = name + "_" + 0 + "_" + startTime;
		String description = "Messung Test vom: " + DateUtils.getInstance().formatDateTime(startTime);
		
		
		int topRange						= 16000;
		int sampleRate					= 240;				// Sample rate in seconds.
		
		int averageStep				= 1;
		
		int[] pressureValues;											// All measurement values...
		int[] temperatureValues				= null;	// All temperature Value.
		
		// The temperature array exists only with the sensor flag; otherwise it stays null, and
		// every write to it is guarded by the same flag.
		pressureValues	= new int[valueCount];
		
		if(addTemperatureSensor)
			temperatureValues	= new int[valueCount];
		
		

		int topPressure		= 0;
		// lowPressure starts at 20000, above the first sample in either mode, so the first sample
		// always replaces it; with valueCount 0 the loop never runs and 20000 and 0 are stored as
		// start and end pressure.
		int lowPressure		= 20000;
		
		for (int i = 0; i < pressureValues.length; i++) {

			// Ramp mode stores 1, 2, ..., valueCount. The bell formula peaks at i = 0 with
			// 16000/sqrt(2π) ≈ 6383, minus up to 80 of random noise, and decays by
			// exp(-(4e-5/valueCount)·i²); for valueCount 100 and i 99 the factor is about
			// exp(-0.0039) ≈ 0.996.
			if(rampMode)
				// Rampe 1 - n...
				pressureValues[i] =i+1; 
			else
				// Gauss
				pressureValues[i] = (int)( ( ( 1 / (Math.sqrt(2* Math.PI) ) * Math.exp(-(4e-05F / (float)valueCount) *i*i) ) * topRange  - Math.random() * 80) );
			
			
			// The subtracted noise can push a sample below zero, so it is clamped to 0 before the
			// minimum and maximum are tracked.
			if (pressureValues[i] < 0)
				pressureValues[i] = 0;

			if (pressureValues[i] > topPressure)
				topPressure = pressureValues[i];
			if (pressureValues[i] < lowPressure)
				lowPressure = pressureValues[i];
			
			
			
			
			// In bell mode temperatures are random integers from 20 to 29, since
			// Math.random()*10+20 lies in [20, 30) before truncation; ramp mode repeats i+1.
			if(addTemperatureSensor){
				if(rampMode)
					temperatureValues[i]	= i+1;
				else
					temperatureValues[i] = (int)(Math.random()*10+20);
			}

		}// END_FOR
		
		// The third argument is the plain name, while the first is the decorated measurementName
		// built above.
		DruloMeasurementZKM measurementZKM = new DruloMeasurementZKM( 	measurementName, 
																																	description, 
																																	name, 
																																	topRange, 
																																	pressureValues.length,
																																	0, 
																																	pressureValues.length * 2, 
																																	300);

		measurementZKM.setAverageStep(averageStep);
		measurementZKM.setTemperatureSaved(addTemperatureSensor);
		
		// Optional...
		measurementZKM.setStartTime(startTime);
		// The end time spans valueCount - 1 intervals of 240 s in milliseconds; for 10 values it
		// is startTime + 2,160,000, and for 0 values it lands 240,000 before startTime.
		measurementZKM.setEndTime(startTime + (sampleRate * 1000L) * (pressureValues.length - 1));
		measurementZKM.setIntervalTime(sampleRate);
		// The lowest sample is stored as the start pressure and the highest as the end pressure.
		measurementZKM.setPressureStart(lowPressure);
		measurementZKM.setPressureEnd(topPressure);
		measurementZKM.setLiquidTight(1000);

		measurementZKM.setChartScaleModePressure(100);
		measurementZKM.setChartScaleModeTemperature(20);

		// Vaues...
		measurementZKM.setMeasurementVaues(pressureValues);
		measurementZKM.setShowPressureCurve(true);
		
		// GPS, Location... 
		measurementZKM.setLatitude(49.453214);
		measurementZKM.setLongitude(9.457891);
		measurementZKM.setAltitude(234.5);
		measurementZKM.setGpsSensor("GPS-Tablet");
		measurementZKM.setGpsTime(new Date());	
		
		// isTemperatureSaved reflects the flag set from addTemperatureSensor above, so
		// temperatureValues is non-null whenever it is attached here.
		if(measurementZKM.isTemperatureSaved()){
			measurementZKM.setShowTemperatureCurve(true);			
			measurementZKM.setTemperatureValues(temperatureValues);
		}
		
		
		return measurementZKM;
		}// END_METHOD
	
	
	
}// END_CLASS
