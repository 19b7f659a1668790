/*
 * Caches promotion records in a local SQLite table and converts them to and from PromotionModel
 * objects. The table has twelve TEXT columns with id as the primary key. It is created on first
 * open, and when the stored version is older than 3 it is dropped and rebuilt empty. Writes fill a
 * ContentValues from the model's getters, and every read goes through bindPromotionModel, which
 * reads columns by position, so the column order in onCreate and the index order there must stay
 * in step. The single and batch inserts share one private insert routine that works on a handle
 * passed in by the caller.
 */
package com.quasadex.Bookshelf.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quasadex.Bookshelf.models.PromotionModel;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MySQLiteHelperPromotionModel extends SQLiteOpenHelper {
    public static Lock lockDatabasePromos = new ReentrantLock(false);

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "promoDB";

    // Promotions table name
    private static final String TABLE_PROMOS = "promos";

    // Promotions table column names
    private static final String KEY_DATE_CREATED = "date_created";
    private static final String KEY_GROUP = "group_promo";
    private static final String KEY_IMAGE_LARGE = "image_large";
    private static final String KEY_IMAGE_SMALL = "image_small";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATUS = "status";
    private static final String KEY_URL = "url";
    private static final String KEY_VALID_FROM = "valid_from";
    private static final String KEY_VALID_TO = "valid_to";
    /**
     * Primary key stored as TEXT, so lookups and updates compare the string form of an id: an int
     * 7 matches the stored text "7" but not "007".
     */
    private static final String KEY_ID = "id";
    private static final String KEY_BASE_URL = "base_url";

    private static final String[] COLUMNS = {KEY_DATE_CREATED, KEY_GROUP, KEY_IMAGE_LARGE, KEY_IMAGE_SMALL, KEY_LANGUAGE,
                                             KEY_NAME, KEY_STATUS, KEY_URL,  KEY_VALID_FROM, KEY_VALID_TO, KEY_ID, KEY_BASE_URL};

    /**
     * The null argument selects the default cursor factory. The database file is not opened here
     * but on the first getReadableDatabase or getWritableDatabase call, which then runs onCreate
     * or onUpgrade as needed.
     */
    public MySQLiteHelperPromotionModel(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, a second row with the same id breaks the unique
        // constraint. Columns are read back by position, from 0 for date_created up to 11 for
        // base_url.
        String CREATE_PROMO_TABLE = "CREATE TABLE " + TABLE_PROMOS + " ("
                + KEY_DATE_CREATED + " TEXT,"
                + KEY_GROUP + " TEXT,"
                + KEY_IMAGE_LARGE + " TEXT,"
                + KEY_IMAGE_SMALL + " TEXT,"
                + KEY_LANGUAGE + " TEXT,"
                + KEY_NAME + " TEXT,"
                + KEY_STATUS + " TEXT,"
                + KEY_URL + " TEXT,"
                + KEY_VALID_FROM + " TEXT,"
                + KEY_VALID_TO + " TEXT,"
                + KEY_ID + " TEXT,"
                + KEY_BASE_URL + " TEXT,"
                + " PRIMARY KEY (" + KEY_ID + ")"+ ")";
        db.execSQL(CREATE_PROMO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is attempted: existing promotions are discarded and the table is rebuilt
        // empty. deleteAllPromotionModels also calls this method to clear the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOS);
        onCreate(db);
    }

    /**
     * Opens a writable handle, inserts the one model through the shared routine below and closes
     * the handle before returning.
     */
    public void addPromotionModel(PromotionModel promotionModel){
        SQLiteDatabase db = this.getWritableDatabase();
        addPromotionalModel(promotionModel, db);
        db.close();
    }
    /**
     * SQLiteDatabase.insert does not throw on a constraint failure such as a repeated id. It logs
     * the failure and returns -1, so the existing row stays unchanged and the caller gets no
     * result. The catch block only logs any other exception.
     */
    private void addPromotionalModel(PromotionModel promotionModel, SQLiteDatabase db) {
        Log.d("addPromotionalModel", promotionModel.toString());

        ContentValues values = new ContentValues();
        values.put(KEY_DATE_CREATED, promotionModel.getDateCreated());
        values.put(KEY_GROUP, promotionModel.getGroup());
        values.put(KEY_IMAGE_LARGE, promotionModel.getImageLarge());
        values.put(KEY_IMAGE_SMALL, promotionModel.getImageSmall());
        values.put(KEY_LANGUAGE, promotionModel.getLanguage());
        values.put(KEY_NAME, promotionModel.getName());
        values.put(KEY_STATUS, promotionModel.getStatus());
        values.put(KEY_URL, promotionModel.getUrl());
        values.put(KEY_VALID_FROM, promotionModel.getValidFrom());
        values.put(KEY_VALID_TO, promotionModel.getValidTo());
        values.put(KEY_ID, promotionModel.getId());
        values.put(KEY_BASE_URL, promotionModel.getBaseImageUrl());

        try {
            // The insert is skipped silently when the handle is no longer open.
            if (db.isOpen()) {
                db.insert(TABLE_PROMOS, null, values);
            }
        }catch (Exception e){
            Log.e("Mysql", Log.getStackTraceString(e));
        }
    }

    public PromotionModel getPromotionModel(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE_PROMOS, // a. table
                null, // b. column names
                " id = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null);
        // When no row has the id, bindPromotionModel sees a count of zero and returns null, so a
        // missing id yields null.
        if (cursor != null) {
            cursor.moveToFirst();
            PromotionModel promotionModel = bindPromotionModel(cursor);
            cursor.close();
            return promotionModel;
        }
        else{
            return null;
        }
    }

    public ArrayList<PromotionModel> getAllPromotionModels(){
        return  searchPromotionModels(null, null);
    }

    /**
     * Each non-empty filter becomes a LIKE test with % on both sides, which matches any substring
     * (case-insensitive for ASCII in SQLite). Example: groupName "kids" and language "en" give
     * "group_promo LIKE ? AND language LIKE ?" with args "%kids%" and "%en%". When both are null
     * or empty, the selection stays null and every row is returned. The handle is closed before
     * returning.
     */
    public ArrayList<PromotionModel> searchPromotionModels(String groupName, String language) {
        ArrayList<PromotionModel> promotionModels = new ArrayList();
        String selection = null;

        String[] selectionArgs = null;

        SQLiteDatabase db = getWritableDatabase();
        if (groupName != null && !groupName.isEmpty()) {
            selectionArgs = new String[]{"%" + groupName + "%"};
            selection = KEY_GROUP + " LIKE ?";
            if (language != null && !language.isEmpty()) {
                selectionArgs = new String[]{"%" + groupName + "%", "%" + language + "%"};
                selection = KEY_GROUP + " LIKE ? AND " + KEY_LANGUAGE + " LIKE ?";
            }
        }
        else{
            if (language != null && !language.isEmpty()) {
                selectionArgs = new String[]{"%" + language + "%"};
                selection = KEY_LANGUAGE + " LIKE ?";
            }
        }
        Cursor cursor = db.query(TABLE_PROMOS, null, selection, selectionArgs, null, null, null);

        // Rows are collected only while the handle is open; with no matches the list comes back
        // empty.
        if (db.isOpen()) {
            if (cursor.moveToFirst()) {
                do {
                    promotionModels.add(bindPromotionModel(cursor));
                } while (cursor.moveToNext());
            }
        }
        Log.d("getAllPromotionModels", promotionModels.toString());
        cursor.close();
        db.close();
        return promotionModels;
    }

    public int updatePromotionModel(PromotionModel promotionModel){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE_CREATED, promotionModel.getDateCreated());
        values.put(KEY_GROUP, promotionModel.getGroup());
        values.put(KEY_IMAGE_LARGE, promotionModel.getImageLarge());
        values.put(KEY_IMAGE_SMALL, promotionModel.getImageSmall());
        values.put(KEY_LANGUAGE, promotionModel.getLanguage());
        values.put(KEY_NAME, promotionModel.getName());
        values.put(KEY_STATUS, promotionModel.getStatus());
        values.put(KEY_URL, promotionModel.getUrl());
        values.put(KEY_VALID_FROM, promotionModel.getValidFrom());
        values.put(KEY_VALID_TO, promotionModel.getValidTo());
        values.put(KEY_ID, promotionModel.getId());
        values.put(KEY_BASE_URL, promotionModel.getBaseImageUrl());

        // The row is matched by id and all twelve columns are overwritten, id included with the
        // same value. The return is the number of rows changed: 0 for an unknown id, and at most 1
        // because id is unique.
        int i = db.update(TABLE_PROMOS, values, KEY_ID+" = ?", new String[] { String.valueOf(promotionModel.getId()) });
        db.close();
        return i;
    }

    public void deletePromotionModel(PromotionModel promotionModel){
        SQLiteDatabase db = this.getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        db.delete(TABLE_PROMOS, KEY_ID+" = ?", new String[] { String.valueOf(promotionModel.getId()) });
        db.close();
        Log.d("deletePromotionModel", promotionModel.toString());
    }

    /**
     * Reads the cursor's current row by index, relying on the null projection returning columns in
     * table order. Returns null only when the cursor holds no rows; otherwise the caller must
     * already have moved it onto a row.
     */
    private PromotionModel bindPromotionModel(Cursor cursor) {
        if (cursor.getCount() == 0) {
            return null;
        }
        PromotionModel promotionModel = new PromotionModel();
        promotionModel.setDateCreated(cursor.getString(0));
        promotionModel.setGroup(cursor.getString(1));
        promotionModel.setImageLarge(cursor.getString(2));
        promotionModel.setImageSmall(cursor.getString(3));
        promotionModel.setLanguage(cursor.getString(4));
        promotionModel.setName(cursor.getString(5));
        promotionModel.setStatus(cursor.getString(6));
        promotionModel.setUrl(cursor.getString(7));
        promotionModel.setValidFrom(cursor.getString(8));
        promotionModel.setValidTo(cursor.getString(9));
        promotionModel.setId(cursor.getString(10));
        String baseUrl = cursor.getString(11);
        // Redirect stored image hosts to the mirror host
        if(baseUrl.contains("thumbnail.storybooks.example")){
            // String.replace rewrites every occurrence of the host text, not just the first.
            baseUrl=baseUrl.replace("thumbnail.storybooks.example", "1thumbnail.cdnmirror.example");
        }
        promotionModel.setBaseImageUrl(baseUrl);
        return promotionModel;
    }

    /**
     * An empty list returns before any database is opened. Otherwise all models are inserted
     * through one handle. No transaction is begun, so each insert commits on its own and a failed
     * one does not undo the others.
     */
    public void addPromotionModels(ArrayList<PromotionModel> promotionModels) {
        if(promotionModels.size()==0){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        for (PromotionModel promotionModel:promotionModels){
            if(db.isOpen()) {
                addPromotionalModel(promotionModel, db);
            }
        }
        db.close();
    }

    public void deleteAllPromotionModels(){
        SQLiteDatabase db = this.getWritableDatabase();
        // onUpgrade ignores its version arguments, so this call just drops and recreates the
        // table, clearing every stored promotion.
        onUpgrade(db, 0, 0);
    }

}
