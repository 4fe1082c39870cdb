/*
 * Stores disclosure items in a local SQLite database with two tables of the same schema: tdcurr,
 * holding the fetched item list, and tdmark, holding bookmarked items. Each database method opens
 * a fresh helper and connection, runs its statements, and closes the connection before returning.
 * Writes go through setLists, which drops items whose id is already stored, inserts the rest in
 * one transaction, and for tdcurr trims old rows once the table passes MAX_TABLE_COUNT. Reads go
 * through the private getLists, which turns cursor rows into TDItem objects in descending id
 * order, while tdcount caches the tdcurr row count between calls.
 */
package com.velbedex.android.disqro;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class TDDatabase {
	private final Context ctx;
	/**
	 * Row limit for tdcurr: setLists trims the table once its count exceeds this, and
	 * getLists4Notif uses it as its result cap.
	 */
	private static final int MAX_TABLE_COUNT = 3000;
	/**
	 * Cached tdcurr row count, where -1 means unknown and makes getCount(int[]) query again;
	 * getLists in non-mark mode and setLists for tdcurr refresh it.
	 */
	private int tdcount = -1;
	private class TDOpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "td.db";
		/**
		 * Any version change runs onUpgrade, which drops both tables, so bookmarks are lost along
		 * with the cached list.
		 */
		private static final int DATABASE_VERSION = 4;
		public TDOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failure creating either table is swallowed, which can leave the database without
			// that table.
			try {
				db.execSQL("CREATE TABLE " + TDCURR_TABLE + TDBASE_CREATE_TABLE);
				db.execSQL("CREATE TABLE " + TDMARK_TABLE + TDBASE_CREATE_TABLE);
			} catch (Exception e) {
				return;
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TDCURR_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TDMARK_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Shared column list for both tables. id is the primary key, so a second insert with the same
	 * id fails; setLists removes such items first. The column order must match
	 * TDBASE_INSERT_TABLE, TDBASE_QUERY_COL and the index-based reads in getLists.
	 */
	private static final String TDBASE_CREATE_TABLE = " ("
		+ "id INTEGER PRIMARY KEY, "
		+ "pubdata TEXT, "						// 公開日時
		+ "company_code TEXT, "				// 会社コード
		+ "company_name TEXT, "				// 会社名
		+ "title TEXT, "							// 表題
		+ "document_url TEXT, "				// 様式書URL（財務決算短信以外はここ）
		+ "urt_summary TEXT, "				// サマリーURL（財務短信のサマリPDF）
		+ "urt_fs_consolidated TEXT, "		// URL(連結財務諸表)
		+ "urt_fs_non_consolidated TEXT, "	// URL(個別財務諸表)
		+ "urt_earnings_forecast TEXT, "		// URL(業績予想)
		+ "urt_expected_dividends TEXT, "	// URL(配当予想)
		+ "url_xbrl TEXT, "						// URL(XBRL)
		+ "markets_string TEXT, "
		+ "update_history TEXT, "
		+ "company_code_int INTEGER, "	// 会社コードの数字省略表記
		+ "day_long INTEGER"				// 日付からLong(!)
		+ " );";

	/**
	 * Sixteen placeholders, bound by position 1 to 16 in setLists in this column order.
	 */
	private static final String TDBASE_INSERT_TABLE = " ("
		+ "id,"
		+ "pubdata,"
		+ "company_code,"
		+ "company_name,"
		+ "title,"
		+ "document_url,"
		+ "urt_summary,"
		+ "urt_fs_consolidated,"
		+ "urt_fs_non_consolidated,"
		+ "urt_earnings_forecast,"
		+ "urt_expected_dividends,"
		+ "url_xbrl,"
		+ "markets_string,"
		+ "update_history,"
		+ "company_code_int,"
		+ "day_long) VALUES "
		+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		
	private static final String TDCURR_TABLE = "tdcurr";
	private static final String TDCURR_CREATE_TABLE = "CREATE TABLE " + TDCURR_TABLE + TDBASE_CREATE_TABLE;
	private static final String TDCURR_INSERT_TABLE = "INSERT INTO " + TDCURR_TABLE + TDBASE_INSERT_TABLE;
	

	private static final String TDMARK_TABLE = "tdmark";
	private static final String TDMARK_CREATE_TABLE = "CREATE TABLE " + TDMARK_TABLE + TDBASE_CREATE_TABLE;
	private static final String TDMARK_INSERT_TABLE = "INSERT INTO " + TDMARK_TABLE + TDBASE_INSERT_TABLE;
		
	/**
	 * Projection in storage order; getLists reads column i by cursor index i, so reordering here
	 * shifts every TDItem field.
	 */
	private static final String[] TDBASE_QUERY_COL = new String[] {
		"id",
		"pubdata",
		"company_code",
		"company_name",
		"title",
		"document_url",
		"urt_summary",
		"urt_fs_consolidated",
		"urt_fs_non_consolidated",
		"urt_earnings_forecast",
		"urt_expected_dividends",
		"url_xbrl",
		"markets_string",
		"update_history",
		"company_code_int",
		"day_long"
	};
	
	public TDDatabase(Context context) {
		ctx = context;
	}
	/**
	 * Recreates tdcurr empty and leaves tdmark untouched; an SQLException ends the method quietly
	 * after the connection is closed.
	 */
	public void cleanCache(){
		SQLiteDatabase db = null;
		try {
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getWritableDatabase();

			db.execSQL("DROP TABLE IF EXISTS " + TDCURR_TABLE);	// 最新執行だけ消す
			db.execSQL(TDCURR_CREATE_TABLE);
		} catch (SQLException e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	// mode TDCommon.MARK: bookmarked items
	public int getCount(int[] icodes, int mode){
		// Mode TDCommon.MARK counts every bookmark and ignores icodes; it returns -1 if the query fails.
		return((mode == TDCommon.MARK)
				? getCountMark() : getCount(icodes));
	}
	/**
	 * Builds a company-code filter, but the query runs only while tdcount is negative; otherwise
	 * the cached value is returned whatever icodes holds. A failed query leaves tdcount at -1,
	 * which is then returned.
	 */
	private int getCount(int[] icodes){
		String where = null;
		String[] where_args = null;
		if(null == icodes || icodes.length <= 0){	// 全件
			;
		}
		else{
			where = makeSQLwhere(icodes);
			where_args = makeSQLwhere_args(icodes);
		}
		if(tdcount < 0){	//カウントし直し
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				TDOpenHelper tdb = new TDOpenHelper(ctx);
				db = tdb.getReadableDatabase();
	
				cursor = db.query(TDCURR_TABLE, TDBASE_QUERY_COL, where,
						where_args, null, null, null);
				tdcount = cursor.getCount();
			} catch (Exception e) {
				;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		return tdcount;
	}
	
	/**
	 * Produces one equality test per code joined by OR; for example three codes give the first
	 * test plus two OR tests, three placeholders in all. icodes must hold at least one element,
	 * which both callers check.
	 */
	private String makeSQLwhere(int[] icodes){
		String w = "company_code_int == ?";
		for(int i = 1; i < icodes.length; i++){
			w = w + "OR company_code_int == ?";
		}
		return w;
	}
	/**
	 * Converts each code to its decimal string, in the same order as the placeholders from
	 * makeSQLwhere.
	 */
	private String[] makeSQLwhere_args(int[] icodes){
		String[] args = new String[icodes.length];
		for(int i = 0; i < icodes.length; i++){
			args[i] = String.valueOf(icodes[i]);
		}
		return args;
	}
	public ArrayList<TDItem> getLists(int len){
		// The whole tdcurr table, newest first, capped at len rows.
		return((getLists(len, null ,null, TDCommon.CURR)));
			
	}
	/**
	 * A null or empty icodes means no filter; mode selects tdmark or tdcurr.
	 */
	public ArrayList<TDItem> getLists(int len, int[] icodes, int mode){
		String where = null;
		String[] where_args = null;

		if(null == icodes || icodes.length <= 0){
			;
		}
		else{
			where = makeSQLwhere(icodes);
			where_args = makeSQLwhere_args(icodes);
		}
		return((getLists(len, where ,where_args, mode)));
	}
	/**
	 * Returns tdcurr items with an id above the given one, newest first, up to MAX_TABLE_COUNT;
	 * for example id 100 yields rows with ids 101 and up.
	 */
	public ArrayList<TDItem> getLists4Notif(int id){
		String where = "id > ?";
		String[] where_args = new String[]{String.valueOf(id)};
		
		return((getLists(MAX_TABLE_COUNT, where ,where_args, TDCommon.CURR)));
	}
	public ArrayList<TDItem> getLists4Search(int len, String query){
		// Items whose company name or title contains query, newest first, at most len of them.
		String where = "company_name LIKE ? OR title LIKE ?";
		String[] where_args = new String[]{"%" + query + "%", "%" + query + "%"};

		return((getLists(len, where ,where_args, TDCommon.CURR)));
	}
	/**
	 * Reads rows in descending id order and stops after len rows when len is positive; a len of
	 * zero or less returns every matching row. Any exception is swallowed, so the caller gets
	 * whatever was built so far, possibly an empty list.
	 */
	private ArrayList<TDItem> getLists(int len, String where ,String[] where_args, int mode){
		ArrayList<TDItem> tdlists = new ArrayList<TDItem>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int cnt;
		
		try {
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getReadableDatabase();
			if(mode == TDCommon.MARK){
				cursor = db.query(TDMARK_TABLE, TDBASE_QUERY_COL, where,
						where_args, null, null, "id DESC");
				cnt = cursor.getCount();

			} else{
				cursor = db.query(TDCURR_TABLE, TDBASE_QUERY_COL, where,
						where_args, null, null, "id DESC");
				cnt = cursor.getCount();
				// Stores the filtered count, so a later getCount(int[]) returns the count for this
				// query's filter.
				tdcount = cnt;
			}

			if(0 < len && cnt > len){
				cnt = len;
			}
			// On an empty cursor cnt is 0 and the loop body never runs.
			cursor.moveToFirst();
			for(int i = 0; i < cnt; i++){
				// Integer columns are read as long and narrowed to int for id and
				// company_code_int.
				TDItem tditem = new TDItem((int)cursor.getLong(0),// id
						cursor.getString(1),	// pubdata
						cursor.getString(2),	// company code
						cursor.getString(3),	// company name
						cursor.getString(4),	// title
						cursor.getString(5), 	// document url
						cursor.getString(6),	// urt_summary
						cursor.getString(7),	// urt_fs_consolidated
						cursor.getString(8),	// urt_fs_non_consolidated
						cursor.getString(9),	// urt_earnings_forecast
						cursor.getString(10),	// urt_expected_dividends
						cursor.getString(11),	// url_xbrl
						cursor.getString(12), 	// markets_string
						cursor.getString(13),	// update_history
						(int)cursor.getLong(14),	// company_code_int
						cursor.getLong(15));	// day_long

				tdlists.add(tditem);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return tdlists;
	}

	public int  setLists(ArrayList<TDItem> tdlists, int icode){
		// Modes TDCommon.CURR and TDCommon.CODE both write tdcurr; only type TDCommon.MARK writes
		// tdmark.
		int mode = ((0 == icode) ? TDCommon.CURR : TDCommon.CODE);
		return(setLists(tdlists, icode, mode));
	}
	
	public int setLists(ArrayList<TDItem> tdlists, int icode, int type){
		// Returns -1 for null or empty input or when the database cannot be opened; otherwise the
		// number of items inserted after duplicates are dropped, or -1 if the insert transaction
		// fails.
		if(null == tdlists || tdlists.size() < 1) return (-1);
		String where = null;
		String[] where_args = null;
		// The company filter is used only when recounting tdcurr after the insert, never for the
		// insert itself.
		if(icode != 0){
			where = "company_code_int == ?";
			where_args = new String[1];
			where_args[0] = String.valueOf(icode);
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int size = -1;
		try{
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getWritableDatabase();
		} catch(Exception e){
			return(-1);
		}
		// drop items whose id is already stored
		try{
			// Reads every stored id of the target table and removes from the caller's list the
			// first item with that id, so the passed list is changed in place. Without this the
			// primary key would make an insert throw and the whole batch would be rolled back.
			if(type == TDCommon.MARK)
				cursor = db.query(TDMARK_TABLE,new String[] {"id"},
					null, null,	null, null,	null);
			else
				cursor = db.query(TDCURR_TABLE,new String[] {"id"},
					null, null,	null, null,	null);
			
			cursor.moveToFirst();
			int cnt = cursor.getCount();
			for(int i = 0; i < cnt; i++){
				int id = (int)cursor.getLong(0);
				for(int j = 0; j < tdlists.size(); j++){
					if(tdlists.get(j).getID() == id){
						tdlists.remove(j);
						break;
					}
				}
				cursor.moveToNext();
			}
		} catch (Exception e){
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		try{
			// All inserts share one transaction; an exception skips setTransactionSuccessful, so
			// endTransaction rolls every insert back.
			db.beginTransaction();
			SQLiteStatement stmt;
			if(type == TDCommon.MARK){
				stmt = db.compileStatement(TDMARK_INSERT_TABLE);
			}else{
				stmt = db.compileStatement(TDCURR_INSERT_TABLE);
			}
			
			size = tdlists.size();
			for (int i = 0; i < size; i++) {
				TDItem tditem = tdlists.get(i);

				stmt.bindLong(1, tditem.id);
				// Null string fields are stored as empty strings, since bindString rejects null.
				stmt.bindString(2, ((tditem.pubdata != null) ? tditem.pubdata : ""));
				stmt.bindString(3, ((tditem.company_code != null) ? tditem.company_code : ""));
				stmt.bindString(4, ((tditem.company_name != null) ? tditem.company_name : ""));
				stmt.bindString(5, ((tditem.title != null) ? tditem.title : ""));
				stmt.bindString(6, ((tditem.document_url != null) ? tditem.document_url : ""));
				stmt.bindString(7, ((tditem.urt_summary != null) ? tditem.urt_summary : ""));
				stmt.bindString(8, ((tditem.urt_fs_consolidated != null) ? tditem.urt_fs_consolidated : ""));
				stmt.bindString(9, ((tditem.urt_fs_non_consolidated != null) ? tditem.urt_fs_non_consolidated : ""));
				stmt.bindString(10, ((tditem.urt_earnings_forecast != null) ? tditem.urt_earnings_forecast : ""));
				stmt.bindString(11, ((tditem.urt_expected_dividends != null) ? tditem.urt_expected_dividends : ""));
				stmt.bindString(12, ((tditem.url_xbrl != null) ? tditem.url_xbrl : ""));
				stmt.bindString(13, ((tditem.markets_string != null) ? tditem.markets_string : ""));
				stmt.bindString(14, ((tditem.update_history != null) ? tditem.update_history : ""));
				stmt.bindLong(15, tditem.company_code_int);
				stmt.bindLong(16, tditem.day_long);
				
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch(Exception e){
			size = -1;
		} finally{
			db.endTransaction();
		}
		if(type != TDCommon.MARK){
			// trim the table once it grows past the limit
			cursor = db.query(TDCURR_TABLE,TDBASE_QUERY_COL, where,
					where_args, null, null,	"id DESC");
			if(cursor != null){
				int cnt = cursor.getCount();
				if(MAX_TABLE_COUNT < cnt){
					cursor.moveToFirst();
					// Position 2249 past the first row is the 2250th newest row of the filtered
					// result; deleting every id below its id across the whole unfiltered table
					// keeps at most 2250 rows of that result. For example, with ids 1 to 3001 and
					// no filter the 2250th row has id 752, ids 1 to 751 are deleted and 2250
					// remain.
					cursor.move(2249);
					cnt = (int)cursor.getLong(0);
					db.delete(TDCURR_TABLE, "id < " + String.valueOf(cnt), null);
					// Recounts with the same filter so tdcount matches the trimmed table.
					Cursor recount = db.query(TDCURR_TABLE,TDBASE_QUERY_COL, where,
							where_args, null, null,	null);
					cnt = recount.getCount();
					recount.close();
				}
				tdcount = cnt;
				cursor.close();
			}
			cursor = null;
		}
		// The connection stays open through the trim and is closed only here.
		db.close();
		return size;
	}
	
	/**
	 * Recreates tdmark empty, removing all bookmarks; tdcurr is untouched.
	 */
	public void cleanMark() {
		SQLiteDatabase db = null;
		try {
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getWritableDatabase();

			db.execSQL("DROP TABLE IF EXISTS " + TDMARK_TABLE);
			db.execSQL(TDMARK_CREATE_TABLE);
		} catch (SQLException e) {
			return;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Counts all bookmark rows without touching tdcount; returns -1 when the query throws
	 * SQLException.
	 */
	private int getCountMark() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int mcnt = -1;
		
		try {
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getReadableDatabase();
			
			cursor = db.query(TDMARK_TABLE, TDBASE_QUERY_COL, null,
					null, null, null, null);
			mcnt = cursor.getCount();
		} catch (SQLException e) {
			;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return mcnt;		
	}

	/**
	 * Bookmarked ids, newest first; an exception yields the ids read so far.
	 */
	public ArrayList<Integer> getListsMark() {
		ArrayList<Integer> markid = new ArrayList<Integer>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getReadableDatabase();

			cursor = db.query(TDMARK_TABLE,new String[] {"id"},
					null, null, null,  null, "id DESC");
			int cnt = cursor.getCount();

			cursor.moveToFirst();
			for(int i = 0; i < cnt; i++){
				markid.add((int)cursor.getLong(0));	// id
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return markid;
	}
	/**
	 * Deletes the bookmark with the item's id; when no row matches, nothing is deleted and no
	 * error is raised.
	 */
	public void removeListsMark(TDItem tditem){
		int id = tditem.getID();
		SQLiteDatabase db = null;
		try{
			TDOpenHelper tdb = new TDOpenHelper(ctx);
			db = tdb.getWritableDatabase();
			db.delete(TDMARK_TABLE, "id == ?", new String[]{String.valueOf(id)} );
		} catch(SQLException e){
			return;
		} finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Wraps the item in a one-element list for setLists and returns true only when a row was
	 * inserted, so an item already bookmarked gives false because its id is dropped and zero rows
	 * are inserted.
	 */
	public boolean setListsMark(TDItem tditem){
		if(null == tditem) return(false);

		int ret;
		ArrayList<TDItem> tdlists = new ArrayList<TDItem>();
		tdlists.add(tditem);
		ret = setLists(tdlists, 0, TDCommon.MARK);
		
		return ((0 < ret) ? true : false);
	}
}
