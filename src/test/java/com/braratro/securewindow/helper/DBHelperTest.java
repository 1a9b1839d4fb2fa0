/*
 * Checks under Robolectric that DBHelper puts its database file in place and that its insert,
 * read, cursor, update and single-value helpers round-trip rows of the installations table. Each
 * test prepares the device and builds its own DBHelper first.
 */
package com.braratro.securewindow.helper;

import android.content.ContentValues;
import android.database.Cursor;

import com.braratro.securewindow.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void copiesTheSchemaAndReadsBackAnInsertedRow() throws Exception {
        TestHost.prepareDevice();
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        dbHelper.createDataBase();
        // A non-empty Secure_Window.sqlite under TestHost.DATABASES shows that createDataBase
        // wrote the file before any row is inserted.
        assertTrue(new java.io.File(TestHost.DATABASES, "Secure_Window.sqlite").length() > 0);

        ContentValues values = new ContentValues();
        values.put(DBHelper.mFieldInstallations_BuidingAddress, "12 Harbour St");
        values.put(DBHelper.mFieldInstallations_ServerID, "41");
        // The int that insertRecord returns is put straight into the WHERE clause below, so the
        // test relies on it being the new row's installation id.
        int rowId = dbHelper.insertRecord(DBHelper.mTableInstallations, values);

        DataHolder holder = dbHelper.read("SELECT * FROM " + DBHelper.mTableInstallations
                + " WHERE " + DBHelper.mFieldInstallations_InstallationsID + " = " + rowId);
        LinkedHashMap<String, String> row = holder.get_Listholder().get(0);
        assertEquals("12 Harbour St", row.get(DBHelper.mFieldInstallations_BuidingAddress));
        assertEquals("41", row.get(DBHelper.mFieldInstallations_ServerID));
        // LocksCount was never put, yet the row read back holds an empty string for it rather than
        // null.
        assertEquals("", row.get(DBHelper.mFieldInstallations_LocksCount));
    }

    /* the cursor helpers answer open cursors over the where clause they are given, even after another call closed the database */
    @Test
    public void cursorAndUpdateHelpersReadAndWriteTheRowsTheyName() throws Exception {
        TestHost.prepareDevice();
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        dbHelper.createDataBase();
        // Two rows, with server ids 41 and 42, let each lookup below show that it picked the row
        // it named rather than just the first one.
        for (String[] installation : new String[][]{{"12 Harbour St", "41"}, {"3 Quay Rd", "42"}}) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.mFieldInstallations_BuidingAddress, installation[0]);
            values.put(DBHelper.mFieldInstallations_ServerID, installation[1]);
            dbHelper.insertRecord(DBHelper.mTableInstallations, values);
        }
        String[] address = {DBHelper.mFieldInstallations_BuidingAddress};
        // "42" is bound to the ? in the selection, and the projection holds only the address
        // column, so column 0 of the cursor is that address.
        Cursor cursor = dbHelper.onQueryGetCursor(DBHelper.mTableInstallations, address, DBHelper.mFieldInstallations_ServerID + " = ?", new String[]{"42"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("3 Quay Rd", cursor.getString(0));
        cursor.close();
        cursor = dbHelper.onSearchGetCursor(address, DBHelper.mTableInstallations, new String[]{"41"}, DBHelper.mFieldInstallations_ServerID + " = ?");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("12 Harbour St", cursor.getString(0));
        cursor.close();
        dbHelper.read("SELECT * FROM " + DBHelper.mTableInstallations);
        cursor = dbHelper.Query("SELECT * FROM " + DBHelper.mTableInstallations);
        assertEquals(2, cursor.getCount());
        cursor.close();

        // The two arrays name the columns and values of the row to change, here the one with
        // server id 42 and address 3 Quay Rd, so only that row gets 5 Dock Ln.
        dbHelper.onUpdateSet(DBHelper.mTableInstallations, DBHelper.mFieldInstallations_BuidingAddress, "5 Dock Ln",
                new String[]{DBHelper.mFieldInstallations_ServerID, DBHelper.mFieldInstallations_BuidingAddress}, new String[]{"42", "3 Quay Rd"});
        assertEquals("5 Dock Ln", dbHelper.getFirstRecordSqlQueryString("SELECT " + DBHelper.mFieldInstallations_BuidingAddress
                + " FROM " + DBHelper.mTableInstallations + " WHERE " + DBHelper.mFieldInstallations_ServerID + " = '42'"));
        // count(*) comes back through the first column of the first row as an int, and it is 2
        // because both inserted rows are still there.
        assertEquals(2, dbHelper.getFirstRecordSqlQueryInt("SELECT count(*) FROM " + DBHelper.mTableInstallations));
        // WHERE 0 matches no row, and the String helper then answers an empty string rather than
        // null.
        assertEquals("", dbHelper.getFirstRecordSqlQueryString("SELECT * FROM " + DBHelper.mTableInstallations + " WHERE 0"));
    }
}
