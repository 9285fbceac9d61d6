/*
 * Builds a settings screen with two grid tiles, program information and data deletion, and reacts
 * to taps on them. onCreate fills the grid adapter with tiles tagged by item type 104 and 105, and
 * onGridViewAdapterItemClick switches on those same numbers, so both places must change together.
 * Tile 104 builds a program info dialog from string resources and the package version. Tile 105
 * asks for confirmation, then reinitialises the database tables on a background task while a
 * progress dialog covers the screen.
 */
package de.zalderen.drulo.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import de.zalderen.artprogressdialog.view.dialog.SweetProgramInfoDialog;
import de.zalderen.drulo.R;
import de.zalderen.drulo.model.GridViewAdapterItemFactory;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterItem;
import de.zalderen.fast_connections.view.adapter.GridViewAdapterV2;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

/**
 * The Class SettingsProgramActivity is responsible for showing the available program 
 * settings.
 */
@SuppressWarnings("unused")
public class SettingsProgramActivity extends AbstractSettingsActivity{

	/**
	 * Static, so the decoded images are shared by every instance of this screen; each is loaded
	 * only while it is still null, normally once per process.
	 */
	private static Bitmap programInfoBitmap;
	private static Bitmap deleteDataBitmap;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		this.setHeadlineText(Utility.getStringValue(this, R.string.settings_overview_program_settings));	
		
		if(programInfoBitmap == null)
			programInfoBitmap	= Utility.loadBitmap(this, R.drawable.m_ic_program_settings_info);

		if(deleteDataBitmap == null)
			deleteDataBitmap	= Utility.loadBitmap(this, R.drawable.m_ic_program_settings_delete_data);
			
		
		// Without a grid view the tiles and the click listener are skipped, so no item click can
		// reach onGridViewAdapterItemClick.
		if(gridView != null){
			GridViewAdapterV2 adapter = new GridViewAdapterV2(this, R.layout.grid_view_tile, R.id.tv_grid_view_label);
			
			// The third argument is the item type that onGridViewAdapterItemClick switches on; 104
			// here must match the case there, as 105 must below.
			adapter.addItem(GridViewAdapterItemFactory.createRawItem(	Utility.getStringValue(this, R.string.program_settings_program_info),
																								programInfoBitmap,
																								104));
			
			adapter.addItem(GridViewAdapterItemFactory.createRawItem(	Utility.getStringValue(this, R.string.program_settings_program_delet_data),
																								deleteDataBitmap,
																								105));
			
				
			
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		}		
	}

	@Override
	protected void onGridViewAdapterItemClick(GridViewAdapterItem item) {
		switch(item.getItemType()){
		case 104:
			//Program Info.
			this.showProgramInfoDialog();
			break;
		case 105:

			// Daten löschen...
			String button_yes = Utility.getStringValue(this, R.string.button_yes);		
			String button_no	= Utility.getStringValue(this, R.string.button_no);			
			String dialog_message = Utility.getStringValue(this, R.string.pc_dialog_should_list_delete);
			
			// Only Dialog.BUTTON_POSITIVE leads to clearDatabase; the negative button or any other
			// value falls through the inner switch and leaves the data untouched.
			Utility.showYesNoDialog(new OnDialogActionEventListener() {

				@Override
				public void onDialogAction(int button) {
					switch (button){
							case Dialog.BUTTON_POSITIVE:
								clearDatabase();
								break;
					}
				}
			} , dialog_message, button_yes, button_no, this);

			break;
		}
	}

	private void showProgramInfoDialog() {
		String buttonClose = Utility.getStringValue(this, R.string.button_close);
		String headline	= Utility.getApplicationName(this);

		// Program Version...
		String programVersionLable	= Utility.getStringValue(this, R.string.dialog_prog_info_prog_version_label);
		// Starts as "?" so the dialog still shows a value when the package info is null or reading
		// it throws; for versionCode 12 and versionName "1.4" the text becomes "12 / 1.4".
		String programVersionValue	= "?";
		
		try{
			PackageInfo pInfo	= MyApplication.getPackageInfo();
			if(pInfo != null)
				programVersionValue	= "" + pInfo.versionCode + " / " + pInfo.versionName;
			else
				programVersionValue	= "?";
		
		}catch (Exception e){}

		String companyLable		= Utility.getStringValue(this, R.string.dialog_prog_info_company_lable);
		// Name, street and place become three lines joined by newlines, in that order.
		String companyValue		= Utility.getStringValue(this, R.string.dialog_prog_info_company_name)  + "\n";
		companyValue						= companyValue
		 																+ Utility.getStringValue(this, R.string.dialog_prog_info_company_street) + "\n"
		 																+ Utility.getStringValue(this, R.string.dialog_prog_info_company_place);
		 
		String phoneLable	= Utility.getStringValue(this, R.string.dialog_prog_info_phone_label);
		String phoneValue	= Utility.getStringValue(this, R.string.dialog_prog_info_phone);
		
		String wwwLable		= Utility.getStringValue(this, R.string.dialog_prog_info_www_label);
		String wwwValue		= Utility.getStringValue(this, R.string.dialog_prog_info_www);

		
		SweetProgramInfoDialog programInfoDialog  = new SweetProgramInfoDialog(this, 3);
		
		programInfoDialog.setConfirmButtonText(buttonClose)
										.setTitleText(headline)
										.setProgramVersionLableText(programVersionLable)
										.setProgramVersionValueText(programVersionValue)
										.setCompanyNameLableText(companyLable);
		
		// The chain ends with show(), so every setter above and in this chain runs before the
		// dialog appears.
		programInfoDialog.setCompanyNameValueText(companyValue)
										.setPhoneLableText(phoneLable)
										.setPhoneValueText(phoneValue)
										.setInternetLableText(wwwLable)
										.setInternetValueText(wwwValue)
										.show();
	}
	
	
	private void clearDatabase(){
		// The last argument makes the progress dialog indeterminate; it stays up until
		// onPostExecute dismisses it.
		final ProgressDialog processDialog	= ProgressDialog.show(	this,
																										Utility.getStringValue(this, R.string.pc_dialog_titel_wait),
																										Utility.getStringValue(this, R.string.pc_dialog_message_still_deleting),
																										true);		
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				
				// Runs off the UI thread; an exception is returned as the result instead of
				// thrown, so it can be reported on the UI thread in onPostExecute.
				try {
					DbTransactionManager.getInstance().reinitializeDataBaseTables(getContentResolver());
					
				} catch (Exception e) {
					return e;
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				 // Dismissed first in every case so the progress dialog never stays open; a null
				 // result means success and shows nothing further.
				 processDialog.dismiss();
				 
				 if(result instanceof Exception){
					 // The exception becomes a message and details pair, shown in a detail dialog
					 // without a title.
					 DetailExceptionMessage exceptionMessage= ExceptionWrapper.getExceptionMessage ((Exception)result, SettingsProgramActivity.this);
					 
					 Utility.showDetailDialog(null, 
																		exceptionMessage.getMessage(),
																		exceptionMessage.getDetails(),
																		SettingsProgramActivity.this, 
																		R.string.button_detailes);				 
				 }
			}
			
		}.execute((Object)null);
		
		
	}

}// END_CLASS
