/*
 * Maps Synchronize_table rows to DataBaseDao objects and back through the helper's writable
 * database. Every read goes through one query method, which copies all columns by name and orders
 * rows by id. The filtered reads differ only in their where clause. Updates and deletes match on
 * dao.id alone, so a dao should come from one of these reads for the write to reach its row.
 */
package com.garleDex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renreria.db.MyDbHelper;

import java.util.ArrayList;

/**
 * Reads and writes Synchronize_table of MyDbHelper.
 */
public class DatebaseUtil {
    private Context context;

    public DatebaseUtil(Context context) {
        this.context = context;
    }

    /**
     * Asks the helper for the database on every call instead of keeping one, so each read or write
     * goes through MyDbHelper.getHelper(context).
     */
    private SQLiteDatabase getDb() {
        return MyDbHelper.getHelper(context).getWritableDatabase();
    }

    public ArrayList<DataBaseDao> getAll_Synchronize_table() {
        return query(null, null);
    }

    /** Every row still waiting to be uploaded. */
    public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload() {
        return query("isUpload = ?", new String[]{"1"});
    }

    /**
     * Rows still waiting whose path ends in .jpg, e.g. "/a/page1.jpg". SQLite's like ignores ASCII
     * case, so ".JPG" matches as well.
     */
    public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_jpg() {
        return query("isUpload = ? and filepath like ?", new String[]{"1", "%.jpg"});
    }

    /**
     * Same filter as the jpg read, for paths ending in .pdf.
     */
    public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_pdf() {
        return query("isUpload = ? and filepath like ?", new String[]{"1", "%.pdf"});
    }

    /**
     * A null selection and null args read every row. getColumnIndexOrThrow throws if any named
     * column is missing, so the table must hold all thirteen columns.
     */
    private ArrayList<DataBaseDao> query(String selection, String[] args) {
        ArrayList<DataBaseDao> list = new ArrayList<>();
        Cursor cursor = getDb().query("Synchronize_table", null, selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            DataBaseDao dao = new DataBaseDao();
            dao.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            dao.documentName = cursor.getString(cursor.getColumnIndexOrThrow("documentName"));
            dao.filepath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
            dao.driveId = cursor.getString(cursor.getColumnIndexOrThrow("driveId"));
            dao.dropboxId = cursor.getString(cursor.getColumnIndexOrThrow("dropboxId"));
            dao.onedriveId = cursor.getString(cursor.getColumnIndexOrThrow("onedriveId"));
            dao.onenoteId = cursor.getString(cursor.getColumnIndexOrThrow("onenoteId"));
            dao.envrnoteId = cursor.getString(cursor.getColumnIndexOrThrow("envrnoteId"));
            dao.boxId = cursor.getString(cursor.getColumnIndexOrThrow("boxId"));
            dao.upload_success_date = cursor.getString(cursor.getColumnIndexOrThrow("upload_success_date"));
            dao.isDelete = cursor.getInt(cursor.getColumnIndexOrThrow("isDelete"));
            dao.isUpload_success = cursor.getInt(cursor.getColumnIndexOrThrow("isUpload_success"));
            dao.isUpload = cursor.getInt(cursor.getColumnIndexOrThrow("isUpload"));
            list.add(dao);
        }
        // Closed only after the loop. The list holds plain copies of the values, so nothing refers
        // to the cursor afterwards.
        cursor.close();
        return list;
    }

    /**
     * Overwrites every column except id with the dao's values, so fields the setters did not touch
     * are written back unchanged. A dao whose id matches no row changes nothing, and no row is
     * inserted.
     */
    public void update_Synchronize_table(DataBaseDao dao) {
        ContentValues values = new ContentValues();
        values.put("documentName", dao.documentName);
        values.put("filepath", dao.filepath);
        values.put("driveId", dao.driveId);
        values.put("dropboxId", dao.dropboxId);
        values.put("onedriveId", dao.onedriveId);
        values.put("onenoteId", dao.onenoteId);
        values.put("envrnoteId", dao.envrnoteId);
        values.put("boxId", dao.boxId);
        values.put("upload_success_date", dao.upload_success_date);
        values.put("isDelete", dao.isDelete);
        values.put("isUpload_success", dao.isUpload_success);
        values.put("isUpload", dao.isUpload);
        getDb().update("Synchronize_table", values, "id = ?", new String[]{String.valueOf(dao.id)});
    }

    /**
     * Removes the row by id only; the dao's other fields play no part.
     */
    public void delete_Synchronize_table(DataBaseDao dao) {
        getDb().delete("Synchronize_table", "id = ?", new String[]{String.valueOf(dao.id)});
    }
}
