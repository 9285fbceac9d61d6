package de.zalderen.drulo.model.db;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.support.annotation.Nullable;

import de.zalderen.fast_connections.model.MyApplication;
import de.zalderen.fast_connections.model.firmware.FullFirmwareUpdate;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurement;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementEKM;
import de.zalderen.fast_connections.model.ioDevices.drulo.DruloMeasurementZKM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Manages the communication between the local sql lite database and the app.
 */
public class DbTransactionManager
{
    /**
     * projection columns of the drulo measurement table
     */
    private String[] projectionDruloMeasurement = new String[] {
            "_id",
            "measurementDatabaseID",
            "instanceDateTime",
            "measurementName",
            "druloDeviceName",
            "startTime",
            "measurementType",
            "measurementObjectData",
            "serverSavingTime"
    };

    /**
     * projection columns of the firmware table
     */
    private String[] projectionFullFirmwareUpdate = new String[] {
            "_id",
            "firmwareID",
            "targetDeviceClass",
            "versionString",
            "firmwareObjectData"
    };

    /**
     * This field must be private and static
     */
    private static DbTransactionManager instance = null;

    /**
     * If return value form write operations return with the EMPTY_DATA_RESULTSET, means there is nothing written in the table.
     */
    public static final int EMPTY_DATA_RESULTSET = -1;

    /**
     * Used to get the instance of the DbTransactionManager
     * @return the instance of the DbTransactionManager
     */
    public static DbTransactionManager getInstance()
    {
        // Created on the first call and reused afterwards. The instance holds no database state,
        // only the column name tables.
        if(instance == null)
        {
            instance = new DbTransactionManager();
        }

        return(instance);
    }

    /**
     * Private constructor
     */
    private DbTransactionManager()
    {

    }

    //region Conversion
    /**
     * Convert an object of the type FullFirmwareUpdate into an byte array.
     * This use the Android implementation of the
     * {@linkplain android.os.Parcelable} interface.
     * @param fullFirmwareUpdate the FullFirmwareUpdate to convert into an byte array
     * @return an byte array
     */
    @Nullable
    public static byte[] getFullFirmwareUpdateAsByteArray(FullFirmwareUpdate fullFirmwareUpdate)
    {
        byte[] returnValue = null;

        Parcel parcel = Parcel.obtain();

        try
        {
            // writeValue stores a type tag in front of the object, which is why the matching read
            // uses readValue and not a typed read.
            parcel.writeValue(fullFirmwareUpdate);
            returnValue = parcel.marshall();
        }
        finally
        {
            // Recycling in finally returns the parcel to the pool even if writing throws. In that
            // case returnValue stays null.
            parcel.recycle();
        }

        return (returnValue);
    }

    /**
     * Convert a byte array into an object of the type FullFirmwareUpdate.
     * This use the Android implementation of the
     * {@linkplain android.os.Parcelable} interface.
     * @param fullFirmwareUpdate byte array to convert
     * @return a FullFirmwareUpdate object
     */
    @Nullable
    public static FullFirmwareUpdate getFullFirmwareUpdateFromByteArray(byte[] fullFirmwareUpdate)
    {
        FullFirmwareUpdate returnValue = null;

        // A null array yields null without taking a parcel.
        if(fullFirmwareUpdate != null)
        {
            Parcel parcel = Parcel.obtain();
            try
            {
                parcel.unmarshall(fullFirmwareUpdate, 0, fullFirmwareUpdate.length);
                // unmarshall leaves the read position at the end of the data. It must be reset to
                // 0, or readValue would find nothing to read.
                parcel.setDataPosition(0);
                // readValue needs the class loader of the Parcelable class to recreate it. Without
                // it the class cannot be found when the object is read back.
                returnValue = (FullFirmwareUpdate) parcel.readValue(FullFirmwareUpdate.class.getClassLoader());
            }
            finally
            {
                parcel.recycle();
            }
        }

        return (returnValue);
    }

    //endregion

