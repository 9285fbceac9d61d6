package de.zalderen.drulo.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;

class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "de.zalderen.drulo";
	
	// here you can work with old databases. there for you have to know how the scripts to crate this database 
	// look at the implementation of the method  onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	static final int DATABASE_VERSION = 2;
	
	private HashMap<Uri, TableDefinition> tableDefinitions;
	
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.tableDefinitions = new HashMap<Uri, TableDefinition>();
	}
	
	/**
	 * This method add a Table to the Database
	 * @param tableDefinition The new Table
	 * @return The old definition if it exist or null if not
	 */
	TableDefinition addTableDefinition(TableDefinition tableDefinition){
		if(tableDefinition != null){
			return this.tableDefinitions.put(tableDefinition.getContentURI(), tableDefinition);
		}else{
			return null;
		}
	}
	
	/**
	 * You get the internal Hashmap itself, not a copy.
	 * @return the HashMap with the Tabledefinitions
	 */
	HashMap<Uri, TableDefinition> getTableDefenitions(){
		return this.tableDefinitions;
	}
	
	/**
	 * 
	 * @param uri 
	 * @return TableDefinition for the uri or null if there is no one defined
	 */
	TableDefinition getTableDefenition(Uri uri){
		// An item URI (.../table/5) belongs to the table of its directory URI.
		if (uri != null && uri.getPathSegments().size() > 1) {
			uri = Uri.parse("content://" + uri.getAuthority() + "/" + uri.getPathSegments().get(0));
		}
		return this.tableDefinitions.get(uri);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
		db.beginTransaction();
		TableDefinition tableDefenition = null;
		// Only tables registered before the database is first opened are created. HashMap
		// iteration order is unspecified, so no create statement may rely on another table already
		// existing.
		for(Uri uri : this.tableDefinitions.keySet()){
			tableDefenition = getTableDefenition(uri);
			db.execSQL(tableDefenition.getCreateTableString());
		}
		
		// If any statement throws, the transaction ends without this mark and none of the tables
		// is kept.
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		boolean isWholeDatabaseUpdate = true;
		try{
			// Only the step from version 1 to 2 keeps stored data. It adds a column whose default
			// of 0 fills every existing row. Any other version pair drops every registered table
			// and rebuilds it, so all rows are lost.
			if(oldVersion == 1 && newVersion == 2){
				isWholeDatabaseUpdate = false;
				TableDefinition tableDefenition = null;
				tableDefenition = getTableDefenition(TableDefinitionDruloMeasurement.CONTENT_URI);
				db.beginTransaction();
				db.execSQL("ALTER TABLE "+ tableDefenition.getTableName() + " ADD COLUMN serverSavingTime INTEGER NOT NULL DEFAULT 0");
				db.setTransactionSuccessful();
				
			} else{
				db.beginTransaction();
				for(Uri uri : this.tableDefinitions.keySet()){
					db.execSQL("DROP TABLE IF EXISTS "+ getTableDefenition(uri).getTableName());
				}
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}
		
		// This runs after endTransaction because onCreate opens and closes its own transaction.
		if(isWholeDatabaseUpdate){
			onCreate(db);
		}
	}

}
