package de.zalderen.drulo.view.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.steema.teechart.DateTime;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.Image;
import com.steema.teechart.drawing.StringAlignment;
import com.steema.teechart.functions.DownSampling;
import com.steema.teechart.functions.DownSamplingMethod;
import com.steema.teechart.styles.FastLine;
import com.steema.teechart.styles.MarksStyle;
import com.steema.teechart.styles.Points;
import com.steema.teechart.styles.VerticalAxis;

import de.zalderen.drulo.R;
import de.zalderen.drulo.model.EmailSettings;
import de.zalderen.drulo.model.ExportFormatCreator;
import de.zalderen.drulo.model.db.DbTransactionManager;
import de.zalderen.drulo.model.db.DruloMeasurementPreview;
import de.zalderen.drulo.view.DruloMeasurementPreviewListAdapter;
import de.zalderen.fast_connections.model.DateUtils;
import de.zalderen.fast_connections.model.Exceptions.DetailExceptionMessage;
import de.zalderen.fast_connections.model.Exceptions.ExceptionWrapper;
import de.zalderen.fast_connections.model.PreferenceManager;
import de.zalderen.fast_connections.model.Utility;
import de.zalderen.fast_connections.model.WaterCloudAccount;
import de.zalderen.fast_connections.model.XmlExporterDruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;
import de.zalderen.fast_connections.model.net.NetworkConnection;
import de.zalderen.fast_connections.model.net.NetworkConnectionPost;
import de.zalderen.fast_connections.view.FileDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.DataFormatException;

/**
 * Implements the scroll, click and network callbacks itself, so the list, both header buttons and
 * the network requests built here all report back to this one instance and share its fields.
 */
public class ExportMeasurementActivity extends ProcessDialogActivity implements AbsListView.OnScrollListener, View.OnClickListener, NetworkConnectionPost.OnNetworkConnectionEventListener {

