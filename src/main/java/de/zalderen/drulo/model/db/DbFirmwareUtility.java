package de.zalderen.drulo.model.db;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import de.zalderen.drulo.R;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.firmware.FullFirmwareUpdate;

/**
 * This class exist to save operation with use of the DbTransactionManager and the AsyncTask.<br/>
 * Every saving and loading is done in his own AsyncTask, and his own Thread to prevent the ui from hanging.<br/>
 * <b>DO NOT</b> do a Manager operation called from a UI Thread without his own thread!!!<br/>
 * If the UI Thread do not get the finish message in normal time then android will kill the app to prevent hanging.<br/>
 *
 */
public class DbFirmwareUtility {
	/**
	 * One dialog is shared by every operation of this class. If two operations overlap, the second
	 * reuses the first one's dialog, and whichever finishes first dismisses it for both.
	 */
	private static ProgressDialog progressDialog = null;
	
	/**
	 * Shows the ProcessDialog, or updates it if it is already there.
	 * Close it again with the method {@link #stopProcessDialog() stopProcessDialog}.
	 * @param con
	 * @param title
	 * @param message
	 */
	private static void startProcessDialog(Context con, String title, String message){
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(con, title, message, true);
			progressDialog.show();
		} else {
			progressDialog.setMessage(message);
			progressDialog.setTitle(title);
			progressDialog.show();
		}
	}
	
	/**
	 * Dismisses the progress dialog.
	 */
	private static void stopProcessDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// This is reset even when the dialog was not showing, so the next start builds a new
		// dialog with the Context passed then.
		progressDialog = null;
	}
	
	/**
	 * This method save the given FullFirmwareUpdate to the DB if it is not null.
	 * The saving operation is done in an AsyncTask with an own Thread and the method inform an OnSaveEventListener
	 * if it has ended saving.<br/>
	 * <b>For the Listener!!!</b><br/>
	 * If the run through the method succeeded the answer for the listener is the return value of the method 
	 * {@link DbTransactionManager#saveFullFirmwareUpdateInDB(ContentResolver, FullFirmwareUpdate) 
	 * saveFullFirmwareUpdateInDB()}<-look there, or false if the FullFirmwareUpdate is null.<br/>
	 * If an exception was thrown a detail dialog is shown and the listener is not informed.
	 * @param con : A Context for the dialogs
	 * @param crs : A ContentResolver to save in to the DB
	 * @param firmwareUpdate : The FullFirmwareUpdate to save
	 * @param onSaveEventListener : An OnSaveEventListener to tell the external class that the saving is done,<br/>
	 *  if the value is NULL an error dialog is shown if the saving failed.
	 */
    public static void saveFullFirmwareUpdateToDB(final Context con, final ContentResolver crs, final FullFirmwareUpdate firmwareUpdate, final OnSaveEventListener onSaveEventListener){
		// The dialog is shown on the calling thread before the task starts, so this must be called
		// from the UI thread.
		DbFirmwareUtility.startProcessDialog(con, Utility.getStringValue(con,R.string.pc_dialog_titel_wait), Utility.getStringValue(con,R.string.pc_dialog_message_still_saving));
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				try{
					// A null update short-circuits, so the manager is never called and the result
					// is false.
					return firmwareUpdate != null && 
							DbTransactionManager.getInstance().
								saveFullFirmwareUpdateInDB(crs, firmwareUpdate);
				} catch(Exception e){
					// The exception is returned as the result instead of thrown. Dialogs can only
					// be shown in onPostExecute, which tells the two cases apart with instanceof.
					return e;
				}				
			}
			@Override
			protected void onPostExecute(Object result) {
				stopProcessDialog();
				// On an exception the listener is never called; only the detail dialog appears.
				if(result instanceof Exception){
					DetailExceptionMessage detailMessage = ExceptionWrapper.getExceptionMessage((Exception)result, con);
					Utility.showDetailDialog(null, detailMessage.getMessage(), detailMessage.getDetails(), con, R.string.button_detailes);
				} else if(onSaveEventListener != null){
					onSaveEventListener.onSavingEndedEvent((Boolean) result);
				} else if(!((Boolean)result)){
					String title = Utility.getStringValue(con, R.string.pc_dialog_titel_error);
					String message = Utility.getStringValue(con, R.string.pc_dialog_message_not_network_saved);
					Utility.showOKDialog(null, message, title, con);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * This method delete the given FullFirmwareUpdate from the DB.
	 * The deleting operation is done in an AsyncTask with an own Thread, if it fails an error dialog is shown.
	 * @param con : A Context for the dialogs
	 * @param crs : A ContentResolver to delete from the DB
	 * @param fullFirmwareUpdate : The FullFirmwareUpdate to delete
	 */
	public static void deleteFullFirmwareUpdateInDB(final Context con, final ContentResolver crs, final FullFirmwareUpdate fullFirmwareUpdate){
		deleteFullFirmwareUpdateInDB(con, crs, null, fullFirmwareUpdate);
	}
	
	/**
	 * This method delete all FullFirmwareUpdates from the DB that are for the targetDeviceClass.
	 * The deleting operation is done in an AsyncTask with an own Thread, if it fails an error dialog is shown.
	 * @param con : A Context for the dialogs
	 * @param crs : A ContentResolver to delete from the DB
	 * @param targetDeviceClass : The device class whose FullFirmwareUpdates are deleted
	 */
	public static void deleteAllFullFirmwareUpdateInDB(final Context con, final ContentResolver crs, final String targetDeviceClass){
		deleteFullFirmwareUpdateInDB(con, crs, targetDeviceClass, null);
	}
	
	/**
	 * DO NOT USE THIS METHOD. USE INTEAD {@link #deleteFullFirmwareUpdateInDB(Context, ContentResolver, FullFirmwareUpdate)} 
	 * or {@link #deleteAllFullFirmwareUpdateInDB(Context, ContentResolver, String)}
	 * @param con
	 * @param crs
	 * @param targetDeviceClass
	 * @param fullFirmwareUpdate
	 */
	private static void deleteFullFirmwareUpdateInDB(final Context con, final ContentResolver crs,final String targetDeviceClass, final FullFirmwareUpdate fullFirmwareUpdate){
		DbFirmwareUtility.startProcessDialog(con, Utility.getStringValue(con,R.string.pc_dialog_titel_wait), Utility.getStringValue(con,R.string.pc_dialog_message_still_deleting));
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				try{
					// A non-null device class takes precedence and the single update is then
					// ignored. The public overloads always pass null for one of the two.
					if(targetDeviceClass != null){						
						DbTransactionManager.getInstance().deleteAllFullFirmwareUpdate(crs,targetDeviceClass);
					}else{
						DbTransactionManager.getInstance().deleteFullFirmwareUpdate(crs,fullFirmwareUpdate);
					}
					// A null result means success, so onPostExecute shows nothing.
					return null;
				} catch(Exception e){
					return e;
				}				
			}
			@Override
			protected void onPostExecute(Object result) {
				stopProcessDialog();
				if(result instanceof Exception){
					DetailExceptionMessage detailMessage = ExceptionWrapper.getExceptionMessage((Exception)result, con);
					Utility.showDetailDialog(null, detailMessage.getMessage(), detailMessage.getDetails(), con, R.string.button_detailes);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	

	/**
	 * This loads all FullFirmwareUpdates for the targetDeviceClass from the DB.
	 * Thats done in an async, the loaded FullFirmwareUpdates are handed to the
	 * OnFullFirmwareUpdateLoadedEventListener if no exception was thrown.
	 * @param con
	 * @param crs
	 * @param targetDeviceClass
	 * @param onFullFirmwareUpdateLoadedEventListener
	 */
	public static void loadFullFirmwareUpdateFromDB(final Context con, final ContentResolver crs, final String targetDeviceClass, final OnFullFirmwareUpdateLoadedEventListener onFullFirmwareUpdateLoadedEventListener){
		DbFirmwareUtility.startProcessDialog(con, Utility.getStringValue(con,R.string.pc_dialog_titel_wait), Utility.getStringValue(con,R.string.pc_dialog_message_still_loading));
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				try{
					return DbTransactionManager.getInstance().loadFullFirmwareUpdatesFromDB(crs, targetDeviceClass);
				} catch(Exception e){
					return e;
				}				
			}
			@Override
			protected void onPostExecute(Object result) {
				stopProcessDialog();
				if(result instanceof Exception){
					DetailExceptionMessage detailMessage = ExceptionWrapper.getExceptionMessage((Exception)result, con);
					Utility.showDetailDialog(null, detailMessage.getMessage(), detailMessage.getDetails(), con, R.string.button_detailes);
				} else if(onFullFirmwareUpdateLoadedEventListener != null){
					// The cast expects the manager to return a FullFirmwareUpdate array. A null
					// result passes the cast and reaches the listener as null.
					onFullFirmwareUpdateLoadedEventListener.onFullFirmwareUpdateLoadedLoadedEvent((FullFirmwareUpdate[]) result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * This interface is package-private, so callers outside this package can only pass null as the
	 * save listener.
	 */
	interface OnSaveEventListener{
		void onSavingEndedEvent(boolean success);
	}
	
	public interface OnFullFirmwareUpdateLoadedEventListener{
		void onFullFirmwareUpdateLoadedLoadedEvent(FullFirmwareUpdate[] fullFirmwareUpdate);
	}


}
