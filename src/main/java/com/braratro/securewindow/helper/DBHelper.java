/*
 * Wraps a bundled SQLite file for the app. On first run createDataBase copies the asset of the
 * same name over an empty database at a fixed app-data path. Later openings through
 * SQLiteOpenHelper at version 7 run onUpgrade, which adds the columns and table that older copies
 * lack. Table and column names are public static strings that both callers and the upgrade SQL use
 * to build statements. All query methods share one static SQLiteDatabase handle: some call
 * openDatabase first, which closes the open handle and reopens the file read-write, while others
 * use the handle as it stands. Results come back either as raw Cursors, which keep that handle in
 * use, or copied into DataHolder rows of column-name-to-string maps.
 */
package com.braratro.securewindow.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The helper's own managed connection is opened only in createDataBase and checkDataBase; every
 * other method works through the separately opened static handle.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The values of these non-final public fields are concatenated into SQL here and by callers,
	 * so changing one changes what every statement refers to without altering the file's schema.
	 */
	public static String mTableInstallers = "installers";
	public static String mFieldInstallers_InstallerID = "installer_id";
	public static String mFieldInstallers_Name = "name";
	public static String mFieldInstallers_Username = "username";
	public static String mFieldInstallers_Password = "password";
	public static String mFieldInstallers_IsActive = "is_active";
	public static String mFieldInstallers_CreatedDate = "created_date";
	public static String mFieldInstallers_UpdatedDate = "updated_date";
	public static String mFieldInstallers_LastLoginDate = "last_login_date";
	public static String mFieldInstallers_DeviceToken = "device_token";
	public static String mFieldInstallers_DeviceType = "device_type";

	public static String mTableInstallations = "installations";
	public static String mFieldInstallations_InstallationsID = "installation_id";
	public static String mFieldInstallations_ServerID = "server_installation_id";
	public static String mFieldInstallations_IsUserInstallation = "is_user_installation";
	public static String mFieldInstallations_CreatedDate = "created_date";
	public static String mFieldInstallations_BuidingAddress = "building_address";
	public static String mFieldInstallations_NoPendingLots = "no_pending_lots";
	public static String mFieldInstallations_InstallationStatus = "installation_status";
	public static String mFieldInstallations_SyncDone = "sync_done";
	public static String mFieldInstallations_CertificateURL = "installation_certificate_url";
	public static String mFieldInstallations_FkInstallerID = "fk_installer_id";
	public static String mFieldInstallations_LocksCount = "locks_count";
	public static String mFieldInstallations_InstallerSignatureURL = "installer_signature_url";
	public static String mFieldInstallations_Comment = "comment";
	public static String mFieldInstallations_StrataPlanNumber = "strata_plan_number";
	public static String mFieldInstallations_ExportedCertificateURL = "exported_certificate_url";
	public static String mFieldInstallations_SummeryPDF = "summery_pdf_url";

	public static String mTableLots = "lots";
	public static String mFieldLots_LotID = "lot_id";
	public static String mFieldLots_ServerLotID = "server_lot_id";
	public static String mFieldLots_ServerInstallationID = "server_installation_id";
	public static String mFieldLots_LotNumber = "lot_number";
	public static String mFieldLots_POC = "poc";
	public static String mFieldLots_ScheduleComment = "schedule_comment";
	public static String mFieldLots_LockComment = "lock_comment";
	public static String mFieldLots_LotStatus = "lot_status";
	public static String mFieldLots_SyncDone = "sync_done";
	public static String mFieldLots_CompletedDate = "completed_date";
	public static String mFieldLots_CertificateURL = "lot_certificate_url";
	public static String mFieldLots_ResidentName = "owner_email";
	public static String mFieldLots_OwnerSignatureURL = "owner_signature_url";
	public static String mFieldLots_InstallerSignatureURL = "installer_signature_url";
	public static String mFieldLots_FkInstallationID = "fk_installation_id";
	public static String mFieldLots_FkInstallerID = "fk_installer_id";
	public static String mFieldLots_LockNotRequired = "locks_not_require";
	public static String mFieldLots_PhoneNumber = "phone_number";
	public static String mFieldLots_CreatedDate = "created_date";
	public static String mFieldLots_UpdatedDate = "updated_date";
	public static String mFieldLots_LocksCount = "locks_count";
	public static String mFieldLots_PreferredTime = "preferred_time";
	public static String mFieldLots_ToTime = "to_datetime";

	public static String mTableRooms = "rooms";
	public static String mFieldRooms_RoomID = "room_id";
	public static String mFieldRooms_ServerRoomID = "server_room_id";
	public static String mFieldRooms_ServerLotID = "server_lot_id";
	public static String mFieldRooms_FkLotID = "fk_lot_id";
	public static String mFieldRooms_FkRoomTypeID = "fk_room_type_id";
	public static String mFieldRooms_TotalLocks = "total_locks";
	public static String mFieldRooms_RoomStatus = "room_status";
	public static String mFieldRooms_SyncDone = "sync_done";
	public static String mFieldRooms_CompletedDate = "completed_date";

	public static String mTableLocks = "locks";
	public static String mFieldLocks_LockID = "lock_id";
	public static String mFieldLocks_ServerLockID = "server_lock_id";
	public static String mFieldLocks_FkRoomID = "fk_room_id";
	public static String mFieldLocks_ServerRoomID = "server_room_id";
	public static String mFieldLocks_FkLockTypeID = "fk_lock_type_id";
	public static String mFieldLocks_WindowType = "window_type";
	public static String mFieldLocks_IsExisting = "is_existing";
	public static String mFieldLocks_IsPressureTestPassed = "is_pressure_test_passed";
	public static String mFieldLocks_Comment = "comment";
	public static String mFieldLocks_LockStatus = "lock_status";
	public static String mFieldLocks_SyncDone = "sync_done";
	public static String mFieldLocks_NoLockInstalled = "no_lock_installed";
	public static String mFieldLocks_LockColor = "lockColor";

	public static String mTableLockTypes = "lock_types";
	public static String mFieldLockTypes_LockTypeID = "lock_type_id";
	public static String mFieldLockTypes_Name = "name";
	public static String mFieldLockTypes_CreatedDate = "created_date";
	public static String mFieldLockTypes_IsActive = "is_active";

	public static String mTableWindowTypes = "window_types";
	public static String mFieldWindowTypes_WindowTypeID = "window_type_id";
	public static String mFieldWindowTypes_Name = "name";
	public static String mFieldWindowTypes_CreatedDate = "created_date";
	public static String mFieldWindowTypes_IsActive = "is_active";

	public static String mTableRoomTypes = "room_types";
	public static String mFieldRoomTypes_RoomTypeID = "room_type_id";
	public static String mFieldRoomTypes_Name = "name";
	public static String mFieldRoomTypes_CreatedDate = "created_date";
	public static String mFieldRoomTypes_IsActive = "is_active";

	/**
	 * server_lot_id, local_lot_id and image_state exist in a file from an older version only after
	 * onUpgrade has added them.
	 */
	public static String mTableLockImages = "lock_images";
	public static String mFieldLockImages_FkLockId = "fk_lock_id";
	public static String mFieldLockImages_LockImageURL = "lock_image_url";
	public static String mFieldLockImages_ServerLockId = "server_lock_id";
	public static String mFieldLockImages_ServerLockImageURL = "server_lock_image_url";
	public static String mFieldLockImages_SyncDone = "sync_done";
	public static String mFieldLockImages_WindowTypeName = "window_type_name";
	public static String mFieldLockImages_ServerLotId = "server_lot_id";
	public static String mFieldLockImages_LocalLotId = "local_lot_id";
	public static String mFieldLockImages_ImageState = "image_state";

	public static String mTableLockWindows = "lock_windows";
	public static String mFieldLockWindows_FkWindowTypeID = "fk_window_type_id";
	public static String mFieldLockWindows_FkLockId = "fk_lock_id";

	/**
	 * Created by onUpgrade only when coming from version 1, with IF NOT EXISTS so an existing
	 * table is kept; every column except the auto-increment id is VARCHAR.
	 */
	public static String mTableLotComments = "comments";
	public static String mFieldComments_Id = "id";
	public static String mFieldComments_LotNumber = "lot_number";
	public static String mFieldComments_InstallerId = "installer_id";
	public static String mFieldComments_ServerLotId = "server_lot_id";
	public static String mFieldComments_LocalLotId = "local_lot_id";
	public static String mFieldComments_LocalInstallationId = "local_installation_id";
	public static String mFieldComments_ServerInstallatonId = "server_installation_id";
	public static String mFieldComments_Comments = "comments";
	public static String mFieldComments_Date = "date";
	public static String mFieldComments_IsKnockedOnDoor = "is_knocked_on_door";
	public static String mFieldComments_IsLetterLeft = "is_Letter_left";
	public static String mFieldComments_IsSynced = "synced";
	public static String mFieldComments_IsSaved = "saved";
	public static String mFieldComments_InstallerName = "installer_name";
	public static String mFieldComments_ServerLotCommenId = "server_lot_comment_id";

	ContentValues mContentValues;
	ContentValues contentValuesAssignProject, contentValuesAddProject;

	/**
	 * Opened directly by path in checkDataBase, copyDataBase and openDatabase; DB_NAME is also the
	 * asset file name and the name handed to SQLiteOpenHelper.
	 */
	private static final String DB_PATH = "/data/data/com.braratro.securewindow/databases/";
	private static final String DB_NAME = "Secure_Window.sqlite";// Database name
	/**
	 * Static, so a single handle is shared by every DBHelper instance: opening or closing it
	 * through one instance affects cursors and calls made through any other.
	 */
	private static SQLiteDatabase db;
	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {
		// SQLiteOpenHelper compares this 7 with the file's stored version, and when the stored one
		// is lower the next getReadableDatabase or getWritableDatabase call runs onUpgrade with
		// both numbers.
		super(context, DB_NAME, null, 7);
		this.myContext = context;

	}

	/**
	 * Creates an empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// Must complete before the query methods run: openDatabase opens the fixed path without a
		// create flag and throws SQLiteException if the file is not there yet.
		boolean dbExist = checkDataBase();

		// An existing file is left untouched, so an updated asset is not recopied over an
		// installed database; schema changes reach it only through onUpgrade.
		if (dbExist) {

		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				// The helper call above has created the databases directory and an empty file;
				// copyDataBase then overwrites that file with the asset's bytes.
				copyDataBase();

			} catch (IOException e) {

				// The IOException is rethrown as java.lang.Error, which ordinary catch (Exception)
				// blocks around this call do not catch.
				throw new Error("Error copying database");

			}

		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {

			String myPath = DB_PATH + DB_NAME;
			// Opening the fixed path read-write throws SQLiteException when no file exists there,
			// leaving checkDB null so the method returns false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			checkDB.close();
			// Reopening through the helper makes SQLiteOpenHelper compare the stored version with
			// 7 and run onUpgrade if it is lower, so an existing copy is migrated here.
			checkDB = this.getWritableDatabase();

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// A non-null value means at least the direct open of the file succeeded.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DBHelper.DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[2048];
		int length;
		// read returns -1 at the end of the stream, ending the loop, and each pass writes only the
		// length bytes actually read; a 5000-byte asset is copied as 2048 + 2048 + 904.
		while ((length = myInput.read(buffer)) > 0) {

			myOutput.write(buffer, 0, length);

		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDatabase() throws SQLException {
		try {
			// Closing first means each call drops the previous handle and any cursor still reading
			// from it; on the first call db is null and the resulting exception is swallowed.
			db.close();
		} catch (Exception e) {
		}
		// Open the database
		String myPath = DB_PATH + DB_NAME;

		// This open goes straight to the file rather than through SQLiteOpenHelper, so onUpgrade
		// never runs here.
		db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized void close() {

		if (db != null){
			db.close();
		}

		super.close();

	}

	/**
	 * Left empty: the tables come from the asset file copied in by createDataBase, not from SQL
	 * run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		System.out.println("Alex... DBHelper onUpgrade() : " + oldVersion
				+ " : " + newVersion);

		// Branches on oldVersion alone, and each branch applies every change that version lacks,
		// so one branch runs per upgrade. From 1 it creates the comments table and adds
		// lock_images.server_lot_id, lock_images.local_lot_id,
		// installations.exported_certificate_url and lock_images.image_state. From 2 or 3 it adds
		// the same four columns without the table, from 4 the last two, and from 5 or 6
		// image_state only.
		if (oldVersion < newVersion) {

			if (oldVersion == 1) {
				String CREATE_COMMENT_TABLE = "CREATE TABLE IF NOT EXISTS "
						+ mTableLotComments + " (" + mFieldComments_Id
						+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ,"
						+ mFieldComments_LotNumber + " VARCHAR, "
						+ mFieldComments_InstallerId + " VARCHAR, "
						+ mFieldComments_ServerLotId + " VARCHAR, "
						+ mFieldComments_LocalLotId + " VARCHAR, "
						+ mFieldComments_LocalInstallationId + " VARCHAR, "
						+ mFieldComments_ServerInstallatonId + " VARCHAR, "
						+ mFieldComments_Comments + " VARCHAR, "
						+ mFieldComments_Date + " VARCHAR, "
						+ mFieldComments_IsKnockedOnDoor + " VARCHAR, "
						+ mFieldComments_IsLetterLeft + " VARCHAR, "
						+ mFieldComments_IsSynced + " VARCHAR, "
						+ mFieldComments_IsSaved + " VARCHAR, "
						+ mFieldComments_InstallerName + " VARCHAR, "
						+ mFieldComments_ServerLotCommenId + " VARCHAR)";

				db.execSQL(CREATE_COMMENT_TABLE);

				String ADD_SL_ID = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ServerLotId
						+ " INTEGER";
				// ALTER TABLE ADD COLUMN gives existing rows NULL in the new column and fails if
				// the column already exists; the exception is not caught here, so each branch
				// expects exactly the columns of its old version.
				db.execSQL(ADD_SL_ID);

				String ADD_LL_ID = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_LocalLotId
						+ " INTEGER";
				db.execSQL(ADD_LL_ID);

				String ADD_LcIC_ID = "ALTER TABLE " + mTableInstallations
						+ " ADD COLUMN "
						+ mFieldInstallations_ExportedCertificateURL
						+ " VARCHAR";
				db.execSQL(ADD_LcIC_ID);

				String ADD_IM_ST = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ImageState
						+ " VARCHAR";
				db.execSQL(ADD_IM_ST);
			} else if (oldVersion > 5) {
				String ADD_IM_ST = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ImageState
						+ " VARCHAR";
				db.execSQL(ADD_IM_ST);

				System.out.println("Alex... oldVersion > 5 : " + ADD_IM_ST);
			} else if (oldVersion > 4) {
				String ADD_IM_ST = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ImageState
						+ " VARCHAR";
				db.execSQL(ADD_IM_ST);

				System.out.println("Alex... oldVersion > 4 : " + ADD_IM_ST);
			} else if (oldVersion > 3) {
				String ADD_LcIC_ID = "ALTER TABLE " + mTableInstallations
						+ " ADD COLUMN "
						+ mFieldInstallations_ExportedCertificateURL
						+ " VARCHAR";
				db.execSQL(ADD_LcIC_ID);

				String ADD_IM_ST = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ImageState
						+ " VARCHAR";
				db.execSQL(ADD_IM_ST);
			} else if (oldVersion > 1) {
				String ADD_SL_ID = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ServerLotId
						+ " INTEGER";
				db.execSQL(ADD_SL_ID);

				String ADD_LL_ID = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_LocalLotId
						+ " INTEGER";
				db.execSQL(ADD_LL_ID);

				String ADD_LcIC_ID = "ALTER TABLE " + mTableInstallations
						+ " ADD COLUMN "
						+ mFieldInstallations_ExportedCertificateURL
						+ " VARCHAR";
				db.execSQL(ADD_LcIC_ID);

				String ADD_IM_ST = "ALTER TABLE " + mTableLockImages
						+ " ADD COLUMN " + mFieldLockImages_ImageState
						+ " VARCHAR";
				db.execSQL(ADD_IM_ST);

				System.out.println("Alex... oldVersion > 1 : " + ADD_IM_ST);
			}

		}
	}

	/**
	 * Identifiers are wrapped in double quotes with any embedded quote doubled, while all values
	 * go in as bound ? arguments; wherecolumn and wherevalue must be non-empty and of equal
	 * length. Example: table lots, lot_status = done, wherecolumn {lot_id, sync_done}, wherevalue
	 * {5, 0} builds update "lots" set "lot_status" = ? where "lot_id" = ? and "sync_done" = ? with
	 * values {done, 5, 0}.
	 */
	void onUpdateSet(String tablename, String fieldname, String fieldValue, String[] wherecolumn,
			String[] wherevalue) {
		String wherecol = new String(wherecolumn[0]).replace("\"", "\"\"");
		Object[] values = new Object[wherevalue.length + 1];
		values[0] = fieldValue;
		values[1] = wherevalue[0];
		// Each later column closes the previous quoted name and adds an ' = ? and ' join; the
		// outer quotes and the final ' = ?' come from the query string below.
		for (int i = 1; i < wherecolumn.length; i++) {
			wherecol = wherecol + "\" = ? and \"" + wherecolumn[i].replace("\"", "\"\"");
			values[i + 1] = wherevalue[i];
		}
		// Any failure is swallowed and the handle is closed either way; the method returns
		// nothing.
		try {
			String uquery;
			openDatabase();
			uquery = "update \"" + tablename.replace("\"", "\"\"") + "\" set \"" + fieldname.replace("\"", "\"\"")
					+ "\" = ? where \"" + wherecol + "\" = ?";
			db.execSQL(uquery, values);
		} catch (Exception e) {
		}
		db.close();
	}

	/**
	 * Wraps SQLiteDatabase.query on a freshly reopened handle and returns null if anything throws.
	 * The handle stays open because the cursor reads through it, and the next openDatabase call
	 * from any method closes it, so the caller should read and close the cursor first.
	 */
	public Cursor onQueryGetCursor(String TableName, String[] FieldstoIterate,
			String SelectionStr, String[] SelectionArgs, String GroupBy,
			String HasStr, String orderby) {
		Cursor rc = null;
		try {
			openDatabase();
			rc = db.query(TableName, FieldstoIterate, SelectionStr,
					SelectionArgs, GroupBy, HasStr, orderby);
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Joins the columns with commas and appends WhereArgs as a raw where clause whose ?
	 * placeholders are filled from WhereArgstringArray; columns {lot_id, lot_number}, table lots
	 * and WhereArgs sync_done = ? give SELECT lot_id,lot_number from lots where sync_done = ?. A
	 * null WhereArgs drops the clause. columns needs at least one entry, and null is returned on
	 * failure.
	 */
	Cursor onSearchGetCursor(String[] columns, String tablename,
			String[] WhereArgstringArray, String WhereArgs) {
		String selectColum = new String(columns[0]);
		for (int i = 1; i < columns.length; i++)
			selectColum = selectColum + "," + columns[i];
		Cursor rc = null;
		String sql;
		try {
			openDatabase();
			sql = "SELECT " + selectColum + " from " + tablename
					+ (WhereArgs == null ? "" : " where " + WhereArgs);
			rc = db.rawQuery(sql, WhereArgstringArray);
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Runs a complete SQL string with no bound arguments and returns the open cursor, or null if
	 * the query throws.
	 */
	public Cursor Query(String msql) {
		Cursor rc = null;
		try {
			openDatabase();
			rc = db.rawQuery(msql, null);
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * Returns the first column of the first row as an int, or 0 when the query throws or yields no
	 * rows, so those cases read the same as a stored 0.
	 */
	public int getFirstRecordSqlQueryInt(String sql) {
		int response = 0;
		Cursor rc = null;
		try {
			openDatabase();
			rc = db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		if (rc == null)
			return response;
		if (rc.moveToFirst())
			response = rc.getInt(0);
		rc.close();
		db.close();
		return response;
	}

	/**
	 * String counterpart of the method above: returns "" when the query throws or returns no rows,
	 * and closes the cursor and handle whenever a cursor was obtained.
	 */
	public String getFirstRecordSqlQueryString(String sql) {
		String response = "";
		Cursor rc = null;
		try {
			openDatabase();
			rc = db.rawQuery(sql, null);
		} catch (Exception e) {
		}
		if (rc == null)
			return response;
		if (rc.moveToFirst())
			response = rc.getString(0);
		rc.close();
		db.close();
		return response;
	}

	/**
	 * @param tablename
	 * @param whereClause
	 * @param whereArgs
	 */
	public void onDelete(String tablename, String whereClause, String []whereArgs) {
		// Does not call openDatabase, so it deletes through whatever the shared field holds and
		// expects it to be open; SQLException is swallowed and the handle is closed afterward.
		try {
			db.delete(tablename, whereClause, whereArgs);
		} catch (SQLException ex) {
		}
		db.close();
	};

	/**
	 * @param tableName
	 * @param mContentValues
	 * @param selectionStr
	 * @param selectionArgs
	 */
	public void updateRecord(String tableName, ContentValues mContentValues,
			String selectionStr, String[] selectionArgs) {
		// Reopens, applies the ContentValues to rows matching selectionStr with its ? arguments,
		// discards the count of changed rows, swallows SQLException and closes.
		openDatabase();
		try {
			db.update(tableName, mContentValues, selectionStr, selectionArgs);
		} catch (SQLException ex) {
		}
		db.close();
	}

	/**
	 * @param tablename
	 * @param mContentValues
	 */
	public int insertRecord(String tablename, ContentValues mContentValues) {
		// Returns the new rowid narrowed to int, or -1 on failure, since SQLiteDatabase.insert
		// itself returns -1 on error and an escaping SQLException is mapped the same way. The
		// handle is closed only on the exception path; after a successful insert it stays open
		// until the next openDatabase or close.
		long RowId = -1;
		openDatabase();
		try {
			RowId = db.insert(tablename, null, mContentValues);
		} catch (SQLException ex) {
			db.close();
			return -1;
		}
		return (int)RowId;
	};

	/**
	 * @param tableName
	 * @param mContentValues
	 */
	public void insertUpdateRecord(String tableName,
			ContentValues mContentValues) {
		openDatabase();
		try {
			// replaceOrThrow issues INSERT OR REPLACE: a row clashing on the primary key or a
			// unique column is deleted and the new one inserted, so columns absent from
			// mContentValues take their defaults rather than keeping old values.
			db.replaceOrThrow(tableName, null, mContentValues);
		} catch (SQLException ex) {
		}
		db.close();

	}

	/**
	 * @param query
	 */
	public void exeQuery(String query) {
		try {
			// Runs on the shared handle as it stands, without reopening or closing it; any
			// exception, including one from a closed or null handle, is swallowed.
			db.execSQL(query);
		} catch (Exception e) {
		}

	};

	/**
	 * @param username
	 * @param password
	 * @throws SQLException
	 */
	public boolean Login(String username, String password) throws SQLException {
		// Username and password are bound as ? arguments and compared with = against installers
		// rows, and any match gives true; the shared handle is used without opening it, so a prior
		// openDatabase is required.
		Cursor cursor = db.rawQuery("SELECT * FROM " + mTableInstallers
				+ " WHERE username=? AND password=?", new String[] { username,
				password });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	/**
	 * Unlike close(), this touches only the shared handle, leaves the SQLiteOpenHelper connection
	 * as it is, and does nothing when the handle is already closed.
	 */
	public void Close() {
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * @param c
	 * @return
	 */
	public DataHolder READCURSOR(Cursor c) {

		// Returns null for a null or empty cursor; otherwise it builds one map per row from column
		// name to getString value, in column order. It moves the cursor past its last row and
		// leaves it open, so closing it is the caller's job.
		DataHolder d = null;
		if (c != null) {
			if (c.getCount() > 0) {
				d = new DataHolder();
				c.moveToFirst();
				while (c.isAfterLast() == false) {
					int number = c.getColumnCount();
					d.CreateRow();
					for (int i = 0; i < number; i++) {
						d.set_Lmap(c.getColumnName(i), c.getString(i));
					}
					d.AddRow();
					c.moveToNext();
				}
			}
		}

		return d;

	}

	/**
	 * @param query
	 * @return
	 */
	public DataHolder read(String query) {
		// Unlike READCURSOR, this always returns a holder, with an empty list when there are no
		// rows; the query is not wrapped in a try, so bad SQL throws to the caller. Afterward
		// close() shuts both connections before the extra db.close().
		System.out.println("Jordan read...." + query);
		DataHolder mHolder = null;
		Cursor mCursor = null;
		openDatabase();

		mCursor = db.rawQuery(query, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			mHolder = new DataHolder();
			while (mCursor.isAfterLast() == false) {
				int number = mCursor.getColumnCount();
				mHolder.CreateRow();
				for (int i = 0; i < number; i++) {
					mHolder.set_Lmap(mCursor.getColumnName(i),
							mCursor.getString(i));
				}
				mHolder.AddRow();
				mCursor.moveToNext();
			}
		}

		mCursor.close();
		close();
		db.close();

		return mHolder;

	}

	/**
	 * @param TableName
	 * @param colomnNamesList
	 * @param valueIn
	 * @param tableName
	 * @return
	 */
	public DataHolder readFromTableName(String TableName,
			String[] colomnNamesList, String[] valueIn, String tableName) {

		DataHolder mHolder = null;
		Cursor mCursor = null;
		// valueIn[0] is passed whole as the selection clause with no bound arguments, so it must
		// be a complete condition such as lot_id = 5, or null for all rows. The shared handle must
		// already be open. As with read, a holder is returned even for no rows, and everything is
		// closed afterward.
		mCursor = db.query(TableName, colomnNamesList, valueIn[0], null, null,
				null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
			mHolder = new DataHolder();
			while (mCursor.isAfterLast() == false) {
				int number = mCursor.getColumnCount();
				mHolder.CreateRow();
				for (int i = 0; i < number; i++) {
					mHolder.set_Lmap(mCursor.getColumnName(i),
							mCursor.getString(i));
				}
				mHolder.AddRow();
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		db.close();

		return mHolder;

	}

	/**
	 * @param sql
	 * @param arguments
	 * @return
	 */
	public Cursor rawQuery(String sql, Object arguments) {
		// arguments must be null or a String[], since any other type fails the cast with
		// ClassCastException; the shared handle is used as it stands.
		return db.rawQuery(sql, (String[]) arguments);
	}

}
