/*
 * Runs the content provider through the application's ContentResolver, as other code reaches it. A
 * row inserted into a directory URI yields the item URI of the new row, and that item URI then
 * addresses the row for query, update, delete and getType. Each test counts only rows from its own
 * inserts, so both rely on the tables starting empty.
 */
package de.zalderen.drulo.model.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The content provider through a ContentResolver, on both tables, with directory and item URIs.
 */
@RunWith(RobolectricTestRunner.class)
public class DruloDatabaseContentProviderTest {

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Fills the columns a measurement row gets here. The start time is written both as instance
     * date time and start time, and the name "M " + id tells the rows apart in the ordering check.
     */
    private ContentValues measurement(String id, long start) {
        ContentValues values = new ContentValues();
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_DATABASE_ID, id);
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_INSTANCE_DATE_TIME, start);
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_MEASUREMENT_NAME, "M " + id);
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_DEVICE_NAME, "DRULO 1");
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_START_TIME, start);
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_MEASUREMENT_TYPE, 0);
        values.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_SERVER_SAVING_TIME, 0);
        return values;
    }

    @Test
    public void measurementsDirectoryAndItemUris() {
        Uri table = TableDefinitionDruloMeasurement.CONTENT_URI;
        // insert returns the item URI of the new row, which is used below to address just that
        // row.
        Uri first = resolver().insert(table, measurement("a", 100));
        Uri second = resolver().insert(table, measurement("b", 200));

        // directory query: default order is start time descending
        Cursor all = resolver().query(table, null, null, null, null);
        assertEquals(2, all.getCount());
        all.moveToFirst();
        // Row "b" has start 200 against 100 for "a", so it comes first.
        assertEquals("M b", all.getString(all.getColumnIndex(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_MEASUREMENT_NAME)));
        all.close();

        // item query, update and delete
        Cursor one = resolver().query(first, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();
        ContentValues rename = new ContentValues();
        rename.put(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_MEASUREMENT_NAME, "renamed");
        // An update through the item URI touches only the one row it names, so the returned count
        // is 1.
        assertEquals(1, resolver().update(first, rename, null, null));
        Cursor renamed = resolver().query(first, null, null, null, null);
        renamed.moveToFirst();
        assertEquals("renamed", renamed.getString(renamed.getColumnIndex(TableDefinitionDruloMeasurement.Columns.DRULO_MEASUREMENT_MEASUREMENT_NAME)));
        renamed.close();
        assertEquals(1, resolver().delete(second, null, null));
        Cursor left = resolver().query(table, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
        // getType on an item URI gives the item MIME type of the measurements table.
        assertEquals("vnd.android.cursor.item/druloMeasurements", resolver().getType(first));
    }

    @Test
    public void firmwareTableAndRefusals() {
        Uri table = TableDefinitionFullFirmwareUpdate.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(TableDefinitionFullFirmwareUpdate.Columns.FULL_FIRMWARE_UPDATE_FIRMWARE_ID, "fw-12");
        values.put(TableDefinitionFullFirmwareUpdate.Columns.FULL_FIRMWARE_UPDATE_TARGET_DEVICE_CLASS, "DRULO");
        values.put(TableDefinitionFullFirmwareUpdate.Columns.FULL_FIRMWARE_UPDATE_VERSION_STRING, "1.23");
        Uri item = resolver().insert(table, values);
        // The id at the end of the returned URI is the new row's id, positive after a successful
        // insert.
        assertTrue(ContentUris.parseId(item) > 0);
        Cursor cursor = resolver().query(item, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // a second row with the same firmware id breaks the UNIQUE rule
        try {
            // These are the same values again, including firmware id "fw-12". The SQLException
            // reaches the caller through the resolver.
            resolver().insert(table, values);
            fail("duplicate firmware id inserted");
        } catch (android.database.SQLException expected) {
        }
        // inserting into an item URI is refused
        try {
            resolver().insert(item, values);
            fail("insert into an item URI");
        } catch (IllegalArgumentException expected) {
        }
        // Deleting through the directory URI without a selection removes every row. The count of 1
        // also shows that neither refused insert left a row.
        assertEquals(1, resolver().delete(table, null, null));
    }
}
