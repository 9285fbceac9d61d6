package de.zalderen.drulo.model.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * This is a content provider to insert, update, delete, or query a database. The the database only can be queried
 * throw a cursor adapter or rather a loader, which is loading the data asynchronously and delivers the data within
 * a cursor.
 */
public class DruloDatabaseContentProvider extends ContentProvider {
	
	/**	This is the key of the authority of the content provider. */
	public static String AUTHORITY = ".model.db.DruloDatabaseContentProvider";
	
	/** This object matches the different URI patterns to corresponding requests. */
	private UriMatcher sUriMatcher;
	
	/** This object helps to handle the underlaying database. */
	private DatabaseHelper databaseHelper;

	/**
	 * Constructs a new instance.
	 */
	public DruloDatabaseContentProvider() {
		// Create a new UriMatcher for easier debugging the future request on the resolver.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	}

	/**
	 * Called within the main application thread. It sets the database and the possible URIs.
	 */
	@Override
	public boolean onCreate() {
		// Create the DatabaseHelper.
		databaseHelper = new DatabaseHelper(getContext());
		
		// Add the tables.
		databaseHelper.addTableDefinition(new TableDefinitionDruloMeasurement());
		databaseHelper.addTableDefinition(new TableDefinitionFullFirmwareUpdate());
		
		// Add the possible URIs.
		for (Uri uri : databaseHelper.getTableDefenitions().keySet()) {
			// Keys are the content URIs of the registered tables, so only tables added above get
			// matcher entries. New table definitions must be added before this loop.
			TableDefinition tableDefenition = databaseHelper.getTableDefenition(uri);
			
			// Add the possibility to access the directory an the single item.
			sUriMatcher.addURI(AUTHORITY, tableDefenition.getTableName(), TableDefinition.DIRECTORY_ID);
			// Both tables register the same codes 1 and 2, so match() only separates directory
			// from item, and the table always comes from getTableDefenition(uri). "/#" matches
			// digits only, so an item URI such as druloMeasurements/5 puts just a number into the
			// "_id=" clauses below.
			sUriMatcher.addURI(AUTHORITY, tableDefenition.getTableName() + "/#", TableDefinition.ITEM_ID);
		}
		
		// Returning true tells the system the provider was loaded.
		return true;
	}

	/**
	 * Deletes data at the given Uri. If a selection is set and the ContentValue does not contain the reference
	 * to the object which shall be deleted the selection is given. If nothing should be selected all database
	 * entries for kind of @see Uri return by @see getType(Uri) will be deleted. Of cause you also have to sure
	 * that all references from other tables to the deleted entry will be deleted. This method will not care of it.
	 *
	 * @param uri The Uri defining the requested data.
	 * @param selection An additional initial selection for the data, which can be null.
	 * @param selectionArgs Arguments if the selection is a parameterized where clause.
	 *
	 * @return The number of affected rows in table or database.
	 */
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		// Get the table definition.
		TableDefinition tableDefinition = databaseHelper.getTableDefenition(uri);
		
		// If the Uri is not known, the query cannot be executed.
		if(tableDefinition == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int ret_val = 0;
		
		// Check the Uri pattern and delete the database entries accordingly.
		switch (sUriMatcher.match(uri)) {
		case (TableDefinition.DIRECTORY_ID) :
			// Delete all entries with the selection string, if there is one.
			ret_val = database.delete(tableDefinition.getTableName(), selection, selectionArgs);	
			break;
		case (TableDefinition.ITEM_ID) :
			// Delete all entries with these special ID and the selection string, if there is one.
			String id = "_id=" + uri.getLastPathSegment();
			// Example: .../druloMeasurements/5 with selection "startTime > ?" yields "_id=5 AND
			// (startTime > ?)". The parentheses keep an OR inside the caller's selection from
			// widening the match beyond row 5.
			String where = id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			// The id is inlined, so selectionArgs still bind only the placeholders of the caller's
			// selection.
			ret_val = database.delete(tableDefinition.getTableName(), where, selectionArgs);
			break;
		default :
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Notify the resolver and return the deletion counter.
		getContext().getContentResolver().notifyChange(uri, null);
		// Observers are notified on the requested URI even when no row was deleted.
		return ret_val;
	}
	
	/**
	 * Returns the MIME data type of the URI given as parameter. If the content is no database entry and cannot be
	 * handled by this class it will return null.
	 */
	@Override
	public String getType(@NonNull Uri uri) {
		// Get the table definition.
		TableDefinition tableDefinition = databaseHelper.getTableDefenition(uri);

		// If the Uri is not known, the query cannot be executed.
		if(tableDefinition == null) {
			// An unknown table throws, and null below is returned only when the URI matches
			// neither registered pattern.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Return the type, depending on the pattern.
		switch (sUriMatcher.match(uri)) {
		case (TableDefinition.DIRECTORY_ID) :
			return tableDefinition.getContentType();
		case (TableDefinition.ITEM_ID) :
			return tableDefinition.getContentItemType();
		default:
			return null;
		}
	}
	
	/**
	 * Creates a new database entry with the given initialValues at the Uri defined by the Uri. The Uri has to
	 * refer to a table; if it refers to a specific entry an IllegalArgumentException is thrown. Please be also
	 * aware that all references from other table's entries to this entry has to be generated by the code
	 * inserting this database entries. This code gives no warrant of any consistence.
	 *
	 * @param uri The Uri defining the inserted data.
	 * @param initialValues Thats is the content of the inserted data. If it is null, an entry without any
	 * 							 given values is inserted.
	 *
	 * @return The Uri of the new database entry.
	 */
	@Override
	public Uri insert(@NonNull Uri uri, ContentValues initialValues) {
		// Get the table definition.
		TableDefinition tableDefinition = databaseHelper.getTableDefenition(uri);
		
		// If the Uri is not known, the query cannot be executed.
		if(tableDefinition == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// This method only could insert a new entry if the Uri just refers to the whole table.
		if (sUriMatcher.match(uri) != TableDefinition.DIRECTORY_ID) {
			// Item URIs are rejected, so a caller can never choose the _id of a new row.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
	
		// Create a new ContentValues if the given one is null.
		ContentValues values;
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues untouched by this insert.
			values = new ContentValues(initialValues);
		} else {
			// With no values, the _ID null column hack still lets SQLite build a valid statement.
			// The NOT NULL columns of both tables then make it fail, ending in the SQLException
			// below.
			values = new ContentValues();
		}
	
		// Try to insert the database entry.
		long rowID = database.insert(tableDefinition.getTableName(), BaseColumns._ID, values);
		
		// Test if the insertion was successful; if yes, return the new Uri otherwise throw an exception.
		if (rowID > 0) {
			// SQLiteDatabase.insert returns -1 on failure, including a NOT NULL or UNIQUE
			// conflict. AUTOINCREMENT ids start at 1, so every stored row passes this test.
			Uri uriNewEntry = ContentUris.withAppendedId(tableDefinition.getContentURI(), rowID);
			// Observers are notified with the new item's URI, not the table URI that was passed
			// in.
			getContext().getContentResolver().notifyChange(uriNewEntry, null);			
			return uriNewEntry;
		}

		throw new SQLException("Fail to insert row into " + uri);
	}
	
	/**
	 * Queries all entries of the Uri given as parameter. To filter them the selection and the selection
	 * arguments can be used, which normally would be also the same parameters used by the cursor adapter which
	 * is supposed to display the data. To sort the data the 'sortOrder' can be used. If this parameter is empty
	 * and the Uri refers to the whole table, the default sorting will be set by the TableDefinition instance.
	 * The projection parameter should specify the data, which is required by the cursor adapter. There it should
	 * contain all columns which later will be processed. If it is null all possible data will be delivered.
	 *
	 * @param uri The Uri of the requested DatabaseEntry.
	 * @param projection The requested columns, or null if every column should be requested.
	 * @param selection An additional selection for the requested data, or null the give all table's entries.
	 * @param selectionArgs A list of selection arguments.
	 * @param sortOrder Specify the used order of the requested data.
	 *
	 * @return The queried data in a cursor element.
	 */
	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Get the table definition.
		TableDefinition tableDefinition = databaseHelper.getTableDefenition(uri);

		// If the Uri is not known, the query cannot be executed.
		if(tableDefinition == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Create a queryBuilder.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		switch (sUriMatcher.match(uri)) {
		case (TableDefinition.DIRECTORY_ID) :
			queryBuilder.setTables(tableDefinition.getTableName());
			if (TextUtils.isEmpty(sortOrder)) {
				// The table's default order applies only to directory queries. Item queries keep
				// the caller's sortOrder, which may be null.
				sortOrder = tableDefinition.getDefaultSorteOrder();
			}
			break;
		case (TableDefinition.ITEM_ID) :
			queryBuilder.setTables(tableDefinition.getTableName());
			// SQLiteQueryBuilder joins this clause with the caller's selection by AND, so the row
			// id restriction always holds.
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		default :
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Query the data and set the notification uri before returning the data.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches the requested URI, so the notifyChange calls in insert, update and
		// delete let loaders reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * Updates one or more database entries by using the @see ContentValues values parameter. If a
	 * selection it understood like described at resolver delete. If a reference within the data will be changed
	 * all references MUST BE deleted or updated accordingly. This method does not provide that.
	 *
	 * @param uri The Uri to the table or entry, which be updated.
	 * @param values The new data for the table or entry.
	 * @param selection An additional selection for the requested data, or null to give all table's entries.
	 * @param selectionArgs A list of selection arguments.
	 *
	 * @return Number of updated rows.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Get the table definition.
		TableDefinition tableDefinition = databaseHelper.getTableDefenition(uri);
	
		// If the Uri is not known, the command cannot be executed.
		if(tableDefinition == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int ret_val = 0;
		
		// Check the Uri pattern and update the database entries accordingly.
		switch (sUriMatcher.match(uri)) {
		// Null or empty values make SQLiteDatabase.update throw IllegalArgumentException, for both
		// patterns.
		case (TableDefinition.DIRECTORY_ID) :
			// Update all entries with the selection string, if there is one.
			ret_val = database.update(tableDefinition.getTableName(), values, selection, selectionArgs);	
			break;
		case (TableDefinition.ITEM_ID) :
			// Update all entries with these special ID and the selection string, if there is one.
			String id = "_id=" + uri.getLastPathSegment();
			// Built like the delete clause, so .../5 with selection "a=?" gives "_id=5 AND (a=?)".
			String where = id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
			ret_val = database.update(tableDefinition.getTableName(), values, where, selectionArgs);
			break;
		default :
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Notify the resolver and return the update counter.
		getContext().getContentResolver().notifyChange(uri, null);
		return ret_val;	}
	
	/**
	 * Calls for a reinitialization of the database.
	 */
	public void reinitializeDataBaseTables() {
		// Test if the database helper is available.
		if (databaseHelper != null) {
			// Check the database.
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			
			// Only try to reinitialize, if the database is not null.
			if (db != null) {
				// Reinitialize the database with the same old and new version.
				databaseHelper.onUpgrade(db, 2, 2);
			}
		}
	}
	
}
