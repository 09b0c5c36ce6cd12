/*
 * Static helpers that read JDBC metadata and follow entity relations. Each metadata helper opens
 * its own connection from a URL through DriverManager and queries the connection's current
 * catalog. It collects one name per result row and closes the result set and then the connection
 * in finally blocks, so both are released even when a query throws. The last helper finds database
 * properties attached to an entity.
 */
package com.renlerex.sae.database;

import com.renlerex.sae.redox.Entity;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DatabaseUtils {

    /**
     * The table argument is a JDBC name pattern; schema and column patterns are null, so every
     * schema and column match. A table with no match yields an empty array.
     */
    public static String[] getColumnsForTable(final String url, final String table)
            throws SQLException {

        final Connection connection = DriverManager.getConnection(url);
        try {

            final String catalog = connection.getCatalog();
            final DatabaseMetaData metaData = connection.getMetaData();
            final Vector columnNames = new Vector();
            final ResultSet columns = metaData.getColumns(catalog, null, table, null);
            try {
                while (columns.next()) {
                    // Column 4 of a getColumns result row is COLUMN_NAME.
                    final String columnName = columns.getString(4);
                    columnNames.add(columnName);
                }
            }
            finally {
                columns.close();
            }
            return (String[]) columnNames.toArray(new String[columnNames.size()]);
        }
        finally {
            connection.close();
        }
    }

    /**
     * Returns a list of tables that are available at the given database URL
     * @param url the JDBC connection URL
     * @return the table names
     * @throws SQLException if the database cannot be accessed
     */
    public static String[] getTablesForURL(final String url) throws SQLException {

        final Connection connection = DriverManager.getConnection(url);

        try {
            String catalog = null;

            catalog = connection.getCatalog();

            final DatabaseMetaData metaData = connection.getMetaData();
            final Vector tableNames = new Vector();

            // Restricting the type list to TABLE leaves views and system tables out of the result.
            final ResultSet tables = metaData.getTables(catalog, null, null, new String[]{"TABLE"});
            try {
                while (tables.next()) {
                    // Columns 1, 2, 4 and 5 are read and discarded; only column 3, TABLE_NAME, is
                    // kept.
                    tables.getString(1);
                    tables.getString(2);
                    final String TABLE_NAME = tables.getString(3);
                    tables.getString(4);
                    tables.getString(5);
                    tableNames.add(TABLE_NAME);
                }
            }
            finally {
                tables.close();
            }
            return (String[]) tableNames.toArray(new String[tableNames.size()]);
        }
        finally {
            connection.close();
        }
    }

    /**
     * Returns the first DatabaseProperties reached through a HasDatabaseProperties relation, or
     * null when there is none. The relation is queried twice, once to test the size and once to
     * fetch the first element.
     */
    public static DatabaseProperties getDataBaseProperties(final Entity ent) {
        if (ent.getRelated(HasDatabaseProperties.class, true, 
                DatabaseProperties.class).size() > 0) {
            return ent.getRelated(
                          HasDatabaseProperties.class, true, DatabaseProperties.class).
                          first();
        }
        return null;
    }



}
