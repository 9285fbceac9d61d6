package de.zalderen.drulo.model.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This is an implementation of TableDefinition used to handle all Drulo specific measurements and the corresponding
 * data. For every measurement there are additional optional data. Therefore just the mandatory data are saved in
 * a flat table. All other values will be saved within an object to the DRULO_MEASUREMENT_OBJECT_DATA column.
 */
public class TableDefinitionDruloMeasurement implements TableDefinition {
	
	/** This is the name of this table within the corresponding database. */
	private static final String TABLE_NAME = "druloMeasurements";
	
	/** This signals that the measurement object represents a ZKM. */
	public static final int MEASUREMENT_TYPE_ZKM = 0;
	
	/** This signals that the measurement object represents a EKM. */
	public static final int MEASUREMENT_TYPE_EKM = 1;
	
	/**	This is the Uri, which could be used in resolvers to access this table. */
	static final Uri CONTENT_URI = Uri.parse("content://" + DruloDatabaseContentProvider.AUTHORITY + "/" + TABLE_NAME);
	
	/** This defines type of ALL it's entries. The ITEM must have the same prefix followed with a specifier. */
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/druloMeasurements";
	
	/** This defines type of ITS entries. It must begin with the CONTENT_TYPE String. */
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/druloMeasurements";
	
	/** This is the default sort order used by all resolvers accessing this database. */
	private static final String DEFAULT_SORT_ORDER = Columns.DRULO_MEASUREMENT_START_TIME + " DESC";
		
	/**
	 * This defines the columns of this table.
	 */
	static class Columns implements BaseColumns 	{
		
		/** The UID of the real Drulo measurement in the server. */
		static final String DRULO_MEASUREMENT_DATABASE_ID = "measurementDatabaseID";
		
		/** The instance date time of the measurement. */
		static final String DRULO_MEASUREMENT_INSTANCE_DATE_TIME = "instanceDateTime";
		
		/** The name of the measurement with the language specific identification. */
		static final String DRULO_MEASUREMENT_MEASUREMENT_NAME = "measurementName";
		
		/** Every Drulo device has its own name. By this name the sending device could be identified. */
		static final String DRULO_MEASUREMENT_DEVICE_NAME = "druloDeviceName";
		
		/** This is the start time of the measurement. */
		static final String DRULO_MEASUREMENT_START_TIME = "startTime";
		
		/** This is a selection of the type. E.g. ZKM or EKM. */
		static final String DRULO_MEASUREMENT_MEASUREMENT_TYPE = "measurementType";
		
		/** This is the complete time used by the server to save this measurements. */
		static final String DRULO_MEASUREMENT_SERVER_SAVING_TIME = "serverSavingTime";
		
		/** This is the complete measurement object in the binary format. */
		static final String DRULO_MEASUREMENT_OBJECT_DATA = "measurementObjectData";		
	}
	
	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getTableName()
	 */
	@Override
	public String getTableName() { return TABLE_NAME; }
	
	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getDefaultSorteOrder()
	 */
	@Override
	public String getDefaultSorteOrder() { return DEFAULT_SORT_ORDER; }
	
	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getCreateTableString()
	 */
	@Override
	public String getCreateTableString() {		
		// The statement reads "CREATE TABLE druloMeasurements (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, measurementDatabaseID TEXT NOT NULL UNIQUE, ..., measurementObjectData
		// BLOB );".
		StringBuilder ret_val = new StringBuilder();
		// The UNIQUE server id means a second row with the same measurementDatabaseID fails to
		// insert, and the provider's insert then throws SQLException. Every column but the object
		// data is NOT NULL, so inserts must supply all of them. AUTOINCREMENT never reuses an _id
		// and starts at 1. Directory queries without an order list rows by startTime descending,
		// newest first.
		ret_val.append("CREATE TABLE ").append(TABLE_NAME).append(" (")
		
			// These parameters are provided by the BaseColums interface.
			.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			
			.append(Columns.DRULO_MEASUREMENT_DATABASE_ID).append(" TEXT NOT NULL UNIQUE, ")
			.append(Columns.DRULO_MEASUREMENT_INSTANCE_DATE_TIME).append(" INTEGER NOT NULL, ")
			.append(Columns.DRULO_MEASUREMENT_MEASUREMENT_NAME).append(" TEXT NOT NULL, ")		
			.append(Columns.DRULO_MEASUREMENT_DEVICE_NAME).append(" TEXT NOT NULL, ")
			.append(Columns.DRULO_MEASUREMENT_START_TIME).append(" INTEGER NOT NULL, ")
			.append(Columns.DRULO_MEASUREMENT_MEASUREMENT_TYPE).append(" INTEGER NOT NULL, ")
			.append(Columns.DRULO_MEASUREMENT_SERVER_SAVING_TIME).append(" INTEGER NOT NULL, ")
			.append(Columns.DRULO_MEASUREMENT_OBJECT_DATA).append(" BLOB );");
		
		return ret_val.toString();
	}
	
	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getContentURI()
	 */
	@Override
	public Uri getContentURI() { return CONTENT_URI; }

	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getContentType()
	 */
	@Override
	public String getContentType() { return CONTENT_TYPE; }
	
	/**
	 * @see de.zalderen.drulo.model.db.TableDefinition#getContentItemType()
	 */
	@Override
	public String getContentItemType() { return CONTENT_ITEM_TYPE; }
}
