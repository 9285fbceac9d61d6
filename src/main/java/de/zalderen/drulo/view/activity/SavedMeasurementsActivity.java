/*
 * Shows a paged list of saved measurement previews and lets the user open, delete or rename them.
 * Each page is queried on an AsyncTask with ITEMS_TO_LOAD as the limit and databaseRecordOffset as
 * the offset, and every preview is posted to a main-looper Handler that appends it to the adapter
 * and advances the offset. Reaching the last row while the list is idle requests the next page.
 * Delete and rename run their database work in background tasks and return any exception as the
 * task result, which onPostExecute shows in a detail dialog on the main thread.
 */
package de.zalderen.drulo.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.drulo.model.db.DruloMeasurementPreview;
import de.zalderen.drulo.view.DruloMeasurementPreviewListAdapter;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.view.event.OnDialogActionEventListener;

/**
 * Acts as its own listener for the back label, row clicks and list scrolling, and inherits the
 * shared wait dialog that renameMeasurement starts and stops.
 */
public class SavedMeasurementsActivity extends ProcessDialogActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Bundle key under which the background loader puts each preview, and under which the Handler
     * reads it back.
     */
    private static final String MAIN_LOOPER_HANDLER_KEY = "MAIN_LOOPER_HANDLER_KEY";
    /**
     * Page size passed as the limit to each preview query; a scroll to the bottom loads another
     * page of this many records.
     */
    private static final int ITEMS_TO_LOAD = 15;

    private TextView backFrameLayout;
    private ListView listView;
    private View listLoadingFooterView;
    private DruloMeasurementPreviewListAdapter measurementPreviewListAdapter;
    private Handler handler;
    /**
     * Count of previews the adapter accepted, used as the offset of the next page query. It rises
     * only when addItem returns true, so a rejected item does not shift the next page; a delete
     * sets it back to 0.
     */
    private int databaseRecordOffset;

    /**
     * These three hold the latest values from onScroll, because onScrollStateChanged receives no
     * positions and needs them to tell whether the last row is visible.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Starts idle so onScroll keeps the list position even before the user first touches the list.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        //Views
        backFrameLayout = findViewById(R.id.tv_list_view_back_label);
        if (backFrameLayout != null) {
            backFrameLayout.setOnClickListener(this);
        }

        TextView listHeadlineTextView = findViewById(R.id.tv_list_view_headline);
        if(listHeadlineTextView != null) {
            listHeadlineTextView.setText(Utility.getStringValue(this, R.string.bitmap_label_measurements));
        }

        ImageView listSendImageView = findViewById(R.id.iv_list_view_send);
        if(listSendImageView != null){
            listSendImageView.setVisibility(View.GONE);
        }

        //List

        //initial loading
        listLoadingFooterView = getLayoutInflater().inflate(R.layout.list_view_footer_loading, null, false);
        listView = findViewById(R.id.lv_saved_measurements);

        //Adapter
        measurementPreviewListAdapter = new DruloMeasurementPreviewListAdapter(this, DruloMeasurementPreviewListAdapter.SELECTION_MODE_NONE);

        // The adapter, the listeners and the context menu are attached only when both the list and
        // the footer view were found.
        if(listView != null && listLoadingFooterView != null){
            listView.setAdapter(measurementPreviewListAdapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
            registerForContextMenu(listView);
        }

        // Bound to the main looper so adapter changes run on the UI thread, although previews are
        // produced inside doInBackground.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                if(message.getData() != null) {
                    Parcelable parcelableData = message.getData().getParcelable(MAIN_LOOPER_HANDLER_KEY);
                    if(parcelableData instanceof DruloMeasurementPreview) {
                        // For example, after a first page of 15 accepted previews the offset is
                        // 15, so the next page query starts at record 15.
                        if(measurementPreviewListAdapter.addItem((DruloMeasurementPreview) parcelableData)) {
                            databaseRecordOffset++;
                        }
                    }
                }
            }
        };

        //Initial loading of records
        databaseRecordOffset = 0;
        // Loads the first page; the offset is 0 here, so scrolling cannot trigger a load until at
        // least one item has been added.
        loadDruloMeasurementPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to the shared DateUtils instance each time the activity comes back
        // to the foreground.
        DateUtils.getInstance().setContext(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        menu.setHeaderTitle(getResources().getText(R.string.context_menu_headline));
        // Item ids 3 and 4 are the values onContextItemSelected compares against to choose delete
        // or rename.
        menu.add(view.getId(), 3, 3, getResources().getText(R.string.context_menu_delete));
        menu.add(view.getId(), 4, 4, getResources().getText(R.string.context_menu_rename));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            final int id = item.getItemId();
            // The row id from the menu info, not info.position, is used as the adapter position
            // for both delete and rename.
            int position = (int) info.id;
            final DruloMeasurementPreview measurementPreview = measurementPreviewListAdapter.getItem(position);
            if (measurementPreview != null) {
                if (id == 3) {
                    String stringMessage = Utility.getStringValue(this, R.string.delete_measurement);
                    stringMessage = String.format(Utility.getCurrentLocale(this), stringMessage, measurementPreview.getMeasurementName());
                    String yes = Utility.getStringValue(this, R.string.button_yes);
                    String no = Utility.getStringValue(this, R.string.button_no);
                    Utility.showYesNoDialog(new OnDialogActionEventListener() {
                        @Override
                        public void onDialogAction(int result) {
                            if (result == AlertDialog.BUTTON_POSITIVE) {
                                // The database delete starts only if the adapter reports the row
                                // removed, so the row disappears before the background delete has
                                // finished.
                                if(measurementPreviewListAdapter.removeItem(measurementPreview)) {
                                    deleteDruloMeasurementPreview(measurementPreview);
                                }
                            }
                        }
                    }, stringMessage, yes, no, this);


                    return true;
                } else if (id == 4){
                    // The row position is passed on so a successful rename can update that row in
                    // place instead of reloading the list.
                    showRenameDialog(measurementPreview.getMeasurementName(), measurementPreview.getDatabaseId(), position);
                    return true;
                }
            }

        }
        // Reached when the menu info is missing, no preview exists at the position, or the item id
        // is neither 3 nor 4.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // A next page is loaded when something is already loaded and the last visible row is the
        // last item. Example: 15 rows, first visible 8, 7 visible gives 8 + 7 = 15, so a load
        // starts once scrolling settles to idle.
        if(databaseRecordOffset > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (scrollState == SCROLL_STATE_IDLE) {
                loadDruloMeasurementPreview();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

        // The top pixel offset of the first child is what lets the restore below keep a partly
        // scrolled first row in place.
        View childView = view.getChildAt(0);
        if(childView != null && listView != null && scrollState == SCROLL_STATE_IDLE) {
            // Re-applies the current first row and its pixel offset so the list keeps its position
            // while rows or the footer change and the user is not scrolling.
            listView.setSelectionFromTop(firstVisibleItem, childView.getTop());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position check skips the loading footer, whose position equals the adapter count
        // while it is attached.
        if(measurementPreviewListAdapter != null && position < measurementPreviewListAdapter.getCount()) {
            DruloMeasurementPreview previewMeasurement = measurementPreviewListAdapter.getItem(position);
            Intent openChartIntent = new Intent(this, MeasurementChartActivity.class);
            // The chart activity receives only the database id of the clicked measurement under
            // this extra key.
            openChartIntent.putExtra("INTENT_ADDON_LOGGER_MEASUREMENT_ID", previewMeasurement.getDatabaseId());
            startActivity(openChartIntent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back label is registered with this listener, so any other view id is ignored.
        if(backFrameLayout != null) {
            if(backFrameLayout.getId() == v.getId()) {
                finish();
            }
        }
    }

    /**
     * Adds the loading footer, queries one page in the background with the current offset, and
     * removes the footer in onPostExecute. Previews reach the adapter one at a time through the
     * Handler rather than through the task result, which is either null or the caught exception.
     */
    private void loadDruloMeasurementPreview(){
        addFooterToListView();

        new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params) {
                Object returnValue = null;
                try {
                    // The offset is read once when the task runs, so Handler increments made
                    // during this query do not change the offset it uses.
                    int currentDatabaseOffset = databaseRecordOffset;
                    // When loadNewestInstanceDate returns null no preview query is made, and the
                    // task returns null, which only removes the footer.
                    if(DbTransactionManager.getInstance().loadNewestInstanceDate(getContentResolver()) != null) {
                        DbTransactionManager.getInstance().loadDruloMeasurementPreview(new DbTransactionManager.OnDruloMeasurementPreviewLoadListener() {
                            @Override
                            public void onItemLoadedEvent(DruloMeasurementPreview measurementPreview) {
                                // Each preview becomes its own Message, so rows appear as they are
                                // loaded instead of after the whole page.
                                Message message = handler.obtainMessage();
                                Bundle messageData = new Bundle();
                                messageData.putParcelable(MAIN_LOOPER_HANDLER_KEY, measurementPreview);
                                message.setData(messageData);
                                message.sendToTarget();
                            }
                        }, getContentResolver(), null, ITEMS_TO_LOAD, currentDatabaseOffset);
                    }
                }catch (Exception e) {
                    // The exception is returned instead of shown, because doInBackground runs off
                    // the UI thread and cannot open a dialog.
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object processResult) {
                // The footer is removed on both success and failure, so every load attaches and
                // detaches it exactly once.
                removeFooterFromListView();

                if(processResult instanceof Exception) {
                    DetailExceptionMessage exceptionMessage = ExceptionWrapper.getExceptionMessage((Exception)processResult, SavedMeasurementsActivity.this);
                    Utility.showDetailDialog(null, exceptionMessage.getMessage(), exceptionMessage.getDetails(), SavedMeasurementsActivity.this, R.string.button_detailes);
                }
            }
        }.execute();
    }

    /**
     * Deletes one measurement in the background behind a blocking wait dialog, then reloads the
     * list from the start when the result is a Boolean.
     */
    private void deleteDruloMeasurementPreview(final DruloMeasurementPreview measurementPreview){
        // A local ProgressDialog is used here rather than the shared one from the superclass;
        // onPostExecute always dismisses it.
        final ProgressDialog processDialog = ProgressDialog.show(this,
                Utility.getStringValue(this,R.string.pc_dialog_titel_wait),
                Utility.getStringValue(this,R.string.pc_dialog_message_still_deleting),
                true);

        new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params) {
                Object returnValue;
                try {
                    // Whatever deleteDruloMeasurementFromDb returns becomes the task result;
                    // onPostExecute acts only on an exception or a Boolean, and for any other
                    // result it only dismisses the dialog.
                    returnValue = DbTransactionManager.getInstance().deleteDruloMeasurementFromDb(getContentResolver(), measurementPreview.getDatabaseId());
                }catch (Exception e) {
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object processResult) {
                processDialog.dismiss();

                if(processResult instanceof Exception) {
                    DetailExceptionMessage exceptionMessage = ExceptionWrapper.getExceptionMessage((Exception)processResult, SavedMeasurementsActivity.this);
                    Utility.showDetailDialog(null, exceptionMessage.getMessage(), exceptionMessage.getDetails(), SavedMeasurementsActivity.this, R.string.button_detailes);
                }else if(processResult instanceof Boolean) {
                    if(!(Boolean)processResult) {
                        Utility.showOKDialog(null, Utility.getStringValue(SavedMeasurementsActivity.this,R.string.pc_dialog_message_saveding_changes_wrong), SavedMeasurementsActivity.this);
                    }
                    // A failed delete is rebuilt too, so the removed row shows again.
                    // After a delete, later records shift down by one, so the list is rebuilt from
                    // offset 0. For example, with 30 rows loaded and one deleted, the former
                    // record 31 now sits at offset 29, and continuing from 30 would skip it.
                    databaseRecordOffset = 0;
                    // Clearing the adapter means the Handler counts the offset up again from 0 as
                    // the new first page arrives.
                    measurementPreviewListAdapter.clear();
                    loadDruloMeasurementPreview();
                }
            }
        }.execute();
    }

    private void removeFooterFromListView(){
        listView.removeFooterView(listLoadingFooterView);
    }

    private void addFooterToListView(){
        listView.addFooterView(listLoadingFooterView);
    }

    /**
     * Builds a one-field text dialog prefilled with the current name; the accept button passes the
     * entered text, the database id and the row position to renameMeasurement.
     */
    private void showRenameDialog(@NonNull String currentName, final String itemID, final int selectedRow) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.titel_new_name);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currentName);

        final FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // These margins are raw pixels, not density-independent units.
        params.setMargins(20, 15, 20, 5);

        input.setLayoutParams((params));
        container.addView(input);

        alert.setView(container);

        alert.setPositiveButton(Utility.getStringValue(this,R.string.button_accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is passed untrimmed; the blank-name check happens in the background
                // task.
                renameMeasurement(itemID, input.getText().toString(), selectedRow);
            }
        });

        alert.setNegativeButton(Utility.getStringValue(this,R.string.button_abort), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void renameMeasurement(final String itemID, final String name, final int selectedRow) {
        // Uses the shared process dialog, which onPostExecute stops before handling the result.
        startProcessDialog(Utility.getStringValue(this,R.string.pc_dialog_message_device_sync));

        new AsyncTask<Void, Object, Object>(){

            @Override
            protected Object doInBackground(Void... params) {
                Object returnValue;
                boolean isSaved = false;

                try {
                    // An empty or whitespace-only name throws an exception with a readable
                    // message, which the catch returns so it is shown in the detail dialog. A
                    // non-blank name is stored exactly as typed, surrounding spaces included.
                    if(name != null && name.trim().length() != 0) {
                        DruloMeasurement savedDruloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), itemID);
                        // If no measurement is found for the id, isSaved stays false and the user
                        // gets the failed-save dialog.
                        if (savedDruloMeasurement != null) {
                            savedDruloMeasurement.setMeasurementName(name);
                            isSaved = DbTransactionManager.getInstance().saveDruloMeasurement(getContentResolver(), savedDruloMeasurement);
                        }
                    }else {
                        throw new NullPointerException(Utility.getStringValue(SavedMeasurementsActivity.this,  R.string.message_empty_file_name_exception));
                    }
                    returnValue = isSaved;
                }catch (Exception e) {
                    returnValue = e;
                }
                return returnValue;
            }

            @Override
            protected void onPostExecute(Object processResult) {
                stopProcessDialog();

                if(processResult instanceof Exception) {
                    DetailExceptionMessage exceptionMessage = ExceptionWrapper.getExceptionMessage((Exception)processResult, SavedMeasurementsActivity.this);
                    Utility.showDetailDialog(null, exceptionMessage.getMessage(), exceptionMessage.getDetails(), SavedMeasurementsActivity.this, R.string.button_detailes);
                }else if(processResult instanceof Boolean &&(!(Boolean)processResult)) {
                    Utility.showOKDialog(null, Utility.getStringValue(SavedMeasurementsActivity.this,R.string.pc_dialog_message_saveding_changes_wrong), SavedMeasurementsActivity.this);
                }else {
                    // On success only the cached preview at the stored row gets the new name, so
                    // the list is not reloaded from the database.
                    DruloMeasurementPreview measurementPreview = measurementPreviewListAdapter.getItem(selectedRow);
                    if(measurementPreview != null) {
                        measurementPreview.setMeasurementName(name);
                    }
                    // Redraws the rows so the changed name shows without reloading.
                    measurementPreviewListAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