    //region Database transactions with DruloMeasurement objects
    /**
     * This function loads the complete meta data for the DruloMeasurementPreviews with the given
     * parameters and calls the listener for every new loaded one.
     * The listener must be in most cases an user interface element, which display the preview data
     * in some kind of list.
     * @param listener This will call for each loaded preview data set this.
     *                 It should be used to display this data. This interface is uses for a
     *                 separation purpose between the user interface and this business logic object
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param selection The sql where clause used for the query. Use only valid strings here
     * @param loadCount This controls how much ite can be read on one call of this function.
     *                  Sometimes the load action will be break up in chinks where each chink has
     *                  the size of this parameter.
     * @param loadOffset This controls from which offset this load process will be read.
     *                   The first one will begin too load from 0. The second will load from
     *                   0 + loadCount and so on.
     * @return true if load was successful. False if there is no data left to load.
     */
    public boolean loadDruloMeasurementPreview(OnDruloMeasurementPreviewLoadListener listener, ContentResolver contentResolver,
                                               String selection, int loadCount, int loadOffset)
    {
        boolean returnValue = false;

        // read out the list and put it on the screen
        String orderBy = "_id desc LIMIT " + loadCount + " OFFSET " + loadOffset;

        // ContentResolver.query has no limit parameter, so the LIMIT/OFFSET clause travels inside
        // the sort order and depends on the provider passing it straight into the SQL. Example:
        // loadCount 20, loadOffset 40 gives "_id desc LIMIT 20 OFFSET 40", which is rows 41 to 60
        // counted from the newest. The projection skips _id and measurementObjectData, so no
        // object data is read for previews.
        Cursor cursor = contentResolver.query(TableDefinitionDruloMeasurement.CONTENT_URI,
                new String[]{projectionDruloMeasurement[1],projectionDruloMeasurement[2],projectionDruloMeasurement[3],projectionDruloMeasurement[4],
                                         projectionDruloMeasurement[5],projectionDruloMeasurement[6],projectionDruloMeasurement[8]},
                                         selection,
                                         null, orderBy);

        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    while(cursor.isAfterLast() == false)
                    {
                        String  measurementDatabaseID = cursor.getString(cursor.getColumnIndex("measurementDatabaseID"));
                        long    instanceDateTime = cursor.getLong(cursor.getColumnIndex("instanceDateTime"));
                        String  measurementName = cursor.getString(cursor.getColumnIndex("measurementName"));
                        String  druloDeviceName = cursor.getString(cursor.getColumnIndex("druloDeviceName"));
                        long    startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                        int     measurementType = cursor.getInt(cursor.getColumnIndex("measurementType"));
                        // serverSavingTime is stored in whole seconds (see updateServerSavingTime)
                        // and turned back into milliseconds here. The cast to long must happen
                        // before the multiplication, because a seconds value such as 1500000000
                        // times 1000 exceeds the int range. Example: 1500000000123 ms is stored as
                        // 1500000000 and read back as 1500000000000 ms, so the sub-second part is
                        // lost.
                        long    serverSavingTime = ((long)cursor.getInt(cursor.getColumnIndex("serverSavingTime"))) * 1000;

                        if(listener != null)
                        {
                            listener.onItemLoadedEvent(new DruloMeasurementPreview(measurementDatabaseID, instanceDateTime,
                                                                                 measurementName, druloDeviceName,
                                                                                 startTime, measurementType,
                                                                                 serverSavingTime));
                        }

                        cursor.moveToNext();
                    }

                    // True means at least one row was found and every row was passed to the
                    // listener. A null listener still walks the rows and returns true.
                    returnValue = true;
                }

