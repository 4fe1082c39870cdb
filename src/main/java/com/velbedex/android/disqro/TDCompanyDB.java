/*
 * Builds and reads a SQLite table that maps company codes to names. getNameMap opens the helper,
 * and on first creation or a version change the helper loads the table from the bundled name.csv
 * asset in one transaction. The table is then read in full into a HashMap keyed by code, and both
 * the cursor and the helper are closed before returning.
 */
package com.velbedex.android.disqro;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TDCompanyDB {
    private final Context ctx;
    
    private static final String TDNAME_CUR_CREATE_TABLE = 
        "CREATE TABLE tdname_cur "
        + "(company_code INTEGER,company_name TEXT);";
    private static final String TDNAME_CUR_DROP_TABLE = 
        "DROP TABLE IF EXISTS tdname_cur";
    private static final String TDNAME_CUR_INSERT_TABLE = 
        "INSERT INTO tdname_cur (company_code,company_name) VALUES (?,?);";

    private static final String TDNAME_CUR_TABLE = "tdname_cur";

    private final String[] TDNAME_CUR_QUERY_COL = new String[] {
            "company_code", "company_name" };
    public TDCompanyDB(Context context) {
        this.ctx = context;
    }

    /**
     * Reads every row sorted by code descending, but the HashMap discards that order; if a code
     * appears twice, the row read last wins. The code is stored in the map as an int.
     */
    public Map<Integer, String> getNameMap() {
        
        Map<Integer, String> namemap = new HashMap<Integer, String>();
        TDNameDBHelper tdn = new TDNameDBHelper(ctx);
        SQLiteDatabase db = tdn.getReadableDatabase();
        
        Cursor c = db.query(TDNAME_CUR_TABLE, TDNAME_CUR_QUERY_COL, null,
                null, null, null, "company_code DESC");

        int size = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < size; i++) {
            namemap.put((int) c.getLong(0), c.getString(1));
            c.moveToNext();
        }

        c.close();
        tdn.close();
        return namemap;
    }
    
    private class TDNameDBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "tdname.db";
        private static final int DATABASE_VERSION = 2;
        
        public TDNameDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            
            db.execSQL(TDNAME_CUR_CREATE_TABLE);
            makeStockLists(db);
        }

        /**
         * Any version change drops the table and reloads it from the asset, so the database holds
         * nothing beyond what the CSV provides.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(TDNAME_CUR_DROP_TABLE);
            onCreate(db);
        }
        
        private void makeStockLists(SQLiteDatabase db) {

            InputStream is = null;
            String str;

            // Inserts are batched in one transaction; it is committed only if the whole file is
            // read without an IOException or SQLException.
            db.beginTransaction();
           
            SQLiteStatement stmt = db.compileStatement(
                TDNAME_CUR_INSERT_TABLE);
            try {
                is = ctx.getAssets().open("name.csv");

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                while ((str = br.readLine()) != null) {

                    // Only the first two comma fields are used, so a name containing a comma is
                    // cut at that comma; "1234," splits to one field and stores an empty name.
                    String[] cname = str.split(",");
                    String code_str = cname[0];
                    int code = 0;
                    try {
                        // A non-numeric code, such as a header line, leaves code at 0, and the
                        // range check below then skips that line.
                        code = Integer.parseInt(code_str);
                    } catch (NumberFormatException e) {
                        // not numeric
                    }
                    // Only codes from 1001 to 9998 are inserted; "1000,X" and "9999,Y" are
                    // dropped.
                    if (code > 1000 && code < 9999) {
                        stmt.bindLong(1, code);
                        stmt.bindString(2, (cname.length < 2 || cname[1] == null) ? "" : cname[1]);
                        stmt.executeInsert();
                    }
                }
                db.setTransactionSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back every insert made so far.
                return;
            } catch (SQLException sqle) {
                sqle.printStackTrace();
                return;
            } finally {
                if(is != null) {
                    try {
                        is.close() ;
                    } catch (IOException e) {
                        e.printStackTrace() ;
                    }
                }
                // Ends the transaction on every path, committing or rolling back, after the asset
                // stream has been closed.
                db.endTransaction();
            }
        }
    }

}
