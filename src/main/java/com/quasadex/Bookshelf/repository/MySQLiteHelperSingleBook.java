/*
 * Keeps a local SQLite table of books, each row keyed by its reference, and converts rows to and
 * from GridItemSingleBook objects. The table holds six TEXT columns. It is created on first open
 * and is dropped and rebuilt empty when the stored version is older than 2. Inserts, updates and
 * deletes open a writable handle and close it afterwards, while getBook and searchBooks do not
 * close theirs. Every read goes through bindGridItem, which reads columns by position and parses
 * the stored reference text back into an int; the language shortcuts call searchBooks with a fixed
 * code.
 */
package com.quasadex.Bookshelf.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quasadex.Bookshelf.models.GridItemSingleBook;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelperSingleBook extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "BookDB";

    // Books table name
    private static final String TABLE_BOOKS = "books";

    // Books Table Columns names
    private static final String KEY_REFERENCE = "reference";
    private static final String KEY_BOOK_THUMB = "book_thumb";
    private static final String KEY_BOOK_THUMB_URL = "book_thumb_url";
    private static final String KEY_BOOK_LINK = "book_link";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LANGUAGE = "language";

    private static final String[] COLUMNS = {KEY_REFERENCE, KEY_BOOK_THUMB, KEY_BOOK_THUMB_URL, KEY_BOOK_LINK, KEY_TITLE, KEY_LANGUAGE};

    public MySQLiteHelperSingleBook(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * reference is the primary key, so each reference is stored at most once. bindGridItem reads
     * the columns by position, from 0 for reference through 5 for language, so this order must
     * stay the same.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL statement to create book table
        String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_BOOKS + " ("
                + KEY_REFERENCE + " TEXT,"
                + KEY_BOOK_THUMB + " TEXT,"
                + KEY_BOOK_THUMB_URL + " TEXT,"
                + KEY_BOOK_LINK + " TEXT,"
                + KEY_TITLE + " TEXT,"
                + KEY_LANGUAGE + " TEXT,"
                + " PRIMARY KEY (" + KEY_REFERENCE + ")"+ ")";

        // create books table
        db.execSQL(CREATE_BOOK_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing books are discarded rather than migrated, and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKS);
        this.onCreate(db);
    }

    /**
     * Opens a writable handle, inserts the one item through the overload below and closes the
     * handle.
     */
    public void addBook(GridItemSingleBook gridItem){
        SQLiteDatabase db = this.getWritableDatabase();
        addBook(gridItem, db);
        db.close();
    }
    /**
     * Works on a caller-supplied handle so that addBooks can reuse one handle for a whole list. A
     * repeated reference fails the primary key: insert returns -1 and the stored row stays as it
     * was. Any other exception is only logged.
     */
    private void addBook(GridItemSingleBook gridItem, SQLiteDatabase db) {
        Log.d("addBook", gridItem.toString());

        ContentValues values = new ContentValues();
        values.put(KEY_REFERENCE, gridItem.getReference());
        values.put(KEY_BOOK_THUMB, gridItem.getBookThumb());
        values.put(KEY_BOOK_THUMB_URL, gridItem.getBookThumbUrl());
        values.put(KEY_BOOK_LINK, gridItem.getBookLink());
        values.put(KEY_TITLE, gridItem.getTitle());
        values.put(KEY_LANGUAGE, gridItem.getLanguage());

        try {
            db.insert(TABLE_BOOKS, null, values);
        }catch (Exception e){
            Log.e("Mysql", Log.getStackTraceString(e));
        }
    }

    /**
     * The reference column is compared with the int's decimal text, so 42 matches "42". When no
     * row matches, moveToFirst returns false and the method returns null.
     */
    public GridItemSingleBook getBook(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_BOOKS, // a. table
                null, // b. column names
                KEY_REFERENCE+" = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null);

        if (cursor != null) {
            GridItemSingleBook gridItem = cursor.moveToFirst() ? bindGridItem(cursor) : null;
            cursor.close();
            return gridItem;
        }
        else{
            return null;
        }
    }

    public List<GridItemSingleBook> getAllBooks(){
        return  searchBooks(null, null);
    }

    public List<GridItemSingleBook> getAllCnBooks(){
        // Matches language exactly, so only rows stored as "CN" are returned. SQLite's = on text
        // is case-sensitive by default, so "cn" rows are left out.
        return  searchBooks(null, "CN");
    }

    public List<GridItemSingleBook> getAllEnBooks(){
        return  searchBooks(null, "EN");
    }

    /**
     * Title is a substring LIKE test, while language must match exactly. Example: title "cat" and
     * language "EN" give "title LIKE ? AND language = ?" with args "%cat%" and "EN". Null or empty
     * values count as no filter, and with neither filter every row is returned.
     */
    public List<GridItemSingleBook> searchBooks(String title, String language) {
        List<GridItemSingleBook> books = new LinkedList();
        String selection = null;
        String[] selectionArgs = null;
        SQLiteDatabase db = getWritableDatabase();

        if (title != null && !title.isEmpty()) {
            selection = "title LIKE ?";
            selectionArgs = new String[]{"%" + title + "%"};
        }

        if (language != null && !language.isEmpty()) {
            selection = selection == null ? "language = ?" : selection + " AND language = ?";
            // When a title pattern is present it stays in slot 0, so the arguments follow the
            // order of the placeholders.
            selectionArgs = selectionArgs == null ? new String[]{language} : new String[]{selectionArgs[0], language};
        }

        Cursor cursor = db.query(TABLE_BOOKS, null, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                books.add(bindGridItem(cursor));
            } while (cursor.moveToNext());
        }

        Log.d("getAllBooks()", books.toString());
        cursor.close();
        return books;
    }

    public int updateBook(GridItemSingleBook gridItem){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_REFERENCE, gridItem.getReference());
        values.put(KEY_BOOK_THUMB, gridItem.getBookThumb());
        values.put(KEY_BOOK_THUMB_URL, gridItem.getBookThumbUrl());
        values.put(KEY_BOOK_LINK, gridItem.getBookLink());
        values.put(KEY_TITLE, gridItem.getTitle());
        values.put(KEY_LANGUAGE, gridItem.getLanguage());

        // Matches by reference and rewrites all six columns. Returns the number of rows changed,
        // which is 0 for an unknown reference.
        int i = db.update(TABLE_BOOKS, values, KEY_REFERENCE+" = ?", new String[] { String.valueOf(gridItem.getReference()) });
        db.close();
        return i;
    }

    public void deleteBook(GridItemSingleBook gridItem){
        SQLiteDatabase db = this.getWritableDatabase();
        // A reference with no row deletes nothing and raises no error.
        db.delete(TABLE_BOOKS, KEY_REFERENCE+" = ?", new String[] { String.valueOf(gridItem.getReference()) });
        db.close();
        Log.d("deleteBook", gridItem.toString());

    }

    private GridItemSingleBook bindGridItem(Cursor cursor) {
        GridItemSingleBook gridItem = new GridItemSingleBook();
        // Integer.parseInt throws NumberFormatException if the stored reference is null or not
        // decimal text, which ends the whole lookup or search.
        gridItem.setReference(Integer.parseInt(cursor.getString(0)));
        gridItem.setBookThumb(cursor.getString(1));
        gridItem.setBookThumbUrl(cursor.getString(2));
        gridItem.setBookLink(cursor.getString(3));
        gridItem.setTitle(cursor.getString(4));
        gridItem.setLanguage(cursor.getString(5));
        return gridItem;
    }

    public void addBooks(List<GridItemSingleBook> gridItems) {
        // An empty list returns before any database is opened. Otherwise one handle serves every
        // insert and no transaction is begun, so each insert commits alone and a duplicate
        // reference does not stop the rest.
        if(gridItems.size()==0){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        for (GridItemSingleBook gridItem:gridItems){
            addBook(gridItem, db);
        }
        db.close();
    }
}
