package com.braratro.securewindow;

import android.content.ContentValues;

import com.braratro.securewindow.helper.DBHelper;
import com.braratro.securewindow.helper.DataHolder;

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
        assertTrue(new java.io.File(TestHost.DATABASES, "Secure_Window.sqlite").length() > 0);

        ContentValues values = new ContentValues();
        values.put(DBHelper.mFieldInstallations_BuidingAddress, "12 Harbour St");
        values.put(DBHelper.mFieldInstallations_ServerID, "41");
        int rowId = dbHelper.insertRecord(DBHelper.mTableInstallations, values);

        DataHolder holder = dbHelper.read("SELECT * FROM " + DBHelper.mTableInstallations
                + " WHERE " + DBHelper.mFieldInstallations_InstallationsID + " = " + rowId);
        LinkedHashMap<String, String> row = holder.get_Listholder().get(0);
        assertEquals("12 Harbour St", row.get(DBHelper.mFieldInstallations_BuidingAddress));
        assertEquals("41", row.get(DBHelper.mFieldInstallations_ServerID));
        assertEquals("", row.get(DBHelper.mFieldInstallations_LocksCount));
    }
}
