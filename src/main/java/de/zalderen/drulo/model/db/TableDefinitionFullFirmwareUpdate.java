package de.zalderen.drulo.model.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This is an implementation of TableDefinition to handle full firmware updates for the Drulo devices. Like for all
 * table definitions here, there is one table with all mandatory elements and an corresponding object with all
 * additional and optional information.
 */
public class TableDefinitionFullFirmwareUpdate implements TableDefinition {

	/** This is the name of this table within the corresponding database. */
	private static final String TABLE_NAME = "fullFirmwareUpdate";

	/**	This is the Uri, which could be used in resolvers to access this table. */
	static final Uri CONTENT_URI = Uri.parse("content://" + DruloDatabaseContentProvider.AUTHORITY + "/" + TABLE_NAME);

	/** This defines type of ALL it's entries. The ITEM must have the same prefix followed with a specifier. */
	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/fullFirmwareUpdate";

	/** This defines type of ITS entries. It must begin with the CONTENT_TYPE String. */
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/fullFirmwareUpdate";

	/** This is the default sort order used by all resolvers accessing this database. */
	private static final String DEFAULT_SORT_ORDER = "CAST(" + Columns.FULL_FIRMWARE_UPDATE_FIRMWARE_ID
			+ " AS INTEGER) DESC, " + Columns.FULL_FIRMWARE_UPDATE_FIRMWARE_ID + " DESC";

	/**
	 * This defines the columns of this table.
	 */
	static class Columns implements BaseColumns {

		/** This is the ID of the firmware update. */
		static final String FULL_FIRMWARE_UPDATE_FIRMWARE_ID = "firmwareID";

		/** This is the device class / name of the target device. */
		static final String FULL_FIRMWARE_UPDATE_TARGET_DEVICE_CLASS = "targetDeviceClass";

		/** This is a the version string with additional information. */
		static final String FULL_FIRMWARE_UPDATE_VERSION_STRING = "versionString";

		/** This is the block containing the whole firmware. It has the binary format. */
		static final String FULL_FIRMWARE_UPDATE_DATA = "firmwareObjectData";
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
		// The statement reads "CREATE TABLE fullFirmwareUpdate (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, firmwareID TEXT NOT NULL UNIQUE, targetDeviceClass TEXT NOT NULL,
		// versionString TEXT NOT NULL, firmwareObjectData BLOB );".
		StringBuilder ret_val = new StringBuilder();
		// A firmwareID can be stored only once, so a second insert of it fails and the provider
		// throws SQLException. Although firmwareID is TEXT, the default descending order compares
		// it as an integer, so "10" comes before "9". Only the firmware data may be null.
		ret_val.append("CREATE TABLE ").append(TABLE_NAME).append(" (")

			// These parameters are provided by the BaseColums interface.
			.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")

			.append(Columns.FULL_FIRMWARE_UPDATE_FIRMWARE_ID).append(" TEXT NOT NULL UNIQUE, ")
			.append(Columns.FULL_FIRMWARE_UPDATE_TARGET_DEVICE_CLASS).append(" TEXT NOT NULL, ")
			.append(Columns.FULL_FIRMWARE_UPDATE_VERSION_STRING).append(" TEXT NOT NULL, ")
			.append(Columns.FULL_FIRMWARE_UPDATE_DATA).append(" BLOB );");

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