                cursor.close();
            }
            else
            {
                // An empty page returns false, which tells a paging caller that no rows are left
                // at this offset.
                returnValue = false;
                cursor.close();
            }
        }

        return(returnValue);
    }

    /**
     * This loads the DruloMeasurement identified with the given measurementDatabaseId.
     * This will load the DruloMeasurement object from the data base and cast it into
     * the DruloMeasurementZKM or DruloMeasurementEKM object.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param measurementDatabaseID The measurementDatabaseID from which the DruloMeasurement
     *                              object should be loaded in the data base. This string will
     *                              be the value for a sql where clause in the data base communication.
     *                              This string must be valid
     * @return Return a loaded and in the right type casted DruloMeasurement object on success.
     *         - Returns null on failure
     */
    @Nullable
    public DruloMeasurement loadDruloMeasurement(ContentResolver contentResolver, String measurementDatabaseID)
    {
        DruloMeasurement returnValue = null;
        int measurementType = -1;

        // LIMIT 1 keeps only one row, even when several rows match the ID.
        String orderBy = "measurementDatabaseID desc LIMIT 1";

        Cursor cursor = contentResolver.query(TableDefinitionDruloMeasurement.CONTENT_URI,
                new String[]{projectionDruloMeasurement[6]},
                "measurementDatabaseID like ?",
                new String[]{String.valueOf(measurementDatabaseID)}, orderBy);


        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    measurementType = cursor.getInt(cursor.getColumnIndex("measurementType"));

                    // The row only supplies the type. The object itself comes from the file named
                    // by measurementDatabaseID. If that file is missing or cannot be read, the
                    // method returns null even though the row exists.
                    byte[] druloObjectData = readFromFile(measurementDatabaseID);

                    if(druloObjectData != null)
                    {
                        Parcel parcel = Parcel.obtain();
                        try
                        {
                            parcel.unmarshall(druloObjectData, 0, druloObjectData.length);
                            parcel.setDataPosition(0);

                            // The type stored in the row decides which class loader is used to
                            // read the parcel. It has to agree with the mapping written by
                            // saveDruloMeasurement.
                            if(measurementType == TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_ZKM)
                            {
                                returnValue = ((DruloMeasurementZKM)parcel.readValue(DruloMeasurementZKM.class.getClassLoader()));
                            }
                            else if(measurementType == TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_EKM)
                            {
                                returnValue = ((DruloMeasurementEKM)parcel.readValue(DruloMeasurementEKM.class.getClassLoader()));
                            }
                            else // invalid measurement
                            {
                                returnValue = ((DruloMeasurement)parcel.readValue(DruloMeasurement.class.getClassLoader()));
                            }
                        }
                        finally
                        {
                            parcel.recycle();
                        }
                    }
                }
                cursor.close();
            }
            else
            {
                cursor.close();
            }
        }

        return(returnValue);
    }

    /**
     * This function searches the latest DruloMeasurementPreview saved in the data base
     * and returns the instance date time of this measurement.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @return The instance date as a Date object of the newest DruloMeasurement
     *              - Returns null on failure
     */
    @Nullable
    public Date loadNewestInstanceDate(ContentResolver contentResolver)
    {
        Date returnValue = null;

        String   dateToLongSqLiteExpression = "MAX(" + projectionDruloMeasurement[2] + ")";

        Cursor cursor = contentResolver.query(TableDefinitionDruloMeasurement.CONTENT_URI,
                new String[]{dateToLongSqLiteExpression}, null, null, null);


        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    // The cursor names the result column after the expression itself, so the same
                    // "MAX(instanceDateTime)" string is used to look it up.
                    long    instanceDate = cursor.getLong(cursor.getColumnIndex(dateToLongSqLiteExpression));

                    cursor.close();

                    // On an empty table MAX yields NULL, and getLong reads that as 0. That case,
                    // and any value that is not positive, returns null instead of a Date.
                    if(instanceDate > 0)
                    {
                        returnValue = new Date(instanceDate);
                    }
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }

        return(returnValue);
    }


    //endregion

    //region Database transactions with FullFirmwareUpdate objects
    /**
     * This returns the firmware identified with the given firmware id or null.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param firmwareID the firmwareID of the firmware to load
     * @return a new loaded FullFirmwareUpdate object or null on failure.
     *                - Returns null on failure
     */
    @Nullable
    public FullFirmwareUpdate loadFullFirmwareUpdateFromDB(ContentResolver contentResolver, String firmwareID)
    {
        FullFirmwareUpdate returnValue = null;

        Cursor cursor = contentResolver.query(TableDefinitionFullFirmwareUpdate.CONTENT_URI,
                projectionFullFirmwareUpdate, "firmwareID like ?",
                new String[]{String.valueOf(firmwareID)}, null);

        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    returnValue = getFullFirmwareUpdateFromByteArray(cursor.getBlob(cursor.getColumnIndex("firmwareObjectData")));
                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }

        return(returnValue);
    }

    /**
     * This search for all firmawer updates in the data base which match to the given deviceClassName.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param deviceClassName A valid device class name
     * @return an array of all loaded firmwares which are for this target device. This can be null.
     *                - Returns null on failure
     */
    @Nullable
    public FullFirmwareUpdate[] loadFullFirmwareUpdatesFromDB(ContentResolver contentResolver, String deviceClassName)
    {
        FullFirmwareUpdate[] returnValue = null;

        Cursor cursor = contentResolver.query(TableDefinitionFullFirmwareUpdate.CONTENT_URI,
                projectionFullFirmwareUpdate, "targetDeviceClass like ?",
                new String[]{String.valueOf(deviceClassName)}, null);

        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    // The array is sized to the row count, and each row fills one slot in cursor
                    // order. A row whose blob is null leaves a null entry in the array.
                    returnValue = new FullFirmwareUpdate[cursor.getCount()];
                    for(int i = 0; i < returnValue.length; i++)
                    {
                        returnValue[i] = getFullFirmwareUpdateFromByteArray(cursor.getBlob(cursor.getColumnIndex("firmwareObjectData")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }

        return(returnValue);
    }
    //endregion

    //region Database transactions for all tables
    /**
     * This could use to look up if a DruloMeasurement is already in the data base or not.
     * This function check based on the measurementDatabaseId if this exists already in the data base or not.
     * The measurementDatabaseId must be valid
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param measurementDatabaseId the measurementDatabaseId of the DruloMeasurement to check if
     *                              this is already in the data base
     * @return index of the measurement otherwise -1
     * - Returns -1 on failure
     */
    public int isDruloMeasurementInDB(ContentResolver contentResolver, String measurementDatabaseId)
    {
        // When more than one row matches, the highest _id is returned because of the descending
        // order with LIMIT 1.
        int returnValue = EMPTY_DATA_RESULTSET; // default for the not exist case

        Cursor cursor = contentResolver
                .query(TableDefinitionDruloMeasurement.CONTENT_URI,
                        new String[]{"_id", "measurementDatabaseID"},
                        "measurementDatabaseID like ?",
                        new String[]{String.valueOf(measurementDatabaseId)},
                        "_id desc LIMIT 1");

        if(cursor != null)
        {
            if(cursor.getCount() > 0)
            {
                if(cursor.moveToFirst())
                {
                    returnValue = cursor.getInt(cursor.getColumnIndex("_id"));
                    cursor.close();
                }
                else
                {
                    cursor.close();
                }
            }
            else
            {
                cursor.close();
            }
        }

        return(returnValue);
    }

    /**
     * This could use to look up if a FullFirmwareUpdate is already in the data base or not.
     * This function check based on the firmwareID if this exists already in the data base or not.
     * If this the case it found out and return the index of the row.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param fullFirmwareUpdate the FullFirmwareUpdate to check
     * @return index of the measurement otherwise -1
     * - Returns -1 on failure
     */
    public int isFullFirmwareUpdateInDB(ContentResolver contentResolver, FullFirmwareUpdate fullFirmwareUpdate)
    {
        int returnValue = EMPTY_DATA_RESULTSET; //default for the not exist case

        if((contentResolver != null) && (fullFirmwareUpdate != null))
        {
            Cursor cursor = contentResolver
                    .query(TableDefinitionFullFirmwareUpdate.CONTENT_URI,
                            new String[]{"_id", "firmwareID"},
                            "firmwareID like ?",
                            new String[]{String.valueOf(fullFirmwareUpdate.getFirmwareID())},
                            "_id desc LIMIT 1");

            if(cursor != null)
            {
                if(cursor.getCount() > 0)
                {
                    if(cursor.moveToFirst())
                    {
                        returnValue = cursor.getInt(cursor.getColumnIndex("_id"));
                        cursor.close();
                    }
                    else
                    {
                        cursor.close();
                    }
                }
                else
                {
                    cursor.close();
                }
            }
        }
        return(returnValue);
    }

    /**
     * reset complete data base tables and also all files
     */
    public void reinitializeDataBaseTables(ContentResolver contentResolver)
    {
        ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(DruloDatabaseContentProvider.AUTHORITY);

        if(contentProviderClient != null)
        {
            // A local provider instance is only returned when the provider runs in this process.
            // Otherwise nothing is reset, and the folders are left alone too.
            ContentProvider  contentProvider = contentProviderClient.getLocalContentProvider();

            // The files are cleared only after the tables have been reset, so the folders and the
            // database are emptied together.
            if(contentProvider instanceof DruloDatabaseContentProvider)
            {
                ((DruloDatabaseContentProvider)contentProvider).reinitializeDataBaseTables();

                // this function would remove too the content in the measurement folder. This is necessary
                // to keep consistent to the data base.
                MyApplication.clearMeasurementFolder();
                MyApplication.clearEmailFolder();
                MyApplication.clearImageFolder();
            }

            // close() exists from API level 24 (N). Older platforms only offer release().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                contentProviderClient.close();
            }
            else
            {
                contentProviderClient.release();
            }
        }
    }
    //endregion

    //region Database write transactions
    /**
     * This will write a DruloMeasurement into the data base.
     * It will search and check by itself, if the measurement is already in the data base
     * and overwrite this if yes or make a new insertion into the data base if not.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param druloMeasurement th DruloMeasurement to save in the data base
     * @return true if successful otherwise false
     * - Returns false on failure
     */
    public boolean saveDruloMeasurement(ContentResolver contentResolver, DruloMeasurement druloMeasurement)
    {
        boolean returnValue = false;

        if (druloMeasurement != null)
        {
            // serialize the measurement into a byte array
            byte[] objectData = null;
            Parcel parcel = Parcel.obtain();

            try
            {
                parcel.writeValue(druloMeasurement);
                objectData = parcel.marshall();
            }
            finally
            {
                parcel.recycle();
            }

            // If serialization produced no data, nothing is written and the method returns false.
            if(objectData != null)
            {
                // write the data into the data base
                ContentValues contentValues = new ContentValues();

                // Every save stamps instanceDateTime with the current time, overwriting the old
                // value on an update. loadNewestInstanceDate uses this column.
                contentValues.put(projectionDruloMeasurement[2], System.currentTimeMillis());
                contentValues.put(projectionDruloMeasurement[3], druloMeasurement.getMeasurementName());
                contentValues.put(projectionDruloMeasurement[4], druloMeasurement.getDruloDeviceName());
                // A save always resets serverSavingTime to 0, including when an existing row is
                // overwritten.
                contentValues.put(projectionDruloMeasurement[8], 0);

                // measurementType 0 means DruloMeasurementZKM and 1 means DruloMeasurementEKM.
                // loadDruloMeasurement and updateDruloMeasurementFields use the same mapping. Any
                // other subclass is rejected before a file or row is written.
                if(druloMeasurement instanceof DruloMeasurementZKM)
                {
                    contentValues.put(projectionDruloMeasurement[5], ((DruloMeasurementZKM)druloMeasurement).getStartTime());
                    contentValues.put(projectionDruloMeasurement[6], TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_ZKM);
                }
                else if(druloMeasurement instanceof DruloMeasurementEKM)
                {
                    contentValues.put(projectionDruloMeasurement[5], ((DruloMeasurementEKM)druloMeasurement).getStartTime());
                    contentValues.put(projectionDruloMeasurement[6], TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_EKM);
                }
                else
                {
                    return(false); // exit already here if object can not be casted
                }

                // The serialized measurement goes into a file named after the
                // measurementDatabaseID, not into the measurementObjectData column. The file is
                // written before the row, so a failed write returns false without touching the
                // table. loadDruloMeasurement finds the data again under the same name.
                String filePath = writeToFile(druloMeasurement.getMeasurementDatabaseID(), objectData);

                if((filePath != null) && (filePath.length() > 0))
                {
                    // The measurementDatabaseID is put into the values only for an insert. An
                    // update matches rows by that same ID, so the ID column stays unchanged.
                    if(isDruloMeasurementInDB(contentResolver, druloMeasurement.getMeasurementDatabaseID()) == EMPTY_DATA_RESULTSET)
                    {
                        // new drulo measurement
                        contentValues.put(projectionDruloMeasurement[1], druloMeasurement.getMeasurementDatabaseID());

                        contentResolver.insert(TableDefinitionDruloMeasurement.CONTENT_URI, contentValues);
                        returnValue = true;
                    }
                    else
                    {
                        // already in database
                        String DB_QUERY = "measurementDatabaseID like ?";
                        if (contentResolver.update(TableDefinitionDruloMeasurement.CONTENT_URI, contentValues, DB_QUERY,
                                new String[]{String.valueOf(druloMeasurement.getMeasurementDatabaseID())}) > 0)
                        {
                            returnValue = true;
                        }
                    }
                }
            }
        }

        return(returnValue);
    }

    /**
     * This will write a FullFirmwareUpdate into the data base.
     * It will search and check by itself, if the FullFirmwareUpdate is already in the data base
     * and overwrite this if yes or make a new insertion into the data base if not.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param fullFirmwareUpdate th FullFirmwareUpdate to save in the data base
     * @return true if successful otherwise false
     * - Returns false on failure
     */
    public boolean saveFullFirmwareUpdateInDB(ContentResolver contentResolver, FullFirmwareUpdate fullFirmwareUpdate)
    {
        boolean returnValue = false;
        byte[]  fullFirmwareUdateData;

        if((fullFirmwareUpdate != null)
                && (fullFirmwareUpdate.getFirmwareUpdate() != null)
                && (contentResolver != null))
        {
            // convert the object into a byte array
            fullFirmwareUdateData = getFullFirmwareUpdateAsByteArray(fullFirmwareUpdate);

            if(fullFirmwareUdateData!= null)
            {
                // write the data into the data base
                ContentValues newValues = new ContentValues();

                newValues.put("firmwareID", fullFirmwareUpdate.getFirmwareID());
                newValues.put("targetDeviceClass", fullFirmwareUpdate.getFirmwareUpdate().getTargetDeviceClass());
                newValues.put("versionString", fullFirmwareUpdate.getFirmwareUpdate().getVersionString());
                newValues.put("firmwareObjectData", fullFirmwareUdateData);

                // An existing entry is found by firmwareID. If several rows match, the one with
                // the highest _id is updated.
                int fullFirmwareUpdateInDbPK = isFullFirmwareUpdateInDB(contentResolver, fullFirmwareUpdate);

                if(fullFirmwareUpdateInDbPK == EMPTY_DATA_RESULTSET)
                {
                    contentResolver.insert(TableDefinitionFullFirmwareUpdate.CONTENT_URI, newValues);
                }
                else
                {
                    // The key comes from isFullFirmwareUpdateInDB as an int, so only digits end up
                    // in this clause.
                    String DB_QUERY = "_id like '" + fullFirmwareUpdateInDbPK + "'";

                    contentResolver.update(TableDefinitionFullFirmwareUpdate.CONTENT_URI, newValues, DB_QUERY, null);
                }

                // This reports true once the values are built, whether or not the insert or update
                // changed a row.
                returnValue = true;
            }
        }

        return(returnValue);
    }
    //endregion

    //region data base update transactions
    /**
     * This will update only the fields of the DruloMeasurement in the data base which are really
     * necessary. The fields which have be updated are set from the calling routine.
     * With using this it can be reduced the data traffic to the data base if nor all values are changed.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param druloMeasurement the DruloMeasurement which should be saved which fields
     * @param updateFields ArrayList with the names of the fields which should be updated
     * @return true if successful otherwise false
     * - Returns false on failure
     */
    public boolean updateDruloMeasurementFields(ContentResolver contentResolver, DruloMeasurement druloMeasurement, ArrayList<String> updateFields)
    {
        boolean returnValue = false;

        if((contentResolver != null) && (druloMeasurement != null) && (updateFields != null) && (updateFields.size() > 0))
        {
            // write the data into the data base
            ContentValues newValues = new ContentValues();

            // Field names must equal the projection column names exactly. Names that match no
            // column are ignored. Requesting instanceDateTime stores the current time, not a value
            // taken from the measurement.
            if(updateFields.contains(projectionDruloMeasurement[2]))
            {
                newValues.put(projectionDruloMeasurement[2], System.currentTimeMillis());
            }

            if(updateFields.contains(projectionDruloMeasurement[3]))
            {
                newValues.put(projectionDruloMeasurement[3], druloMeasurement.getMeasurementName());
            }

            if(updateFields.contains(projectionDruloMeasurement[4]))
            {
                newValues.put(projectionDruloMeasurement[4], druloMeasurement.getDruloDeviceName());
            }

            if(updateFields.contains(projectionDruloMeasurement[5]))
            {
                if(druloMeasurement instanceof DruloMeasurementZKM)
                {
                    newValues.put(projectionDruloMeasurement[5], ((DruloMeasurementZKM)druloMeasurement).getStartTime());
                }
                else if(druloMeasurement instanceof DruloMeasurementEKM)
                {
                    newValues.put(projectionDruloMeasurement[5], ((DruloMeasurementEKM) druloMeasurement).getStartTime());
                }
            }

            // Only ZKM and EKM measurements set a type here. For any other class this field is
            // left out of the update.
            if(updateFields.contains(projectionDruloMeasurement[6]))
            {
                if(druloMeasurement instanceof DruloMeasurementZKM)
                {
                    newValues.put(projectionDruloMeasurement[6], TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_ZKM);
                }
                else if(druloMeasurement instanceof DruloMeasurementEKM)
                {
                    newValues.put(projectionDruloMeasurement[6], TableDefinitionDruloMeasurement.MEASUREMENT_TYPE_EKM);
                }
            }

            // Like saveDruloMeasurement, this stores the serialized object in the
            // measurement file that loadDruloMeasurement reads.
            if(updateFields.contains(projectionDruloMeasurement[7]))
            {
                // serialize the measurement into a byte array
                byte[] objectData = null;
                Parcel parcel = Parcel.obtain();

                try
                {
                    parcel.writeValue(druloMeasurement);
                    objectData = parcel.marshall();
                }
                finally
                {
                    parcel.recycle();
                }

                if(objectData != null)
                {
                    if(writeToFile(druloMeasurement.getMeasurementDatabaseID(), objectData) == null)
                    {
                        return(false);
                    }
                }
            }

            String DB_QUERY = "measurementDatabaseID like ?";

            // the number of updated rows is only checked against 0. If this is 0 the update was not successful
            if(newValues.size() == 0)
            {
                returnValue = (isDruloMeasurementInDB(contentResolver, druloMeasurement.getMeasurementDatabaseID()) != EMPTY_DATA_RESULTSET);
            }
            else if(contentResolver.update(TableDefinitionDruloMeasurement.CONTENT_URI, newValues, DB_QUERY,
                    new String[]{String.valueOf(druloMeasurement.getMeasurementDatabaseID())}) > 0)
            {
                returnValue = true;
            }
        }

        return(returnValue);
    }


    //endregion

    //region Database delete transactions
    /**
     * This function deletes a DruloMeasurement from the data base.
     * To delete successful a DruloMeasurement from the data base the measurementDatabaseId of this
     * must be a valid one and the measurementDatabaseId must be in the data base, otherwise this
     * will return false and no deletion will be done
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param measurementDatabaseId the measurementDatabaseId of the DruloMeasurement to delete
     * @return true if the deletion from the data base was successful, otherwise false
     * - Returns false on failure
     */
    public boolean deleteDruloMeasurementFromDb(ContentResolver contentResolver, String measurementDatabaseId)
    {
        boolean returnValue = false;

        if((contentResolver != null) && (measurementDatabaseId != null)
                && (isDruloMeasurementInDB(contentResolver, measurementDatabaseId) != EMPTY_DATA_RESULTSET))
        {
            String DB_QUERY = "measurementDatabaseID like ?";

            // the number of deleted rows is only checked against 0. If this is 0 the deletion was not successful
            if(contentResolver.delete(TableDefinitionDruloMeasurement.CONTENT_URI, DB_QUERY,
                    new String[]{String.valueOf(measurementDatabaseId)}) > 0)
            {
                returnValue = true;
            }

            // The non-short-circuit & makes the file deletion run even when the row delete removed
            // nothing. The result is true only if both the row and the file were removed.
            returnValue = returnValue & MyApplication.deleteMeasurementFile(measurementDatabaseId);
        }

        return(returnValue);
    }

    /**
     * This function deletes a FullFirmwareUpdate from the data base.
     * The firmwareID of the given FullFirmwareUpdate is used to find the rows to delete.
     * @param contentResolver The content resolver object form the content provider for the communication
     *                        with the local sql lite data base
     * @param fullFirmwareUpdate thr FullFirmwareUpdate to delete from the data base. The firmwareID
     *                           of this will be used for the deletion
     */
    public void deleteFullFirmwareUpdate(ContentResolver contentResolver, FullFirmwareUpdate fullFirmwareUpdate)
    {
        if(fullFirmwareUpdate != null)
        {
            String DB_QUERY = "firmwareID like ?";

            contentResolver.delete(TableDefinitionFullFirmwareUpdate.CONTENT_URI, DB_QUERY,
                    new String[]{String.valueOf(fullFirmwareUpdate.getFirmwareID())});
        }
    }

    /**
     * This method delete ALL FullFirmwareUpdate for the given target device class from the data base.
     * Be careful by using this method.
     */
    public void deleteAllFullFirmwareUpdate(ContentResolver contentResolver, String deviceClassName)
    {
        String DB_QUERY = "targetDeviceClass like ?";

        contentResolver.delete(TableDefinitionFullFirmwareUpdate.CONTENT_URI, DB_QUERY,
                new String[]{String.valueOf(deviceClassName)});
    }
    //endregion

    //region This function updates only some fields of a measurement in the data base
    public boolean updateServerSavingTime(ContentResolver contentResolver, String measurementDatabaseID, long serverSavingTime)
    {
        boolean returnValue = false;

        if((contentResolver != null) && (measurementDatabaseID != null))
        {
            // write the data into the data base
            ContentValues newValues = new ContentValues();

            // Milliseconds are divided down to whole seconds before storing.
            // loadDruloMeasurementPreview multiplies by 1000 again when reading.
            newValues.put(projectionDruloMeasurement[8], serverSavingTime / 1000);

            String DB_QUERY = "measurementDatabaseID like ?";

            // the number of updated rows is only checked against 0. If this is 0 the update was not successful
            if(contentResolver.update(TableDefinitionDruloMeasurement.CONTENT_URI, newValues, DB_QUERY,
                    new String[]{String.valueOf(measurementDatabaseID)}) > 0)
            {
                returnValue = true;
            }
        }

        return(returnValue);
    }

    //endregion

    //region callback interface
    public interface OnDruloMeasurementPreviewLoadListener
    {
        void onItemLoadedEvent(DruloMeasurementPreview druloMeasurementPreview);
    }

    //endregion

    //region methods for reading and writing files
    /**
     * Writes the byte array into a file in the measurement folder.
     * @param foreName       The name of the file
     * @param objectData     The bytearray to store in the file
     * @return the complete file path or null on failure
     */
    @Nullable
    private String writeToFile(String foreName, byte[] objectData)
    {
        String returnValue = null;
        File saveFile = null;
        FileOutputStream mFileOututputStream = null;

        try
        {
            saveFile = (new File(MyApplication.getMeasurementFolder(), foreName));

            // The false flag truncates an existing file, so a measurement saved again replaces its
            // old data completely.
            mFileOututputStream = new FileOutputStream(saveFile,false);
            mFileOututputStream.write(objectData);
            mFileOututputStream.flush();
            mFileOututputStream.close();

            returnValue = saveFile.getAbsolutePath();
        }
        catch (Exception e)
        {
            // Any failure while opening or writing yields null. saveDruloMeasurement treats that
            // as a failed save.
            returnValue = null;

            if(mFileOututputStream != null)
            {
                try
                {
                    mFileOututputStream.close();
                }
                catch (Exception closeException)
                {
                }
            }
        }

        return(returnValue);
    }

    /**
     * Reads the file from the measurement folder and returns its content.
     * @param filename filename to read
     * @return the content of the file or null on failure
     */
    private byte[] readFromFile(String filename)
    {
        byte[] returnValue = null;

        File readFile = (new File(MyApplication.getMeasurementFolder(), filename));

        if(readFile.exists())
        {
            FileInputStream mFileInputStream = null;

            try
            {
                mFileInputStream = new FileInputStream(readFile);
                // The buffer is sized from the file length cast to int, so only files below 2 GB
                // fit.
                returnValue = new byte[(int)readFile.length()];

                int index = 0;
                int restToRead = returnValue.length;
                int temp;

                // A single read may return fewer bytes than requested, so reading continues until
                // the buffer is full. Once restToRead reaches 0, read returns 0 and the loop ends.
                // At end of file it returns -1.
                while ((temp = mFileInputStream.read(returnValue, index, restToRead)) > 0)
                {
                    index = index + temp;
                    restToRead = restToRead - temp;
                }

                mFileInputStream.close();
                mFileInputStream = null;
            }
            catch (Exception e)
            {
                returnValue = null;
            }
            finally
            {
                // The stream is set to null after a normal close, so this branch only closes it
                // when an exception interrupted reading.
                if(mFileInputStream != null)
                {
                    try
                    {
                        mFileInputStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        return (returnValue);
    }
    //endregion
}