    /**
     * Intent extra key read once in onCreate to choose exportMode; when the extra is missing the
     * mode falls back to EXPORT_MODE_WATERCLOUD.
     */
    public static final String INTENT_ADDON_EXPORT_MODE = "INTENT_ADDON_EXPORT_MODE";
    public static final int EXPORT_MODE_WATERCLOUD = 40;
    /**
     * Evaluates to 45, which keeps it distinct from the storage modes below.
     */
    public static final int EXPORT_MODE_E_MAIL = EXPORT_MODE_WATERCLOUD + 5;
    /**
     * The three storage modes are also passed as request codes to startActivityForResult, and
     * onActivityResult switches on them to decide which file types to write, so their values must
     * stay distinct from REQUEST_CODE_SERIES_EMAIL_ACTIVITY.
     */
    public static final int EXPORT_MODE_SDCARD_EXCEL_AND_PDF = 50;
    public static final int EXPORT_MODE_SDCARD_PDF = 60;
    public static final int EXPORT_MODE_SDCARD_EXCEL = 70;
    private static final String MAIN_LOOPER_HANDLER_KEY = "MAIN_LOOPER_HANDLER_KEY";
    /**
     * Page size of each database read; the next page starts at databaseRecordOffset.
     */
    private static final int ITEMS_TO_LOAD = 15;
    /**
     * Process ID of the mail info request; onNetworkConnectionFinishedEvent checks for it before
     * treating an ID as an index into the sending list, so it must not equal any index that list
     * can have.
     */
    private static final int SEND_INFO_E_MAIL_PROCESS_ID = 1223433447;
    private static final int REQUEST_CODE_SERIES_EMAIL_ACTIVITY = 123452;
    /**
     * Monitor guarding the threadCount update in decrementThreadCount.
     */
    private final Object lockThreadCount = new Object();
    private ListView listView;
    private DruloMeasurementPreviewListAdapter measurementPreviewListAdapter;
    private Handler handler;
    /**
     * Cached by onScroll so that onScrollStateChanged, which receives no positions, can tell
     * whether the last row is showing.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Counts the rows the adapter actually accepted. It is the database offset of the next page,
     * and while it is still 0 it blocks loading on scroll.
     */
    private int databaseRecordOffset;
    /**
     * Pixel padding applied to the chart axes in initializationSeries.
     */
    private int minimumOffset;
    private TextView backFrameLayout;
    private ImageView sendItemsImageView;
    /**
     * Number of uploads in the current batch whose outcome is still pending; it is set from the
     * selection size and lowered by decrementThreadCount.
     */
    private long threadCount;
    /**
     * Main-thread handler that schedules the uploads at staggered uptimes and also the delayed
     * start of the mail uploads.
     */
    private Handler httpSendingHandler;
    private Color holoRedLightSteemaColor;
    private Color holoBlueLightSteemaColor;
    /**
     * Font sizes for the chart axis labels and the unit headers, computed in onCreate from the
     * screen density.
     */
    private int chartAxesLableTextSize;
    private int chartHeadlineTextSize;
    /**
     * Rows of the current upload batch in send order. A row's position here is the process ID of
     * its request, which is how the network callbacks map a reply back to its row.
     */
    private ArrayList<DruloMeasurementPreview> druloMeasurementPreviewsSendingArrayList;
    private View listLoadingFooterView;
    /**
     * One of the EXPORT_MODE_* constants; it decides what the send icon does and, in
     * sendSelectedData, which upload endpoint each item goes to.
     */
    private int exportMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        // The Android colour resources are wrapped in the chart library's Color type because the
        // chart setup in getTChart and initializationSeries takes that type.
        holoRedLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_red_light));
        holoBlueLightSteemaColor = new Color(ContextCompat.getColor(this, android.R.color.holo_blue_light));

        // Created on the main thread in onCreate, so the runnables posted to it run there too.
        httpSendingHandler = new Handler();

        backFrameLayout = findViewById(R.id.tv_list_view_back_label);
        if (backFrameLayout != null) {
            backFrameLayout.setOnClickListener(this);
        }

        TextView headlineTextView = findViewById(R.id.tv_list_view_headline);
        if (headlineTextView != null) {
            headlineTextView.setText(Utility.getStringValue(this, R.string.bitmap_label_measurements));
        }

        sendItemsImageView = findViewById(R.id.iv_list_view_send);
        if (sendItemsImageView != null) {
            sendItemsImageView.setOnClickListener(this);
        }

        // Inflated once without a parent so the same view can be added and removed as the loading
        // footer on every page load.
        listLoadingFooterView = getLayoutInflater().inflate(R.layout.list_view_footer_loading, null, false);

        listView = findViewById(R.id.lv_saved_measurements);

        // Multi-selection lets getSelectedItems return every checked row for the upload, mail and
        // file exports.
        measurementPreviewListAdapter = new DruloMeasurementPreviewListAdapter(this, DruloMeasurementPreviewListAdapter.SELECTION_MODE_MULTI);

        if (listView != null && listLoadingFooterView != null) {
            listView.setAdapter(measurementPreviewListAdapter);
            listView.setOnScrollListener(this);
            // Long-pressing a row shows the error stored from its last upload or file export. The
            // press is consumed whenever the row exists, even when it has no error.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    DruloMeasurementPreview druloMeasurementPreview = measurementPreviewListAdapter.getItem(position);
                    if (druloMeasurementPreview != null) {
                        if (druloMeasurementPreview.getExceptionServerSave() != null) {
                            String title = Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_titel_attention);
                            String exceptionMessage = druloMeasurementPreview.getExceptionServerSave().getMessage();
                            Utility.showOKDialog(null, exceptionMessage, title, ExportMeasurementActivity.this);
                        }

                        return true;
                    }
                    return false;
                }
            });
        }

        // Receives each preview posted by the background loader and adds it on the main thread.
        // The offset grows only when addItem reports the row as added, so a rejected row does not
        // shift the next page.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData() != null) {
                    Parcelable parcelable = msg.getData().getParcelable(MAIN_LOOPER_HANDLER_KEY);
                    if ((parcelable instanceof DruloMeasurementPreview) && measurementPreviewListAdapter.addItem((DruloMeasurementPreview) parcelable)) {
                        databaseRecordOffset++;
                    }
                }
            }
        };

        DisplayMetrics displayMetrics = Utility.getDisplayMetrics(this);

        if (displayMetrics != null) {
            // Converts 8 dp to pixels with the scaled density; without display metrics, 8 raw
            // pixels are used.
            minimumOffset = Utility.getPixelValueFromDPIValue(8.0f, displayMetrics.scaledDensity);
        } else {
            minimumOffset = 8;
        }

        // The base sizes 26 and 36 are divided by the display density; for example, at density 2.0
        // they become Math.round(13.0) = 13 and Math.round(18.0) = 18.
        chartAxesLableTextSize = 26;
        chartHeadlineTextSize = chartAxesLableTextSize + 10;

        if (displayMetrics != null) {
            chartAxesLableTextSize = Math.round(chartAxesLableTextSize * (1f / displayMetrics.density));
            chartHeadlineTextSize = Math.round(chartHeadlineTextSize * (1f / displayMetrics.density));
        }

        // The first page starts at offset 0 and is requested before the export mode is read from
        // the intent.
        databaseRecordOffset = 0;
        loadDruloMeasurementPreview();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(INTENT_ADDON_EXPORT_MODE)) {
            exportMode = intent.getIntExtra(INTENT_ADDON_EXPORT_MODE, EXPORT_MODE_WATERCLOUD);
        } else {
            exportMode = EXPORT_MODE_WATERCLOUD;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands DateUtils this activity's context each time the screen returns to the foreground.
        DateUtils.getInstance().setContext(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Mail flow: the settings screen returns an EmailSettings parcel. When it holds addresses
        // and the selection is not empty, the info request is started; sendEmailInfoData passes on
        // only the first address.
        if (requestCode == REQUEST_CODE_SERIES_EMAIL_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Parcelable parcelable = data.getParcelableExtra("PARCELABLE_KEY_EMAIL_SETTINGS");
                if (parcelable instanceof EmailSettings) {
                    EmailSettings emailSettings = (EmailSettings) parcelable;
                    if (emailSettings.getEmailAddresses() != null) {
                        // The selection is read again at result time, so its current size is the
                        // count sent to the server.
                        DruloMeasurementPreview[] selectedDruloMeasurements = measurementPreviewListAdapter.getSelectedItems();
                        if (selectedDruloMeasurements != null && selectedDruloMeasurements.length > 0) {
                            sendEmailInfoData(selectedDruloMeasurements.length, emailSettings.getEmailAddresses(), emailSettings.getEmailSubject(), emailSettings.isCreateExcel(), emailSettings.isCreatePDF());
                        }
                    }
                }
            }
        } else {
            // Any other code is one of the storage modes, used as a request code by
            // saveDataToExternalStorage. The chosen folder URI arrives as data.getData(), and the
            // mode sets the Excel and PDF flags.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case EXPORT_MODE_SDCARD_EXCEL_AND_PDF:
                        prepareDataAndSaveToExternalStorage(data.getData(), true, true);
                        break;
                    case EXPORT_MODE_SDCARD_PDF:
                        prepareDataAndSaveToExternalStorage(data.getData(), false, true);
                        break;
                    case EXPORT_MODE_SDCARD_EXCEL:
                        prepareDataAndSaveToExternalStorage(data.getData(), true, false);
                        break;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when at least one row was added earlier, the last visible
        // position equals the item count and scrolling has stopped. Example: with 15 rows, first
        // visible 8 and 7 visible, 8 + 7 = 15 equals the count, so the next read starts at offset
        // 15.
        if (databaseRecordOffset > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            loadDruloMeasurementPreview();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        // Re-applies the current first position together with the first child's pixel top, which
        // keeps the list where it is.
        View v = view.getChildAt(0);
        if (v != null && listView != null) {
            listView.setSelectionFromTop(firstVisibleItem, v.getTop());
        }
    }

    @Override
    public void onClick(View v) {
        // The back label finishes the activity; the check for the send icon still runs afterwards
        // and is matched by view ID.
        if (backFrameLayout != null && backFrameLayout.getId() == v.getId()) {
            finish();
        }

        if (sendItemsImageView != null && sendItemsImageView.getId() == v.getId()) {
            DruloMeasurementPreview[] selectedDruloMeasurements = measurementPreviewListAdapter.getSelectedItems();

            if (selectedDruloMeasurements != null && selectedDruloMeasurements.length > 0) {

                // Upload mode sends straight away with no UUID. Mail mode first opens the settings
                // screen. The three storage modes open a folder picker and pass the mode on as its
                // request code.
                switch (exportMode) {
                    case EXPORT_MODE_WATERCLOUD:
                        sendSelectedData(null, selectedDruloMeasurements);
                        break;
                    case EXPORT_MODE_E_MAIL:
                        Intent intent = new Intent(this, SeriesEmailActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SERIES_EMAIL_ACTIVITY);
                        break;
                    case EXPORT_MODE_SDCARD_EXCEL_AND_PDF:
                        saveDataToExternalStorage(exportMode);
                        break;
                    case EXPORT_MODE_SDCARD_PDF:
                        saveDataToExternalStorage(exportMode);
                        break;
                    case EXPORT_MODE_SDCARD_EXCEL:
                        saveDataToExternalStorage(exportMode);
                        break;
                }
            } else {
                Utility.showOKDialog(null, Utility.getStringValue(this, R.string.pc_message_no_data_selected), this);
            }
        }
    }

    /**
     * Shows the loading footer, then reads one page of previews on a background thread; each row
     * is posted to handler, which adds it to the adapter on the main thread. onPostExecute removes
     * the footer, and an exception caught in the background is returned as the result and shown
     * there.
     */
    private void loadDruloMeasurementPreview() {
        addFooterToListView();

        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Snapshot of the offset taken when the task runs. Rows added during this load
                    // raise databaseRecordOffset for the following page, not for this one.
                    int databaseOffset = databaseRecordOffset;

                    // No read happens when loadNewestInstanceDate returns null, so the task then
                    // ends with no rows and no error.
                    if (DbTransactionManager.getInstance().loadNewestInstanceDate(getContentResolver()) != null) {
                        DbTransactionManager.getInstance().loadDruloMeasurementPreview(new DbTransactionManager.OnDruloMeasurementPreviewLoadListener() {
                            @Override
                            public void onItemLoadedEvent(DruloMeasurementPreview druloMeasurementPreview) {
                                // Rows are handed over as Parcelables in a Bundle under
                                // MAIN_LOOPER_HANDLER_KEY, the key the handler reads back.
                                Message msg = handler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(MAIN_LOOPER_HANDLER_KEY, druloMeasurementPreview);
                                msg.setData(bundle);
                                msg.sendToTarget();
                            }
                        }, getContentResolver(), null, ITEMS_TO_LOAD, databaseOffset);
                    }

                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // The footer is removed before any error dialog, whether or not rows arrived.
                removeFooterFromListView();
                if (o instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) o, ExportMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ExportMeasurementActivity.this, R.string.button_detailes);
                }
            }
        };

        asyncTask.execute();
    }

    private void removeFooterFromListView() {
        listView.removeFooterView(listLoadingFooterView);
    }

    /**
     * Adds the shared footer view; loadDruloMeasurementPreview pairs each call with a removal in
     * onPostExecute.
     */
    private void addFooterToListView() {
        listView.addFooterView(listLoadingFooterView);
    }

    /**
     * First step of the mail flow. Shows a one-step progress bar and sends the info request with a
     * fresh random UUID, the first address, both format flags, the ISO3 country code of the
     * current locale and the number of measurements to follow.
     */
    private void sendEmailInfoData(int numberOfMeasurementsToSendThrough, String[] emailAddresses, String emailSubject, boolean sendExcel, boolean sendPdf) {
        startProcessBarDialog(1);

        Locale currentLocales = Utility.getCurrentLocale(this);
        sendEmailInfoToWaterCloud(SEND_INFO_E_MAIL_PROCESS_ID, UUID.randomUUID().toString(), emailAddresses[0], sendExcel, sendPdf, currentLocales.getISO3Country(), numberOfMeasurementsToSendThrough);
    }

    /**
     * Loads each selected measurement, turns it into XML and schedules one POST per item on
     * httpSendingHandler, half a second apart. Each queued item ticks the bar once here and once
     * more when its reply or failure arrives through decrementThreadCount.
     */
    private void sendSelectedData(String uuidString, @NonNull DruloMeasurementPreview[] selectedDruloMeasurements) {
        // In mail mode the uploads must carry the UUID returned by the info request, so a call
        // without one does nothing.
        if (exportMode == EXPORT_MODE_E_MAIL && uuidString == null) {
            return;
        }

        // Set before any request is scheduled so the replies can count it down; a batch of 3
        // starts at 3 with a bar maximum of 6.
        threadCount = selectedDruloMeasurements.length;

        // Static exporter setting, set before any XML of this batch is written.
        XmlExporterDruloMeasurement.formatFile = false;

        // each item advances the bar twice: once when its upload is queued and once when the server answers
        int maximumMaxProcessbarCount = (int) threadCount * 2;

        startProcessBarDialog(maximumMaxProcessbarCount);

        // Reused across batches and emptied first, so process IDs restart at 0 and replies map to
        // this batch's rows.
        if (druloMeasurementPreviewsSendingArrayList == null) {
            druloMeasurementPreviewsSendingArrayList = new ArrayList<>();
        } else {
            druloMeasurementPreviewsSendingArrayList.clear();
        }

        // Start of the schedule: the first request is due at once and each further one 500 ms
        // later, so three items run at uptime T, T+500 and T+1000.
        long countValue = SystemClock.uptimeMillis();
        for (final DruloMeasurementPreview druloMeasurementPreview : selectedDruloMeasurements) {
            DruloMeasurement druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), druloMeasurementPreview.getDatabaseId());
            if (druloMeasurement != null) {
                try {
                    if (!druloMeasurementPreviewsSendingArrayList.add(druloMeasurementPreview)) {
                        throw new Exception(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_not_network_saved));
                    }

                    // The row's index in the sending list becomes its process ID, which the
                    // network callbacks use to find the row again.
                    final int processID = druloMeasurementPreviewsSendingArrayList.indexOf(druloMeasurementPreview);

                    final String xml = XmlExporterDruloMeasurement.getInstance().writeListToXmlString(druloMeasurement);
                    if (xml != null) {
                        incrementProcessBarDialog(1);

                        // exportMode is read when the runnable runs, not when it is posted.
                        httpSendingHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                if (EXPORT_MODE_E_MAIL == exportMode) {
                                    sendEmailDataToWaterCloud(uuidString, processID, xml);
                                } else {
                                    sendDataToWaterCloud(processID, xml);
                                }
                            }
                        }, countValue);

                        countValue += 500;
                    }
                } catch (Exception e) {
                    druloMeasurementPreview.setExceptionServerSave(e);
                    druloMeasurementPreview.setServerSavingTime(0);
                    measurementPreviewListAdapter.notifyDataSetChanged();

                    incrementProcessBarDialogFail(1);
                    decrementThreadCount(true);
                }
            } else {
                druloMeasurementPreview.setExceptionServerSave(new Exception(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_not_network_loaded)));
                druloMeasurementPreview.setServerSavingTime(0);
                measurementPreviewListAdapter.notifyDataSetChanged();

                incrementProcessBarDialogFail(1);
                decrementThreadCount(true);
            }
        }
    }

    /**
     * Builds one upload request from the stored account. The fields are the superuser ID, the
     * current time in milliseconds, the XML and a hash of the XML bytes, joined with the separator
     * <|> and sent as the single POST parameter param.
     */
    private void sendDataToWaterCloud(int processID, String xml) {
        WaterCloudAccount waterCloudAccount = PreferenceManager.getInstance().getWaterCloudAccount();

        NetworkConnectionPost networkConnectionPost = new NetworkConnectionPost(68, 68, this);

        // The target URL is built from the account's host name and path plus a fixed script path.
        String urlHeader = "http://" + waterCloudAccount.getHostName() + waterCloudAccount.getHostPath() + "/drulo/insertDruloMeasurement_AES.php";

        String stringToSend = String.valueOf(waterCloudAccount.getSuperUserID());

        String currentTime = String.valueOf(System.currentTimeMillis());
        stringToSend += "<|>" + currentTime;
        stringToSend += "<|>" + xml;

        // NetworkConnection.computeSha1OfByteArray computes the hash over the XML's bytes in the
        // platform default charset, and the hash is the last field, after the XML.
        byte[] dataMD5 = xml.getBytes();
        String fileHASH = NetworkConnection.computeSha1OfByteArray(dataMD5);

        stringToSend += "<|>" + fileHASH;

        if (networkConnectionPost.getStatus() != AsyncTask.Status.RUNNING) {
            networkConnectionPost.setUriString(urlHeader);
            networkConnectionPost.putParameter("param", stringToSend);
            // The process ID travels with the request so that onNetworkConnectionFinishedEvent and
            // onNetworkConnectionFailEvent get it back.
            networkConnectionPost.setProcessID(processID);
            networkConnectionPost.execute();
        }
    }

    /**
     * Mail-mode upload: each request carries the UUID received from the info reply, followed by
     * the XML. Unlike sendDataToWaterCloud, it has no superuser, timestamp or hash field.
     */
    private void sendEmailDataToWaterCloud(String uuidString, int processID, String xml) {
        WaterCloudAccount waterCloudAccount = PreferenceManager.getInstance().getWaterCloudAccount();
        NetworkConnectionPost networkConnectionPost = new NetworkConnectionPost(68, 68, this);

        String urlHeader = "http://" + waterCloudAccount.getHostName() + waterCloudAccount.getHostPath() + "/drulo/addDruloMeasureXMLForCustomer_AES.php";

        String stringToSend = uuidString;
        stringToSend += "<|>" + xml;

        if (networkConnectionPost.getStatus() != AsyncTask.Status.RUNNING) {
            networkConnectionPost.setUriString(urlHeader);
            networkConnectionPost.putParameter("param", stringToSend);
            networkConnectionPost.setProcessID(processID);
            networkConnectionPost.execute();
        }
    }

    /**
     * Payload fields in order are the recipient, the Excel flag, the PDF flag, the ISO3 country
     * code, the UUID and the file count, joined by <|>, with each flag sent as 1 or 0. Example:
     * both formats and three measurements give recipient<|>1<|>1<|>country<|>uuid<|>3.
     */
    private void sendEmailInfoToWaterCloud(int processID, String uuid, String emailTo, boolean isSendExcelActivated, boolean isSendPDFActivated, String iso3CountryCode, long countOfInsertedFiles) {
        WaterCloudAccount waterCloudAccount = PreferenceManager.getInstance().getWaterCloudAccount();
        NetworkConnectionPost networkConnectionPost = new NetworkConnectionPost(68, 68, this);

        String urlHeader = "http://" + waterCloudAccount.getHostName() + waterCloudAccount.getHostPath() + "/drulo/createCustomerMailInformation_AES.php";

        String stringToSend = emailTo;
        if (isSendExcelActivated) {
            stringToSend += "<|>" + "1";
        } else {
            stringToSend += "<|>" + "0";
        }

        if (isSendPDFActivated) {
            stringToSend += "<|>" + "1";
        } else {
            stringToSend += "<|>" + "0";
        }

        stringToSend += "<|>" + iso3CountryCode;
        stringToSend += "<|>" + uuid;
        stringToSend += "<|>" + countOfInsertedFiles;

        if (networkConnectionPost.getStatus() != AsyncTask.Status.RUNNING) {
            networkConnectionPost.setUriString(urlHeader);
            networkConnectionPost.putParameter("param", stringToSend);
            networkConnectionPost.setProcessID(processID);
            networkConnectionPost.execute();
        }
    }

    /**
     * Records one finished item. Under lockThreadCount the counter drops by one and the bar
     * advances as failed or successful. When the counter reaches 0 or below, the progress dialog
     * is stopped; with two items it closes on the second outcome.
     */
    private void decrementThreadCount(boolean decrementProcessBarByFail) {
        synchronized (lockThreadCount) {
            threadCount--;

            if (decrementProcessBarByFail) {
                incrementProcessBarDialogFail(1);
            } else {
                incrementProcessBarDialog(1);
            }
        }

        if (threadCount <= 0) {
            stopProcessBarDialog();
        }
    }

    @Override
    public void onNetworkConnectionFailEvent(int processID, Exception e) {
        DruloMeasurementPreview druloMeasurementPreview = getSentDruloMeasurementPreview(processID);

        if (druloMeasurementPreview != null) {
            druloMeasurementPreview.setExceptionServerSave(e);
            druloMeasurementPreview.setServerSavingTime(0);
            DbTransactionManager.getInstance().updateServerSavingTime(getContentResolver(), druloMeasurementPreview.getDatabaseId(), 0);
        }

        decrementThreadCount(true);
        measurementPreviewListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetworkConnectionFinishedEvent(final int processID, String data) {
        // Stays false unless an upload row is found and ends without a save time, so info replies
        // and unknown IDs count as successes.
        boolean uploadFailed = false;
        try {
            // The fields are the text between <rsSet> and </rsSet>, split on the pipe character.
            ArrayList<String> arrayList = NetworkConnectionPost.getParesedDataFromString(data, "\\|", "<rsSet>", "</rsSet>");

            // A non-numeric first field throws NumberFormatException; the finally block still runs
            // before the exception leaves the method.
            int responseCode = Integer.valueOf(arrayList.get(0));

            // Info reply: code 1 carries the UUID in the third field, and the uploads of the
            // current selection start 400 ms later, tagged with it.
            if (processID == SEND_INFO_E_MAIL_PROCESS_ID) {
                if (responseCode == 1) {
                    final String sentUuid = arrayList.get(2);
                    // The selection is read again when the reply arrives.
                    final DruloMeasurementPreview[] druloMeasurementPreviews = measurementPreviewListAdapter.getSelectedItems();

                    if (druloMeasurementPreviews != null && druloMeasurementPreviews.length > 0) {
                        httpSendingHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                sendSelectedData(sentUuid, druloMeasurementPreviews);
                            }
                        }, SystemClock.uptimeMillis() + 400);
                    }
                } else {
                    // Codes 4 to 7 have their own messages; any other code shows the generic
                    // unknown-error text.
                    String message = Utility.getStringValue(this, R.string.message_unknown_exception);

                    switch (responseCode) {
                        case 4:
                            message = Utility.getStringValue(this, R.string.export_data_to_watercloud_wrong_data);
                            break;
                        case 5:
                            message = Utility.getStringValue(this, R.string.export_data_to_watercloud_decoding_wrong);
                            break;
                        case 6:
                            message = Utility.getStringValue(this, R.string.export_data_to_watercloud_no_db_connection);
                            break;
                        case 7:
                            message = Utility.getStringValue(this, R.string.export_data_to_watercloud_wrong_hash);
                            break;
                    }

                    Utility.showOKDialog(null, message, this);
                }
            } else {
                DruloMeasurementPreview druloMeasurementPreview = getSentDruloMeasurementPreview(processID);
                if (druloMeasurementPreview != null) {
                    // Stays 0 unless the code is 1, so both the row and the database record 0 for
                    // each failure code, including codes with no case.
                    long uploadTimeInMilliSeconds = 0;
                    switch (responseCode) {
                        // Success clears the row's error, unchecks it and stores the current time
                        // as its saving time.
                        case 1:
                            //data saved
                            uploadTimeInMilliSeconds = System.currentTimeMillis();
                            druloMeasurementPreview.setExceptionServerSave(null);
                            druloMeasurementPreview.setChecked(false);
                            druloMeasurementPreview.setServerSavingTime(uploadTimeInMilliSeconds);
                            break;
                        case 4:
                            druloMeasurementPreview.setExceptionServerSave(new Exception(Utility.getStringValue(this, R.string.export_data_to_watercloud_wrong_data)));
                            druloMeasurementPreview.setServerSavingTime(0);
                            break;
                        case 5:
                            druloMeasurementPreview.setExceptionServerSave(new Exception(Utility.getStringValue(this, R.string.export_data_to_watercloud_decoding_wrong)));
                            druloMeasurementPreview.setServerSavingTime(0);
                            break;

                        case 6:
                            druloMeasurementPreview.setExceptionServerSave(new Exception(Utility.getStringValue(this, R.string.export_data_to_watercloud_no_db_connection)));
                            druloMeasurementPreview.setServerSavingTime(0);
                            break;

                        case 7:
                            druloMeasurementPreview.setExceptionServerSave(new Exception(Utility.getStringValue(this, R.string.export_data_to_watercloud_wrong_hash)));
                            druloMeasurementPreview.setServerSavingTime(0);
                            break;
                    }

                    // Whatever the code, the database gets the outcome time: the upload time on
                    // success, otherwise 0. A code other than 1 and 4 to 7 leaves the row's
                    // previous error as it was.
                    DbTransactionManager.getInstance().updateServerSavingTime(getContentResolver(), druloMeasurementPreview.getDatabaseId(), uploadTimeInMilliSeconds);
                    uploadFailed = uploadTimeInMilliSeconds == 0;
                }
            }
        } finally {
            decrementThreadCount(uploadFailed);
            measurementPreviewListAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    private DruloMeasurementPreview getSentDruloMeasurementPreview(int processID) {
        if (druloMeasurementPreviewsSendingArrayList != null && processID < druloMeasurementPreviewsSendingArrayList.size()) {
            return druloMeasurementPreviewsSendingArrayList.get(processID);
        }

        return null;
    }

    /**
     * Asks the user for a target folder. From API 21 the system document-tree picker is started
     * with the export mode as request code, and onActivityResult continues the export. Below that,
     * a FileDialog lists directories from external storage, and its listener maps the mode to the
     * Excel and PDF flags and calls prepareDataAndSaveToExternalStorageOldAPI. Errors while
     * opening either picker are shown in a detail dialog.
     */
    private void saveDataToExternalStorage(final int requestCodeStorageAccess) {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, requestCodeStorageAccess);
            } else {
                File file = Environment.getExternalStorageDirectory();
                FileDialog fileDialog = new FileDialog(this, file);
                fileDialog.setSelectDirectoryOption(true);
                fileDialog.setMessageSelectDir(Utility.getStringValue(this, R.string.button_use_folder));
                fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener() {
                    @Override
                    public void directorySelected(File directory) {
                        switch (requestCodeStorageAccess) {
                            case EXPORT_MODE_SDCARD_EXCEL_AND_PDF:
                                prepareDataAndSaveToExternalStorageOldAPI(directory, true, true);
                                break;
                            case EXPORT_MODE_SDCARD_PDF:
                                prepareDataAndSaveToExternalStorageOldAPI(directory, false, true);
                                break;
                            case EXPORT_MODE_SDCARD_EXCEL:
                                prepareDataAndSaveToExternalStorageOldAPI(directory, true, false);
                                break;
                        }

                    }
                });
                fileDialog.showDialog();
            }
        } catch (Exception e) {
            DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage(e, ExportMeasurementActivity.this);
            Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), this, R.string.button_detailes);
        }
    }

    @TargetApi(19)
    private void prepareDataAndSaveToExternalStorageOldAPI(final File directory, final boolean createExcelFileFlag, final boolean createPdfFileFlag) {
        startProcessDialog(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_still_loading));

        final Locale currentLocales = Utility.getCurrentLocale(this);

        // The chart is built on the calling thread and reused for every PDF of the batch;
        // initializationSeries clears and refills it for each measurement.
        final TChart chart = getTChart();

        final DruloMeasurementPreview[] druloMeasurementPreviews = measurementPreviewListAdapter.getSelectedItems();

        // One bar step per file: 3 measurements give 6 steps with both formats and 3 with one
        // format.
        int count = 0;

        if (druloMeasurementPreviews != null) {
            count = druloMeasurementPreviews.length;
        }

        if (createExcelFileFlag && createPdfFileFlag) {
            count *= 2;
        }

        startProcessBarDialog(count);

        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Set when a PDF writer returns false or a whole measurement fails, and turned
                    // into one batch-level error at the end. An Excel or PDF exception on its own
                    // is only recorded on its row in this method.
                    boolean writeProcessFailed = false;

                    if (directory != null) {
                        for (DruloMeasurementPreview dmp : druloMeasurementPreviews) {
                            String failMessage = null;

                            try {
                                DruloMeasurement druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), dmp.getDatabaseId());

                                if (druloMeasurement != null) {
                                    // Joins the device name and measurement name with an
                                    // underscore, replacing each slash, colon, space and other
                                    // listed symbol with an underscore; for example, device D 1
                                    // and name a/b give D_1_a_b.
                                    String baseFileName = (druloMeasurement.getDruloDeviceName() + "_" + druloMeasurement.getMeasurementName()).replaceAll("[\\/:~!@#$%^&*?\"<>| ]", "_");

                                    if (createExcelFileFlag) {
                                        try {
                                            // A measurement of neither subtype leaves the bytes
                                            // null, so no file is written, but the step still
                                            // counts as done.
                                            byte[] excelExportFileByteArray = null;

                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                excelExportFileByteArray = ExportFormatCreator.getExcelFileFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, (DruloMeasurementZKM) druloMeasurement, null);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                excelExportFileByteArray = ExportFormatCreator.getExcelFileFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, (DruloMeasurementEKM) druloMeasurement, null);
                                            }

                                            if (excelExportFileByteArray != null) {
                                                File excelFile = new File(directory.getPath(), baseFileName + ".xlsx");
                                                // Opened with append false, so an existing file of
                                                // the same name is overwritten.
                                                FileOutputStream fop = new FileOutputStream(excelFile, false);
                                                try {
                                                    fop.write(excelExportFileByteArray);
                                                    fop.flush();
                                                } finally {
                                                    fop.close();
                                                }
                                            }

                                            incrementProcessBarDialog(1);
                                        } catch (Exception eExcel) {
                                            failMessage = "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_excel) + " " + eExcel.getMessage();
                                            incrementProcessBarDialogFail(1);
                                        } catch (Throwable tExcel) {
                                            failMessage = "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_excel) + " " + tExcel.getMessage();
                                            incrementProcessBarDialogFail(1);
                                            System.gc();
                                        }
                                    }

                                    if (createPdfFileFlag) {
                                        try {
                                            File pdfFileToWrite = new File(directory.getPath(), baseFileName + ".pdf");

                                            Image image = null;

                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                // ZKM measurements have both pressure and
                                                // temperature; the interval time times 1000 is the
                                                // step added to the timestamp per sample. The chart
                                                // is exported as a 2480 by 1748 pixel image.
                                                initializationSeries(chart, druloMeasurement.getChartScaleModePressure(), druloMeasurement.getChartScaleModeTemperature(), ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues(), ((DruloMeasurementZKM) druloMeasurement).getTemperatureValues(), ((DruloMeasurementZKM) druloMeasurement).getStartTime(), ((DruloMeasurementZKM) druloMeasurement).getIntervalTime() * 1000);
                                                image = chart.getExport().getImage().image(2480, 1748);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                // EKM measurements have pressure only and use a
                                                // fixed step of 100 per sample, so
                                                // initializationSeries switches the temperature line
                                                // off.
                                                initializationSeries(chart, druloMeasurement.getChartScaleModePressure(), druloMeasurement.getChartScaleModeTemperature(), ((DruloMeasurementEKM) druloMeasurement).getMeasurementVaues(), null, ((DruloMeasurementEKM) druloMeasurement).getStartTime(), 100);
                                                image = chart.getExport().getImage().image(2480, 1748);
                                            }

                                            boolean writeProcessReturnValue = false;
                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                writeProcessReturnValue = ExportFormatCreator.getPdfFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, pdfFileToWrite, (DruloMeasurementZKM) druloMeasurement, image, null);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                writeProcessReturnValue = ExportFormatCreator.getPdfFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, pdfFileToWrite, (DruloMeasurementEKM) druloMeasurement, image, null);
                                            }

                                            // A false return from the PDF writer fails the whole
                                            // batch as well as this step.
                                            if (!writeProcessReturnValue) {
                                                writeProcessFailed = true;
                                                incrementProcessBarDialogFail(1);
                                            } else {
                                                incrementProcessBarDialog(1);
                                            }
                                        } catch (Exception ePdf) {
                                            // PDF messages are appended after any Excel message,
                                            // so a row can carry both on separate lines.
                                            failMessage = (failMessage != null ? failMessage : "") + "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_pdf) + " " + ePdf.getMessage();
                                            incrementProcessBarDialogFail(1);
                                        } catch (Throwable tPdf) {
                                            failMessage = (failMessage != null ? failMessage : "") + "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_pdf) + " " + tPdf.getMessage();
                                            incrementProcessBarDialogFail(1);
                                            System.gc();
                                        }
                                    }

                                    // A row with any message gets it as its error and time 0; a
                                    // row without one gets the export time and is unchecked.
                                    if (failMessage != null) {
                                        dmp.setExceptionServerSave(new Exception(failMessage));
                                        dmp.setServerSavingTime(0);
                                    } else {
                                        long exportTimeInMillis = System.currentTimeMillis();
                                        dmp.setExceptionServerSave(null);
                                        dmp.setServerSavingTime(exportTimeInMillis);
                                        dmp.setChecked(false);
                                    }
                                } else {
                                    // A measurement that cannot be loaded is reported through the
                                    // catch below, which marks the row and fails the batch.
                                    throw new DataFormatException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_not_network_loaded));
                                }
                            } catch (Exception e) {
                                dmp.setExceptionServerSave(e);
                                dmp.setServerSavingTime(0);
                                writeProcessFailed = true;
                            }
                        }
                    } else {
                        // A null directory ends the task before any file is written.
                        throw new FileNotFoundException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.message_write_to_folder_exception));
                    }

                    if (writeProcessFailed) {
                        // The batch error is raised only after all rows were tried, so files
                        // already written and the row states remain.
                        throw new FileNotFoundException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.message_create_folder_exception));
                    }
                } catch (Exception e) {
                    return e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                stopProcessDialog();
                stopProcessBarDialog();

                if (o instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) o, ExportMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ExportMeasurementActivity.this, R.string.button_detailes);
                } else {
                    // The success dialog shows when no exception came back; rows with recorded
                    // Excel or PDF errors can still exist in that case.
                    Utility.showOKDialog(null, Utility.getStringValue(ExportMeasurementActivity.this, R.string.data_would_saved), ExportMeasurementActivity.this);
                }

                measurementPreviewListAdapter.notifyDataSetChanged();
            }
        };

        asyncTask.execute();
    }

    /**
     * The same per-measurement export as prepareDataAndSaveToExternalStorageOldAPI, but it writes
     * through the Storage Access Framework into the folder tree the user granted. It creates
     * DocumentFiles and writes through content-resolver streams.
     */
    private void prepareDataAndSaveToExternalStorage(final Uri treeUri, final boolean createExcelFileFlag, final boolean createPdfFileFlag) {
        startProcessDialog(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_still_loading));

        final Locale currentLocales = Utility.getCurrentLocale(this);
        final TChart chart = getTChart();

        final DruloMeasurementPreview[] druloMeasurementPreviews = measurementPreviewListAdapter.getSelectedItems();

        int count = 0;

        if (druloMeasurementPreviews != null) {
            count = druloMeasurementPreviews.length;
        }

        if (createExcelFileFlag && createPdfFileFlag) {
            count *= 2;
        }

        startProcessBarDialog(count);

        AsyncTask<Void, Void, Object> asyncTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    boolean writeProcessFailed = false;

                    if (treeUri != null) {
                        // Read and write access to the tree are persisted for the export and given
                        // up again in onPostExecute.
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        DocumentFile rootChooseFolder = DocumentFile.fromTreeUri(ExportMeasurementActivity.this, treeUri);

                        for (DruloMeasurementPreview dmp : druloMeasurementPreviews) {
                            String failMessage = null;

                            try {
                                DruloMeasurement druloMeasurement = DbTransactionManager.getInstance().loadDruloMeasurement(getContentResolver(), dmp.getDatabaseId());

                                if (druloMeasurement != null) {
                                    String baseFileName = (druloMeasurement.getDruloDeviceName() + "_" + druloMeasurement.getMeasurementName()).replaceAll("[\\/:~!@#$%^&*?\"<>| ]", "_");

                                    if (createExcelFileFlag) {
                                        try {
                                            byte[] excelExportFileByteArray = null;

                                            // With both formats, each measurement waits 2 s before
                                            // its Excel file and 8 s before its PDF, so 3
                                            // measurements spend at least 30 s sleeping; with PDF
                                            // only, the wait is 8 s each.
                                            if (createPdfFileFlag) {
                                                Thread.sleep(2000);
                                            }

                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                excelExportFileByteArray = ExportFormatCreator.getExcelFileFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, (DruloMeasurementZKM) druloMeasurement, null);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                excelExportFileByteArray = ExportFormatCreator.getExcelFileFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, (DruloMeasurementEKM) druloMeasurement, null);
                                            }

                                            if (excelExportFileByteArray != null) {
                                                // createFile is called whether or not a file with
                                                // that name exists; when one exists, the code waits
                                                // 500 ms first, and the document provider decides
                                                // the name of the new document. The document found
                                                // is not written.
                                                DocumentFile excelDocumentFile = rootChooseFolder.findFile(baseFileName + ".xlsx");

                                                if (excelDocumentFile == null) {
                                                    excelDocumentFile = rootChooseFolder.createFile("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", baseFileName + ".xlsx");
                                                } else {
                                                    Thread.sleep(500);
                                                    excelDocumentFile = rootChooseFolder.createFile("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", baseFileName + ".xlsx");
                                                }

                                                OutputStream fop = getContentResolver().openOutputStream(excelDocumentFile.getUri());
                                                try {
                                                    fop.write(excelExportFileByteArray);
                                                    fop.flush();
                                                } finally {
                                                    fop.close();
                                                }
                                            }

                                            incrementProcessBarDialog(1);
                                        } catch (Exception eExcel) {
                                            failMessage = "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_excel) + " " + eExcel.getMessage();
                                            incrementProcessBarDialogFail(1);
                                        } catch (Throwable tExcel) {
                                            failMessage = "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_excel) + " " + tExcel.getMessage();
                                            incrementProcessBarDialogFail(1);
                                            System.gc();
                                        }
                                    }

                                    if (createPdfFileFlag) {
                                        try {
                                            Thread.sleep(8000);
                                            DocumentFile pdfDocumentFile = rootChooseFolder.findFile(baseFileName + ".pdf");
                                            if (pdfDocumentFile == null) {
                                                pdfDocumentFile = rootChooseFolder.createFile("application/pdf", baseFileName + ".pdf");
                                            } else {
                                                // An existing PDF of the same name leads to a 1 s
                                                // wait and a new createFile call, as for the Excel
                                                // file.
                                                Thread.sleep(1000);
                                                pdfDocumentFile = rootChooseFolder.createFile("application/pdf", baseFileName + ".pdf");
                                            }

                                            Image image = null;

                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                initializationSeries(chart, druloMeasurement.getChartScaleModePressure(), druloMeasurement.getChartScaleModeTemperature(), ((DruloMeasurementZKM) druloMeasurement).getMeasurementVaues(), ((DruloMeasurementZKM) druloMeasurement).getTemperatureValues(), ((DruloMeasurementZKM) druloMeasurement).getStartTime(), ((DruloMeasurementZKM) druloMeasurement).getIntervalTime() * 1000);
                                                image = chart.getExport().getImage().image(2480, 1748);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                initializationSeries(chart, druloMeasurement.getChartScaleModePressure(), druloMeasurement.getChartScaleModeTemperature(), ((DruloMeasurementEKM) druloMeasurement).getMeasurementVaues(), null, ((DruloMeasurementEKM) druloMeasurement).getStartTime(), 100);
                                                image = chart.getExport().getImage().image(2480, 1748);
                                            }

                                            // The PDF writer gets this open stream instead of a
                                            // File.
                                            OutputStream fop = getContentResolver().openOutputStream(pdfDocumentFile.getUri());

                                            boolean writeProcessReturnValue = false;
                                            if (druloMeasurement instanceof DruloMeasurementZKM) {
                                                writeProcessReturnValue = ExportFormatCreator.getPdfFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, fop, (DruloMeasurementZKM) druloMeasurement, image, null);
                                            } else if (druloMeasurement instanceof DruloMeasurementEKM) {
                                                writeProcessReturnValue = ExportFormatCreator.getPdfFromDruloMeasurement(ExportMeasurementActivity.this, currentLocales, fop, (DruloMeasurementEKM) druloMeasurement, image, null);
                                            }

                                            if (!writeProcessReturnValue) {
                                                writeProcessFailed = true;
                                                incrementProcessBarDialogFail(1);
                                            } else {
                                                incrementProcessBarDialog(1);
                                            }
                                        } catch (Exception ePdf) {
                                            failMessage = (failMessage != null ? failMessage : "") + "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_pdf) + " " + ePdf.getMessage();
                                            incrementProcessBarDialogFail(1);
                                        } catch (Throwable tPdf) {
                                            failMessage = (failMessage != null ? failMessage : "") + "\n" + Utility.getStringValue(ExportMeasurementActivity.this, R.string.lable_pdf) + " " + tPdf.getMessage();
                                            incrementProcessBarDialogFail(1);
                                            System.gc();
                                        }
                                    }

                                    // Unlike prepareDataAndSaveToExternalStorageOldAPI, any
                                    // per-row message here also fails the batch.
                                    if (failMessage != null) {
                                        dmp.setExceptionServerSave(new Exception(failMessage));
                                        dmp.setServerSavingTime(0);
                                        writeProcessFailed = true;
                                    } else {
                                        long exportTimeInMillis = System.currentTimeMillis();
                                        dmp.setExceptionServerSave(null);
                                        dmp.setServerSavingTime(exportTimeInMillis);
                                        dmp.setChecked(false);
                                    }
                                } else {
                                    throw new DataFormatException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.pc_dialog_message_not_network_loaded));
                                }
                            } catch (Exception e) {
                                dmp.setExceptionServerSave(e);
                                dmp.setServerSavingTime(0);
                                writeProcessFailed = true;
                            }
                        }
                    } else {
                        throw new FileNotFoundException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.message_write_to_folder_exception));
                    }

                    if (writeProcessFailed) {
                        throw new FileNotFoundException(Utility.getStringValue(ExportMeasurementActivity.this, R.string.message_create_folder_exception));
                    }
                } catch (Exception e) {
                    return e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                stopProcessDialog();
                stopProcessBarDialog();

                // Releases the permission taken in doInBackground, whatever the outcome.
                getContentResolver().releasePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (o instanceof Exception) {
                    DetailExceptionMessage detailExceptionMessage = ExceptionWrapper.getExceptionMessage((Exception) o, ExportMeasurementActivity.this);
                    Utility.showDetailDialog(null, detailExceptionMessage.getMessage(), detailExceptionMessage.getDetails(), ExportMeasurementActivity.this, R.string.button_detailes);
                } else {
                    Utility.showOKDialog(null, Utility.getStringValue(ExportMeasurementActivity.this, R.string.data_would_saved), ExportMeasurementActivity.this);
                }

                measurementPreviewListAdapter.notifyDataSetChanged();
            }
        };

        asyncTask.execute();
    }

    /**
     * Builds an offscreen 2D chart with no legend, walls, zoom history or header, a white
     * background and date-time bottom labels. It adds four series in a fixed order: hidden
     * pressure points, a blue pressure line fed from them, hidden temperature points and a red
     * temperature line on the right axis. initializationSeries relies on that order.
     */
    private TChart getTChart() {
        TChart chart = new TChart(this);

        chart.getZoom().setHistory(false);
        chart.setHovered(false);
        chart.getZoom().setAnimated(false);
        chart.getAspect().setView3D(false);
        chart.getWalls().setVisible(false);
        chart.getLegend().setVisible(false);
        chart.getAspect().setOrthogonal(false);
        chart.getHeader().setVisible(false);

        chart.getAxes().getBottom().getGrid().setVisible(false);
        chart.getAxes().getBottom().getLabels().getFont().setSize(chartAxesLableTextSize);

        // The label pattern follows the device's 24-hour setting; both patterns show the time,
        // then day and month, spread over several lines.
        if (DateFormat.is24HourFormat(this)) {
            chart.getAxes().getBottom().getLabels().setDateTimeFormat("HH:mm:ss dd.MM");
        } else {
            chart.getAxes().getBottom().getLabels().setDateTimeFormat("hh:mm:ss a dd.MM");
        }

        chart.getAxes().getBottom().getLabels().setMultiLine(true);
        chart.getPanel().setMarginBottom(5);
        chart.getPanel().getBevel().setVisible(false);
        chart.setBackground(new Color(ContextCompat.getColor(this, android.R.color.white)));

        // ############## pressure values
        chart.getAxes().getLeft().getLabels().getFont().setSize(chartAxesLableTextSize);
        chart.getAxes().getLeft().getGrid().setDrawEvery(3);

        // This points series holds the raw samples but is inactive, so only the downsampled line
        // drawn from it appears.
        Points pressureMarkerSeries = new Points(chart.getChart());
        pressureMarkerSeries.getXValues().setDateTime(true);
        pressureMarkerSeries.setActive(false);

        FastLine fastLine1 = new FastLine(chart.getChart());
        fastLine1.getBrush().setColor(holoBlueLightSteemaColor);
        fastLine1.getXValues().setDateTime(true);

        fastLine1.getMarks().setMultiLine(true);
        fastLine1.getMarks().setStyle(MarksStyle.XY);

        // The line draws at most 1000 points, picked with the MINMAXFIRSTLAST method from its
        // points source.
        DownSampling lineSeriesFunction1 = new DownSampling(chart.getChart());
        lineSeriesFunction1.setDisplayedPointCount(1000);

        lineSeriesFunction1.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
        fastLine1.setFunction(lineSeriesFunction1);

        fastLine1.getMarks().setVisible(false);
        fastLine1.setDataSource(pressureMarkerSeries);

        fastLine1.setVerticalAxis(VerticalAxis.LEFT);

        // ############## temperature values
        chart.getAxes().getRight().setVisible(true);
        chart.getAxes().getRight().getGrid().setVisible(false);
        chart.getAxes().getRight().getAxisPen().setColor(holoRedLightSteemaColor);
        chart.getAxes().getRight().getLabels().getFont().setColor(holoRedLightSteemaColor);
        chart.getAxes().getRight().getLabels().getFont().setSize(chartAxesLableTextSize);

        Points temperaturMarkerSeries = new Points(chart.getChart());
        temperaturMarkerSeries.getXValues().setDateTime(true);
        temperaturMarkerSeries.setActive(false);

        FastLine fastLine2 = new FastLine(chart.getChart());
        fastLine2.getBrush().setColor(holoRedLightSteemaColor);
        fastLine2.getXValues().setDateTime(true);
        fastLine2.getMarks().setMultiLine(false);
        fastLine2.getMarks().setStyle(MarksStyle.VALUE);

        DownSampling lineSeriesFunction2 = new DownSampling(chart.getChart());
        lineSeriesFunction2.setDisplayedPointCount(1000);

        lineSeriesFunction2.setMethod(DownSamplingMethod.MINMAXFIRSTLAST);
        fastLine2.setFunction(lineSeriesFunction2);

        fastLine2.getMarks().setVisible(false);
        fastLine2.setDataSource(temperaturMarkerSeries);

        fastLine2.setVerticalAxis(VerticalAxis.RIGHT);

        return chart;
    }

    /**
     * Fills the prebuilt chart for one measurement. It sets the unit headers, converts each raw
     * sample into the chosen unit and places sample i at startTimeStamp plus i times
     * interpolationIntervalTime. It then recomputes the downsampled lines and sets the axis
     * ranges. Nothing happens if the series are not in the order getTChart creates.
     */
    private void initializationSeries(TChart chart, int pressureScaleMode, int temperatureScaleMode, int[] pressureValuesArray, int[] temperatureValuesArray, long startTimeStamp, int interpolationIntervalTime) {

        // series 0/2 are the pressure/temperature points, 1/3 the matching lines (see getTChart)
        if (chart.getSeries(0) instanceof Points && chart.getSeries(2) instanceof Points) {

            String pressureUnit;

            // Pressure modes 100, 120 and 150 pick the bar, psi and meter strings, and any other
            // mode picks the mbar string; the same modes choose the conversion in the loop below.
            switch (pressureScaleMode) {
                case 100:
                    pressureUnit = Utility.getStringValue(this, R.string.unit_bar);
                    break;
                case 120:
                    pressureUnit = Utility.getStringValue(this, R.string.unit_psi);
                    break;
                case 150:
                    pressureUnit = Utility.getStringValue(this, R.string.unit_meter);
                    break;
                default:
                    pressureUnit = Utility.getStringValue(this, R.string.unit_mbar);
                    break;
            }

            // The pressure unit is shown left-aligned in blue as the header, and the temperature
            // unit right-aligned in red as the subheader; the subheader appears only when
            // temperatures are given.
            chart.getHeader().setVisible(true);
            chart.getHeader().setAlignment(StringAlignment.NEAR);
            chart.getHeader().setText(pressureUnit);
            chart.getHeader().getFont().setColor(holoBlueLightSteemaColor);
            chart.getHeader().getFont().setSize(chartHeadlineTextSize);

            if (temperatureValuesArray != null) {
                String temperatureUnit;

                switch (temperatureScaleMode) {
                    case 30:
                        temperatureUnit = Utility.getStringValue(this, R.string.unit_fahrenheit);
                        break;
                    default:
                        temperatureUnit = Utility.getStringValue(this, R.string.unit_celsius);
                        break;
                }

                chart.getSubHeader().setVisible(true);
                chart.getSubHeader().setAlignment(StringAlignment.FAR);
                chart.getSubHeader().setText(temperatureUnit);
                chart.getSubHeader().getFont().setColor(holoRedLightSteemaColor);
                chart.getSubHeader().getFont().setSize(chartHeadlineTextSize);
            } else {
                chart.getSubHeader().setVisible(false);
            }

            // Clearing both point series is needed because the chart is reused for every
            // measurement of an export batch.
            Points pressureMarker = (Points) chart.getSeries(0);
            pressureMarker.clear();

            Points temperaturMarker = (Points) chart.getSeries(2);
            temperaturMarker.clear();

            if (chart.getSeries(1) instanceof FastLine && chart.getSeries(3) instanceof FastLine) {
                FastLine pressureLine = (FastLine) chart.getSeries(1);
                pressureLine.clear();

                FastLine temperatureLine = (FastLine) chart.getSeries(3);
                temperatureLine.clear();

                // The temperature line is deactivated for pressure-only data and turned back on
                // for the next measurement that has temperatures, since the chart is shared.
                if (temperatureValuesArray == null) {
                    temperatureLine.setActive(false);
                } else {
                    temperatureLine.setActive(true);
                }

                // Updates are batched between beginUpdate and endUpdate while samples are added.
                pressureMarker.beginUpdate();
                temperaturMarker.beginUpdate();

                for (int i = 0; i < pressureValuesArray.length; i++) {

                    // Mode 100 divides by 1000, so 2500 becomes 2.5. Modes 120 and 150 convert
                    // through Utility helpers, the latter with 1000.0 and 9.8066 as arguments.
                    // Other modes plot the raw value.
                    switch (pressureScaleMode) {
                        case 100:
                            pressureMarker.add(new DateTime(startTimeStamp), (float) pressureValuesArray[i] / 1000f);
                            break;
                        case 120:
                            pressureMarker.add(new DateTime(startTimeStamp), Utility.getPoundForcePerSquareInch(pressureValuesArray[i]));
                            break;
                        case 150:
                            pressureMarker.add(new DateTime(startTimeStamp), Utility.getMeter(pressureValuesArray[i], 1000.0f, 9.8066));
                            break;
                        default:
                            pressureMarker.add(new DateTime(startTimeStamp), pressureValuesArray[i]);
                            break;
                    }

                    if (temperatureValuesArray != null) {
                        // A temperature is taken only while its index is inside the temperature
                        // array; temperatures beyond the pressure count are never read, since the
                        // loop runs over pressure samples.
                        if (i < temperatureValuesArray.length) {
                            switch (temperatureScaleMode) {
                                case 30:
                                    temperaturMarker.add(new DateTime(startTimeStamp), Utility.getFahrenheit(temperatureValuesArray[i]));
                                    break;
                                default:
                                    temperaturMarker.add(new DateTime(startTimeStamp), temperatureValuesArray[i]);
                                    break;
                            }
                        }
                    }

                    // Timestamps step by the interval: start S with step 1000 gives S, S+1000 and
                    // S+2000 for three samples.
                    startTimeStamp += interpolationIntervalTime;
                }

                temperaturMarker.endUpdate();
                pressureMarker.endUpdate();

                // Recomputes each line from its points source so the downsampling sees the new
                // data.
                pressureLine.checkDataSource();
                temperatureLine.checkDataSource();

                chart.getAxes().getBottom().setMinimumOffset(minimumOffset);
                chart.getAxes().getBottom().setMaximumOffset(minimumOffset);

                chart.getAxes().getLeft().setMinimumOffset(minimumOffset);
                chart.getAxes().getLeft().setMaximumOffset(minimumOffset);

                // The ranges come from the pressure points, series 0, not from the downsampled
                // line.
                double xMin = chart.getSeries(0).getXValues().getMinimum();
                double xMax = chart.getSeries(0).getXValues().getMaximum();

                // A single sample gives equal minimum and maximum, so the top is raised by 1 to
                // give the bottom axis a range, for example S to S+1.
                if (xMin == xMax) {
                    xMax = xMax + 1.0;
                }

                chart.getAxes().getBottom().setMinMax(xMin, xMax);

                double yMin = chart.getSeries(0).getYValues().getMinimum();
                double yMax = chart.getSeries(0).getYValues().getMaximum();

                // A flat pressure curve is widened by 1 on both sides; a constant 2.5 gives 1.5 to
                // 3.5.
                if (yMin == yMax) {
                    yMin = yMin - 1.0;
                    yMax = yMax + 1.0;
                }

                chart.getAxes().getLeft().setMinMax(yMin, yMax);

                if (temperatureValuesArray != null) {
                    yMin = chart.getSeries(2).getYValues().getMinimum();
                    yMax = chart.getSeries(2).getYValues().getMaximum();

                    // For a flat temperature curve, only the top is raised by 1.
                    if (yMin == yMax) {
                        yMax = yMax + 1.0;
                    }

                    chart.getAxes().getRight().setMinimumOffset(minimumOffset);
                    chart.getAxes().getRight().setMaximumOffset(0);
                    // The right axis runs from the minimum to four times the maximum. For example,
                    // temperatures 20 to 25 give an axis of 20 to 100, so 25 sits at (25-20)/80,
                    // about 6 % of the height.
                    chart.getAxes().getRight().setMinMax(yMin, yMax * 4);
                }

                // The lines are recomputed again after the axis ranges are set.
                pressureLine.checkDataSource();
                temperatureLine.checkDataSource();
            }
        }
    }
}
