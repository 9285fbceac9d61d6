package de.zalderen.drulo.model.db;

import android.net.Uri;

/**
 * This interface defines all information necessary to define a database table. If Drulo should be enhanced with
 * another table this interface has to be implemented by a class providing all information defined here.
 */
interface TableDefinition {
	
	/** This number is set for the case that the requested Uri is just for the whole table directory. */
	int DIRECTORY_ID = 1;
	
	/** This number is set for the case that the requested Uri is just for one specified item. */
	int ITEM_ID = 2;
	
	/** @return The table's name. */
	String getTableName();
	
	/** @return The default sorting, which will be used if there is no other specified. */
	String getDefaultSorteOrder();
	
	/** @return A String containing a SQL instruction to initialize the table returned by <code>getTableName()</code>. */
	String getCreateTableString();
	
	/** @return The Uri pointing to the whole table. */
	Uri getContentURI();
	
	/**
	 * This method returns a String describing this type of database table. This string normally is used by
	 * tables which should be displayed by resolvers.
	 */
	String getContentType();
	
	/**
	 * This method returns a String describing this type of database table. This string normally is used by
	 * entries which should be displayed by resolvers.
	 */
	String getContentItemType();
}
