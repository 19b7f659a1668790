/*
 * Runs the app's GridItem reads and writes against a RoomDatabase and turns each result row into a
 * GridItem object or a reference number. The constructor builds two write adapters. One inserts or
 * replaces rows and binds all seventeen columns. The other deletes by reference and language.
 * insertAll and delete wrap these adapters in transactions. Every read follows the same steps:
 * acquire a pooled RoomSQLiteQuery, bind the arguments in placeholder order, run it, map the
 * cursor, then close the cursor and release the query in a finally block. The categories and age
 * arrays pass through one shared Converter both ways, and most filters use LIKE, so callers pass
 * patterns rather than plain values.
 */
package com.quasadex.Bookshelf.repository;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.quasadex.Bookshelf.models.GridItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked suppression covers the two adapter fields, which are declared with raw types but
 * hold typed GridItem subclasses. The only state an instance keeps is the database, the two
 * adapters and the Converter. Calls share these and carry nothing else from one call to the next.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class UserDao_Impl implements UserDao {
    // Every statement in this class runs on this database. That includes the transactions for
    // writes and the cursors for reads, so any threading or open-state rule the database enforces
    // applies to every method here.
    private final RoomDatabase db;

    // Insert adapter for GridItem rows. The field is raw, but it is built as
    // EntityInsertionAdapter<GridItem> and is only given GridItem lists by insertAll. It rebinds
    // its statement for each entity through the bind method defined in the constructor.
    private final EntityInsertionAdapter __insertionAdapterOfGridItem;

    // Delete adapter that matches rows on the reference and language columns. delete hands it a
    // single item through handle, and only those two fields of that item are read.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGridItem;

    // One Converter is shared by the insert binding and by every row mapper below. listToString
    // flattens the categories and age arrays into one text column each, and stringToList rebuilds
    // the arrays when rows are read. That is why a stored row round-trips back into arrays.
    private final Converter __converter = new Converter();

    // Builds both adapters up front against the given database, so later calls only bind values
    // and run statements. Nothing is queried or written during construction.
    public UserDao_Impl(RoomDatabase db) {
        this.db = db;
        // In the insert adapter, createQuery's column list and bind's index numbers go together.
        // Index n fills the n-th column named in the INSERT, so adding, removing or reordering a
        // column means changing both methods in step.
        this.__insertionAdapterOfGridItem = new EntityInsertionAdapter<GridItem>(db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that collides with an existing one on a uniqueness
                // constraint of GridItem replaces the old row instead of failing. Inserting the
                // same items again therefore overwrites them rather than raising a constraint
                // error.
                return "INSERT OR REPLACE INTO `GridItem`(`reference`,`url_cover_img`,`url_flat_cover_img`,`title`,`language`,`priority`,`freebook`,`url_language_file`,`url_commun_file`,`description_short`,`description`,`categories`,`age`,`date_update`,`atos`,`lexile`,`partner`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // The adapter calls this once per entity. Indices are SQLite's 1-based parameter
            // positions. Each object-typed getter is null-checked first, so a missing value is
            // written as SQL NULL instead of being passed to bindString.
            @Override
            public void bind(SupportSQLiteStatement stmt, GridItem value) {
                // The reference getter returns a number with no null case, so it is bound straight
                // away as a long at position 1.
                stmt.bindLong(1, value.getReference());
                // Position 2 is url_cover_img, which stores what the item exposes as getImage.
                // Accessor names and column names differ throughout, so the pairing is set only by
                // position in the INSERT list.
                if (value.getImage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getImage());
                }
                // getFlatImage feeds url_flat_cover_img at position 3. Null leaves the column
                // NULL, and the row mappers read that back as a null string.
                if (value.getFlatImage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFlatImage());
                }
                // Title goes to position 4. It is the column that findBook with a title,
                // findBookTerm and findBookTermAndLanguage test with LIKE.
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }
                // Language at position 5 is one half of the pair the delete adapter matches on. A
                // row stored here with a NULL language is not matched by that adapter's equality
                // test, because comparing anything with NULL never gives true in SQL.
                if (value.getLanguage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLanguage());
                }
                // Priority and freebook come from getters with no null channel. They are bound at
                // positions 6 and 7 as longs without checks, so an unset value is stored as
                // whatever number the item holds.
                stmt.bindLong(6, value.getPriority());
                stmt.bindLong(7, value.getFreebook());
                // Positions 8 and 9 hold the two file URLs, url_language_file and url_commun_file,
                // each stored as plain text or NULL.
                if (value.getUrlLanguageFile() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUrlLanguageFile());
                }
                if (value.getUrlCommunFile() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUrlCommunFile());
                }
                // The names cross here. getDescription is stored in description_short at position
                // 10, and getDescriptionLong goes to description at 11. Every row mapper reads
                // them back with the same crossing, so each value returns to the accessor it came
                // from.
                if (value.getDescription() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDescription());
                }
                if (value.getDescriptionLong() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDescriptionLong());
                }
                // The categories array is flattened by the Converter before binding. The check is
                // on the converter's result, not on the array, so whatever listToString returns
                // for a null or empty array decides between NULL and text in column 12.
                final String _tmp;
                _tmp = __converter.listToString(value.getCategories());
                if (_tmp == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp);
                }
                // Age is flattened the same way and stored at 13. The age filters later run LIKE
                // against this flattened text, so an age pattern has to fit the Converter's text
                // form to match.
                final String _tmp_1;
                _tmp_1 = __converter.listToString(value.getAge());
                if (_tmp_1 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_1);
                }
                // date_update is stored as the exact string the item holds. No date parsing or
                // formatting happens here, so any comparison of dates in SQL is a text comparison.
                if (value.getDateUpdated() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getDateUpdated());
                }
                // atos is the only floating-point column. A primitive double cannot be null, so it
                // is always bound as a number at position 15.
                stmt.bindDouble(15, value.getAtos());
                // Lexile is kept as text, unlike atos, so null and any non-numeric value pass
                // through unchanged.
                if (value.getLexile() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLexile());
                }
                // Partner is the last column, at 17. The partner filters match this column with
                // LIKE, so a NULL stored here is never matched by any partner pattern.
                if (value.getPartner() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPartner());
                }
            }
        };
        // Delete adapter. handle runs this statement once for the given item and matches rows by
        // reference and language only. The other fields of the passed item do not need to equal
        // the stored row's.
        this.__deletionAdapterOfGridItem = new EntityDeletionOrUpdateAdapter<GridItem>(db) {
            @Override
            public String createQuery() {
                // Both conditions use `=` rather than LIKE, so % and _ in the language are
                // compared literally here. This differs from the read queries, which would treat
                // them as wildcards.
                return "DELETE FROM `GridItem` WHERE `reference` = ? AND `language` = ?";
            }

            // The reference fills parameter 1 and the language fills 2, following the order of the
            // WHERE clause. The adapter reuses its statement and rebinds it per item.
            @Override
            public void bind(SupportSQLiteStatement stmt, GridItem value) {
                stmt.bindLong(1, value.getReference());
                // A null language binds NULL. Since `language` = NULL is never true, such a call
                // deletes nothing and raises no error.
                if (value.getLanguage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLanguage());
                }
            }
        };
    }

    // Inserts the whole list inside one transaction. If the insert of any element throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back, so either every item is
    // written or none is. An empty list opens and commits an empty transaction.
    @Override
    public void insertAll(List<GridItem> list) {
        // beginTransaction sits before the try, so endTransaction in the finally only runs once a
        // transaction has actually begun, and begin and end calls stay paired.
        db.beginTransaction();
        try {
            __insertionAdapterOfGridItem.insert(list);
            // The success mark has to come after the insert. endTransaction commits only when this
            // flag was set inside the transaction, and otherwise discards every row written since
            // begin.
            db.setTransactionSuccessful();
        } finally {
            // Runs on both paths. It commits after success, rolls back after an exception, and
            // then lets that exception continue to the caller.
            db.endTransaction();
        }
    }

    // Removes the stored row that has this item's reference and language, inside its own
    // transaction. handle's count of affected rows is dropped, so a call that matches nothing
    // returns normally and tells the caller nothing.
    @Override
    public void delete(GridItem gridItem) {
        db.beginTransaction();
        try {
            // The adapter binds the item's reference and language into its cached DELETE statement
            // and runs it. Only rows equal on both columns are removed.
            __deletionAdapterOfGridItem.handle(gridItem);
            // Reached only when handle returned without throwing. A failed delete leaves the flag
            // unset, so endTransaction rolls it back.
            db.setTransactionSuccessful();
        } finally {
            // Ends the transaction whether the delete succeeded or threw. Without this, the
            // database would stay inside an open transaction.
            db.endTransaction();
        }
    }

    // Returns every GridItem row as a fresh object, in whatever order SQLite scans the table,
    // since there is no ORDER BY. The list is empty, never null, when the table has no rows.
    @Override
    public List<GridItem> getAll() {
        // The name here is gridItem, while the adapters use `GridItem`. SQLite table names are
        // case-insensitive, so both refer to the same table.
        final String _sql = "SELECT * FROM gridItem";
        // acquire takes a query object from Room's shared pool, sized here for zero arguments. It
        // must be released exactly once, which the finally below does, and must not be used after
        // that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The try starts only once a cursor exists, because its finally closes that cursor. All
        // row reading below happens inside the try.
        final Cursor _cursor = db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop, not once per row.
            // getColumnIndexOrThrow raises IllegalArgumentException if any of the seventeen names
            // is absent, so a schema mismatch fails loudly instead of reading a wrong column.
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            // This is the read side of the crossing. description_short feeds the short-description
            // index and description feeds the long one, mirroring insert positions 10 and 11.
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Presizing the list to getCount avoids regrowth while rows are added. The count is
            // taken before the loop starts and matches the number of rows the loop will visit.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            // A fresh cursor sits before its first row, so moveToNext visits every row exactly
            // once. When the result is empty the loop does nothing and an empty list is returned.
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                // getInt has no null result, so a NULL reference cell surfaces here as a number.
                // The reference-only queries further down check isNull first for this reason.
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                // String reads return null for NULL cells. The setter receives that null as it is,
                // so the item looks just as it did before insert, when its getter was null.
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                // Categories are read as raw text and then rebuilt into an array by stringToList.
                // The item gets whatever the converter returns for a NULL cell or for the stored
                // form.
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                // atos comes back as a primitive double, so a NULL cell yields a number rather
                // than null. This is the reverse of its unconditional binding on insert.
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Each row gets its own GridItem. Changing one returned item does not affect
                // another, and none of them is tied to the cursor once it is closed.
                _result.add(_item);
            }
            // The return value is computed inside the try, and the finally still runs before
            // control leaves the method.
            return _result;
        } finally {
            // These run whether mapping finished or threw, so the cursor's resources and the
            // pooled query are given back on every path once a cursor was opened.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns rows whose language matches the pattern and whose reference is in bookIds. The SQL
    // is built on each call because the IN list needs one placeholder per id. For bookIds [3, 7]
    // it becomes "... language LIKE ? AND reference IN (?,?)" with three arguments: the language
    // at 1, then 3 and 7.
    @Override
    public List<GridItem> findBooksByIds(String language, List<Integer> bookIds) {
        // The builder comes from Room's StringUtil, and the fixed text is appended piece by piece
        // around the variable-length placeholder list.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM gridItem WHERE language LIKE ");
        // The language enters as a placeholder rather than being spliced into the text. Its
        // characters are then read only as a LIKE pattern and never as part of the SQL.
        _stringBuilder.append("?");
        _stringBuilder.append(" AND reference IN (");
        // The id count is read once and used for both the placeholders and the argument count. The
        // list must not change size before the binding loop, or the bindings would no longer match
        // the placeholders.
        final int _inputSize = bookIds.size();
        // appendPlaceholders writes _inputSize question marks separated by commas. Three ids give
        // ?,?,? between the parentheses opened just above.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One fixed argument for the language plus one per id. acquire is given the full count so
        // the query object can hold every binding; two ids make 3.
        final int _argCount = 1 + _inputSize;
        // The pooled query is sized for this call's argument count. The SQL text is set per call,
        // so different id counts can still share pooled objects.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null language binds NULL. Since LIKE NULL is never true, no row matches and the method
        // returns an empty list no matter which ids were passed.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Ids start at position 2 because position 1 already holds the language. Shifting this
        // would bind the first id as the language.
        _argIndex = 2;
        // Ids are bound in list order, one placeholder each. A duplicate id takes its own
        // placeholder, but a matching row is still returned once, because IN only tests
        // membership.
        for (Integer _item : bookIds) {
            // A null element binds NULL, which no IN comparison matches. It adds no rows, while
            // the other ids still match normally.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The statement is fully bound before the query runs. Bindings made after this point would
        // not affect the open cursor.
        final Cursor _cursor = db.query(_statement);
        try {
            // This uses the same name-based lookup as the full-table read. A result lacking any of
            // the seventeen columns aborts the call before any row is built, and the finally still
            // cleans up.
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Rows come back in SQLite's scan order, not in the order of bookIds. A caller who
            // needs that order has to rearrange the list.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item_1;
                _item_1 = new GridItem();
                final int _tmpReference;
                // References are read with getInt. Only ids that matched one of the bound values
                // can appear, so every returned reference is one of the non-null entries of
                // bookIds.
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item_1.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item_1.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item_1.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item_1.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item_1.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item_1.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item_1.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item_1.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item_1.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item_1.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item_1.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // Category text goes through the shared converter exactly as in the other readers,
                // so all methods hand back arrays built the same way.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item_1.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item_1.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item_1.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item_1.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item_1.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item_1.setPartner(_tmpPartner);
                // Each matched row adds one item. For a reference stored under several languages,
                // only those whose language passed the pattern are included.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released. Both happen even when a
            // column lookup above threw.
            _cursor.close();
            _statement.release();
        }
    }

    // Filters on language alone and returns full rows. The argument is a LIKE pattern: "en"
    // matches rows whose language is "en" in any ASCII letter case, while "en%" also matches
    // "en-GB" and any other text starting with "en".
    @Override
    public List<GridItem> findBooksCategoryFilter(String language) {
        // A single placeholder, so the SQL text is fixed and no builder is needed, unlike the
        // IN-list methods.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ?";
        // One argument slot for the language pattern. The count passed to acquire has to equal the
        // number of ? marks in the text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Passing null binds NULL, and that selects nothing. To select every language, a caller
        // passes "%".
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Binding is finished here, and the query runs against the database held by this instance.
        final Cursor _cursor = db.query(_statement);
        try {
            // Lookup by column name means the cursor's column order, set by SELECT * and the table
            // definition, does not matter to the mapping below.
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The capacity hint is the row count, so building the list needs no resizing even for
            // large language sets.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                // The reference is copied first. The remaining setters follow column order but do
                // not depend on one another.
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                // The stored language is read back as text, so callers see the exact stored
                // spelling and not the pattern they passed in.
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // The categories cell is converted to an array for every returned row, including
                // rows whose cell is NULL. The converter decides what such a row's array looks
                // like.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                _result.add(_item);
            }
            // The list holds one fresh GridItem for each row that matched the language pattern.
            return _result;
        } finally {
            // The cleanup order matches every other reader: close the cursor, then return the
            // query object to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns rows whose reference is in the array, for any language. Ids are primitives, so no
    // null branch is needed: [5, 9] builds IN (?,?) and binds 5 at 1 and 9 at 2. A null array
    // throws NullPointerException on length before any query is acquired.
    @Override
    public List<GridItem> loadAllByIds(int[] userIds) {
        // The text starts directly with the IN clause because there is no other condition.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM gridItem WHERE reference IN (");
        // The array length fixes the number of placeholders. An array of length 4 yields four
        // question marks.
        final int _inputSize = userIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // No fixed arguments come before the ids, so the count is just the array length.
        final int _argCount = 0 + _inputSize;
        // The pooled object must hold one binding per id. A mismatch with the placeholder count
        // would leave a ? unbound or bind past the end.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Positions start at 1 because there is no leading language argument here, unlike
        // findBooksByIds, where ids begin at 2.
        for (int _item : userIds) {
            // An int widens to long for binding and cannot be null, so each element is bound as
            // given.
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        // All ids are bound before the query runs.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // A reference stored under several languages appears once per stored language, so the
            // list can be longer than the array.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item_1;
                _item_1 = new GridItem();
                final int _tmpReference;
                // The stored reference is read back as an int, matching the int[] the caller
                // passed.
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item_1.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item_1.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item_1.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item_1.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item_1.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item_1.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item_1.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item_1.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item_1.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item_1.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item_1.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item_1.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item_1.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item_1.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item_1.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item_1.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item_1.setPartner(_tmpPartner);
                // Every matched row becomes a new item, appended in cursor order.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query returned on both normal and failing exits
            // from the mapping.
            _cursor.close();
            _statement.release();
        }
    }

    // List form of loadAllByIds. Elements are Integer objects and may be null; each null binds
    // NULL and matches no row.
    @Override
    public List<GridItem> loadAllByIdList(List<Integer> userIds) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM gridItem WHERE reference IN (");
        // size() is read once and used for both the SQL and the argument count, so the list must
        // stay the same size through the binding loop.
        final int _inputSize = userIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // As in the array form, every argument is an id and nothing comes before them.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Elements are bound in list order starting at position 1. A list [4, null, 8] binds 4,
        // NULL and 8, and only rows 4 and 8 can match.
        for (Integer _item : userIds) {
            // The null check prevents unboxing a null Integer. bindLong would need a primitive
            // long, and unboxing null throws.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Executes the bound IN query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The result is sized to the matched row count, which can differ from the number of
            // ids. Missing ids add no rows, and ids stored under several languages add several.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item_1;
                _item_1 = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                // The reference is set from the row, so callers can tell which requested id each
                // item answers.
                _item_1.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item_1.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item_1.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item_1.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item_1.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item_1.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item_1.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item_1.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item_1.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item_1.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item_1.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // Categories are rebuilt through the same converter used by the other readers.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item_1.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item_1.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item_1.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item_1.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item_1.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item_1.setPartner(_tmpPartner);
                // Items are collected in cursor order, not in the order of userIds.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // Cleanup runs on every path. The pooled query is not touched after this release.
            _cursor.close();
            _statement.release();
        }
    }

    // Three LIKE patterns joined by AND. A caller wanting any title has to pass "%" rather than
    // null, because null binds NULL and excludes every row. The categories pattern is tested
    // against the converter's flattened text, so it matches a category inside a list only when its
    // wildcards allow for the surrounding text.
    @Override
    public List<GridItem> findBook(String title, String language, String categories) {
        // The placeholders are numbered 1 to 3 in the order title, language, categories, and the
        // bindings below follow exactly that order.
        final String _sql = "SELECT * FROM gridItem WHERE title LIKE ? AND language LIKE ? AND categories LIKE ?";
        // A fixed argument count of three matches the three ? marks in the text above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Title goes in position 1. A title containing % or _ has those characters treated as
        // wildcards by LIKE.
        int _argIndex = 1;
        if (title == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, title);
        }
        // The argument index is reset explicitly before each binding, so every value lands on the
        // placeholder numbered in the SQL.
        _argIndex = 2;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Categories take the third placeholder, which is matched against the categories column as
        // a pattern.
        _argIndex = 3;
        // A null categories argument binds NULL, so the whole AND is never true and the method
        // returns an empty list.
        if (categories == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, categories);
        }
        // Runs the three-condition query. A row has to satisfy all three patterns to be returned.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The list is sized to however many rows passed all three patterns.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                // The title is read back as stored, not as the pattern the caller supplied.
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // The categories text that matched the pattern is parsed back into an array for
                // the returned item.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // One fresh item per matching row. Rows whose title, language or categories is
                // NULL are never in this list, because NULL fails LIKE.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup for the three-pattern search: the cursor is closed first, then the query is
            // released.
            _cursor.close();
            _statement.release();
        }
    }

    // The same search as the three-argument form, with a fourth LIKE condition on the flattened
    // age text. A row must match all four patterns.
    @Override
    public List<GridItem> findBook(String title, String language, String categories, String age) {
        // Four placeholders, in the order title, language, categories, age.
        final String _sql = "SELECT * FROM gridItem WHERE title LIKE ? AND language LIKE ? AND categories LIKE ? AND age LIKE ?";
        // acquire reserves four argument slots, one per placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (title == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, title);
        }
        _argIndex = 2;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 3;
        if (categories == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, categories);
        }
        // Age is the fourth argument and follows categories, matching its position in the WHERE
        // clause.
        _argIndex = 4;
        // A null age binds NULL and so excludes every row, as a null does for the other three
        // arguments.
        if (age == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, age);
        }
        // Runs the four-condition query once everything is bound.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Sized to the number of rows that passed all four patterns.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                // The age text that matched is parsed back into an array by the converter.
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Items are appended in cursor order. No ORDER BY is given, so that order is not
                // fixed by the query.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases the four-argument query object back to the pool after the cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns only references of rows matching both the language and the partner pattern, not full
    // items. The result is a list of Integer that can hold null entries.
    @Override
    public List<Integer> findBookPartnerFilter(String language, String partner) {
        // Only the reference column is selected, so the cursor has a single column, read below by
        // position 0 rather than by name.
        final String _sql = "SELECT reference FROM gridItem WHERE language LIKE ? AND partner LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null language binds NULL and yields an empty list.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // The partner pattern goes in position 2. A null partner, or rows whose stored partner is
        // NULL, never match.
        if (partner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, partner);
        }
        // Both patterns are bound before the query runs.
        final Cursor _cursor = db.query(_statement);
        try {
            // Presized to the row count. There is no name lookup because only one column is
            // present.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // isNull is checked first, so a NULL reference becomes a null Integer in the list
                // instead of the number getInt would give. Callers iterating this list must allow
                // for nulls.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    // A non-null cell is read as an int and boxed into the Integer slot.
                    _item = _cursor.getInt(0);
                }
                // One entry per row, so a reference stored under two matching rows appears twice.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup for the single-column query; the order is the same as in the full-row
            // readers.
            _cursor.close();
            _statement.release();
        }
    }

    // Partner-only filter that returns references in ascending order, so the list is sorted unlike
    // the two-argument form. Any language counts.
    @Override
    public List<Integer> findBookPartnerFilter(String partner) {
        // ORDER BY reference is what makes the list come back sorted. Without it, the order would
        // follow SQLite's scan.
        final String _sql = "SELECT reference FROM gridItem WHERE partner LIKE ? order by reference";
        // A single argument slot for the partner pattern.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null partner binds NULL, and the returned list is empty.
        if (partner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, partner);
        }
        // Runs the sorted single-column query.
        final Cursor _cursor = db.query(_statement);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A NULL reference becomes null in the list. SQLite sorts NULLs first in ascending
                // order, so any null entries lead the list.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            // Returns the sorted references, with duplicates kept when a reference exists under
            // several languages.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns references of rows matching both the language pattern and a pattern on the flattened
    // categories text.
    @Override
    public List<Integer> findBookCategoryFilter(String language, String category) {
        // One column selected, two conditions ANDed, and no ORDER BY.
        final String _sql = "SELECT reference FROM gridItem WHERE language LIKE ? AND categories LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // A null category binds NULL, so nothing matches, whatever the language.
        if (category == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, category);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            // The list is sized to the number of matching rows.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // Null-safe read of the single reference column, so NULL cells become null
                // entries.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                // Each matching row adds one entry, in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the two-argument query is released to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the reference of every row whose language matches the pattern. This is the
    // reference-only counterpart of findBooksCategoryFilter.
    @Override
    public List<Integer> findBookCategoryFilter(String language) {
        // The only condition is the language pattern, so "%" returns the reference of every row
        // whose language is not NULL.
        final String _sql = "SELECT reference FROM gridItem WHERE language LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null language binds NULL and gives an empty list.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            // The row count presizes the result list.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // NULL references become null Integers rather than a number from getInt.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            // The list has as many entries as rows that matched.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns references of rows whose language and flattened age text both match their patterns.
    @Override
    public List<Integer> findBookAgeFilter(String language, String age) {
        // Two patterns on language and age; the SQL text is fixed, and only the reference column
        // is returned.
        final String _sql = "SELECT reference FROM gridItem WHERE language LIKE ? AND age LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // The age pattern takes position 2. A null age makes the whole condition false.
        if (age == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, age);
        }
        final Cursor _cursor = db.query(_statement);
        try {
            // One slot per matching row.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // isNull keeps a NULL reference as null in the list.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed first, then the pooled query is returned.
            _cursor.close();
            _statement.release();
        }
    }

    // Full rows matching three patterns: language, partner and flattened age text. A null in any
    // argument empties the result.
    @Override
    public List<GridItem> findBookPartner(String language, String partner, String age) {
        // The placeholder order is language, partner, age, and the bindings below follow the same
        // order.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND partner LIKE ? AND age LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // The partner pattern goes to position 2.
        if (partner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, partner);
        }
        _argIndex = 3;
        // The age pattern goes to position 3, the last slot reserved by acquire.
        if (age == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, age);
        }
        // Executes the three-pattern query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The list is presized to the number of rows passing all three patterns.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                // The partner is read back as stored. It is never null here, because a NULL
                // partner fails the LIKE test.
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Each matching row contributes one fresh item.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and releases the query on every path.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns at most one row, matching reference, language pattern and partner pattern. null
    // means no row matched. With a bound integer and no wildcard, reference LIKE ? compares text
    // forms, so 12 matches only reference 12 and not 112 or 120.
    @Override
    public GridItem findBookPartner(int bookId, String language, String partner) {
        // The reference comes first among the placeholders here. Other single-item lookups put it
        // last, so positions must be read from each SQL text.
        final String _sql = "SELECT * FROM gridItem WHERE reference LIKE ? AND language LIKE ? AND partner LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // bookId is a primitive int, bound as a long with no null case.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        // A null language binds NULL, so the method returns null.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 3;
        // A null partner binds NULL and likewise leads to a null return.
        if (partner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, partner);
        }
        // Runs the lookup. Several rows may match if the language or partner pattern has
        // wildcards.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The result is a single item or null, not a list.
            final GridItem _result;
            // moveToFirst returns false on an empty result, which leads to the null branch. When
            // several rows match, only the first is mapped, and without ORDER BY which row comes
            // first is left to SQLite.
            if(_cursor.moveToFirst()) {
                // The item is built only when a row exists, so callers must null-check the return
                // value.
                _result = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _result.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _result.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _result.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _result.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _result.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _result.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _result.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _result.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _result.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _result.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _result.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _result.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _result.setPartner(_tmpPartner);
            } else {
                // No matching row yields null rather than an empty item.
                _result = null;
            }
            // Either the mapped first row or null is returned, after the finally cleanup.
            return _result;
        } finally {
            // The cursor is closed whether or not a row was found.
            _cursor.close();
            _statement.release();
        }
    }

    // Full rows matching the language, categories and age patterns together, in SQLite's scan
    // order.
    @Override
    public List<GridItem> findBookAgeCategory(String language, String category, String age) {
        // Three LIKE conditions, bound in the order language, categories, age.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND categories LIKE ? AND age LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // A null category binds NULL, and no row passes.
        if (category == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, category);
        }
        _argIndex = 3;
        // Age takes position 3. Its pattern is tested against the converter's flattened age text.
        if (age == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, age);
        }
        // Runs the combined language, category and age query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The capacity equals the number of rows that passed all three tests.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // Matched category text is parsed back into an array for each returned item.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Appends each matching row as a new item.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Standard cleanup: close the cursor, then release the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    // Single-item lookup by reference among rows whose language and categories match the patterns.
    // It returns the first such row or null. The parameters arrive as (bookId, language,
    // category), but the SQL puts the reference last, so the bindings follow the SQL order, not
    // the parameter order.
    @Override
    public GridItem findBookCategory(int bookId, String language, String category) {
        // The placeholders are numbered language 1, categories 2, reference 3. Swapping bindings
        // to follow the parameter list would test the id against the language column.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND categories LIKE ? AND reference LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Language is bound first, as the SQL requires, even though it is the second parameter.
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        if (category == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, category);
        }
        // The reference is bound last, at position 3, matching its place at the end of the WHERE
        // clause.
        _argIndex = 3;
        // The integer id is compared through LIKE. With no wildcard, 7 matches only a reference
        // whose text is exactly "7".
        _statement.bindLong(_argIndex, bookId);
        // Runs the lookup with all three values bound in SQL order.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // A single result, which stays null when no row matches.
            final GridItem _result;
            // Only the first matching row is mapped. Others that share the reference under
            // different languages are skipped.
            if(_cursor.moveToFirst()) {
                _result = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _result.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _result.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _result.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _result.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _result.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _result.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _result.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _result.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _result.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _result.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _result.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _result.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _result.setPartner(_tmpPartner);
            } else {
                // An empty result leads here, and the caller receives null.
                _result = null;
            }
            // Returns the single item or null once the cursor and query have been cleaned up.
            return _result;
        } finally {
            // The cursor is closed first on every exit, and the query is returned after it.
            _cursor.close();
            _statement.release();
        }
    }

    // Full rows whose language and flattened age text both match their patterns.
    @Override
    public List<GridItem> findBook(String language, String age) {
        // Two conditions, language then age, and no ordering.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND age LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // A null age binds NULL, and the method returns an empty list.
        if (age == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, age);
        }
        // Runs the language and age query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Sized to the rows that matched both patterns.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                // The matched age text becomes an array again through the shared converter.
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Each match adds one item, in scan order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, on both exits.
            _cursor.close();
            _statement.release();
        }
    }

    // Title search across all languages, sorted by reference. The query string is a LIKE pattern:
    // "cat" finds only a title equal to "cat" in any ASCII case, while "%cat%" finds titles
    // containing it anywhere. A % or _ typed by a user also acts as a wildcard.
    @Override
    public List<GridItem> findBookTerm(String query) {
        // The ORDER BY makes the results come back by ascending reference rather than in scan
        // order.
        final String _sql = "SELECT * FROM gridItem WHERE title LIKE ? order by reference";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null query binds NULL and gives an empty list, not every title.
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        // Runs the ordered title search.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Presized to the number of titles that matched.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            // Rows arrive already sorted, so the list keeps ascending reference order without
            // further sorting.
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                // The stored title is returned, not the search pattern.
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Appended in reference order. A book stored under several languages appears once
                // per language.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released once the title search ends.
            _cursor.close();
            _statement.release();
        }
    }

    // Title search limited by a language pattern, sorted by ascending reference.
    @Override
    public List<GridItem> findBookTermAndLanguage(String query, String language) {
        // Both title and language are LIKE patterns, and the ORDER BY sorts the matches by
        // reference.
        final String _sql = "SELECT * FROM gridItem WHERE title LIKE ? AND language LIKE ? order by reference";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The search pattern goes first, at position 1.
        int _argIndex = 1;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        // The language pattern goes second. Passing "%" widens the search to every non-NULL
        // language.
        _argIndex = 2;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Runs the filtered, ordered search.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Sized to the matched rows, which arrive sorted by reference.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Items are added in reference order, one for each row that passed both patterns.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup as in the other searches; the cursor is closed before the query is released.
            _cursor.close();
            _statement.release();
        }
    }

    // Full rows matching a language pattern and a pattern on the flattened categories text. It
    // returns the whole items whose references findBookCategoryFilter would list.
    @Override
    public List<GridItem> findBookCategory(String language, String category) {
        // The conditions and their order are the same as in findBookCategoryFilter, but every
        // column is selected.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND categories LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // A null category binds NULL, so the list comes back empty.
        if (category == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, category);
        }
        // Executes the two-pattern category query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // The list is sized to the rows that matched both patterns.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                // The matched categories text is parsed back into an array for each item.
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // One fresh item per matching row.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup follows the shared order: close the cursor, then release the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    // Full rows matching a language pattern and a partner pattern. It returns the whole items
    // whose references the two-argument findBookPartnerFilter lists.
    @Override
    public List<GridItem> findBookPartner(String language, String partner) {
        // Language first, partner second, with no ordering clause.
        final String _sql = "SELECT * FROM gridItem WHERE language LIKE ? AND partner LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 2;
        // A null partner binds NULL, so no row qualifies.
        if (partner == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, partner);
        }
        // Runs the two-pattern partner query.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Presized to the number of matching rows.
            final List<GridItem> _result = new ArrayList<GridItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GridItem _item;
                _item = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _item.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _item.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _item.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _item.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _item.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _item.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _item.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _item.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _item.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _item.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _item.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _item.setLexile(_tmpLexile);
                final String _tmpPartner;
                // Partner is read back last, as the final column in the mapping.
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _item.setPartner(_tmpPartner);
                // Each matching row becomes one item, in scan order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query returned on both exit paths.
            _cursor.close();
            _statement.release();
        }
    }

    // Single-item lookup by reference and language pattern, returning the first matching row or
    // null. The reference match compares text forms, so with no wildcard the id must match
    // exactly.
    @Override
    public GridItem findBook(int bookId, String language) {
        // The reference comes first and the language second, matching the bindings that follow.
        final String _sql = "SELECT * FROM gridItem WHERE reference LIKE ? AND language LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The primitive id is bound at position 1 as a long.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        // A null language binds NULL and makes the method return null.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        // Runs the lookup. A language pattern with wildcards may match several rows.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Either the first matching row or null.
            final GridItem _result;
            // Only the first row is used. With several matches, the one returned depends on
            // SQLite's scan order.
            if(_cursor.moveToFirst()) {
                _result = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _result.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _result.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _result.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _result.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _result.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _result.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _result.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _result.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _result.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _result.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _result.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _result.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _result.setPartner(_tmpPartner);
            } else {
                // No row with that reference matched the pattern, so the result is null.
                _result = null;
            }
            // The item or null is returned after the finally has closed the cursor.
            return _result;
        } finally {
            // The cursor is closed even when no row was found or mapping threw.
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up a reference in any language and returns the first row found or null. When the same
    // reference is stored under several languages, which one comes back is not fixed, because
    // there is no language condition or ordering.
    @Override
    public GridItem findBook(int bookId) {
        // Reference is the only condition, matched through LIKE against the bound integer's text
        // form.
        final String _sql = "SELECT * FROM gridItem WHERE reference LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound as a long. As the only argument, it fills position 1.
        _statement.bindLong(_argIndex, bookId);
        // Runs the single-condition lookup.
        final Cursor _cursor = db.query(_statement);
        try {
            final int _cursorIndexOfReference = _cursor.getColumnIndexOrThrow("reference");
            final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("url_cover_img");
            final int _cursorIndexOfFlatImage = _cursor.getColumnIndexOrThrow("url_flat_cover_img");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final int _cursorIndexOfFreebook = _cursor.getColumnIndexOrThrow("freebook");
            final int _cursorIndexOfUrlLanguageFile = _cursor.getColumnIndexOrThrow("url_language_file");
            final int _cursorIndexOfUrlCommunFile = _cursor.getColumnIndexOrThrow("url_commun_file");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description_short");
            final int _cursorIndexOfDescriptionLong = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfDateUpdated = _cursor.getColumnIndexOrThrow("date_update");
            final int _cursorIndexOfAtos = _cursor.getColumnIndexOrThrow("atos");
            final int _cursorIndexOfLexile = _cursor.getColumnIndexOrThrow("lexile");
            final int _cursorIndexOfPartner = _cursor.getColumnIndexOrThrow("partner");
            // Holds the mapped row, or null when the reference is absent.
            final GridItem _result;
            // A false result from moveToFirst means the reference is not stored, and the null
            // branch runs.
            if(_cursor.moveToFirst()) {
                _result = new GridItem();
                final int _tmpReference;
                _tmpReference = _cursor.getInt(_cursorIndexOfReference);
                _result.setReference(_tmpReference);
                final String _tmpImage;
                _tmpImage = _cursor.getString(_cursorIndexOfImage);
                _result.setImage(_tmpImage);
                final String _tmpFlatImage;
                _tmpFlatImage = _cursor.getString(_cursorIndexOfFlatImage);
                _result.setFlatImage(_tmpFlatImage);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _result.setLanguage(_tmpLanguage);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final int _tmpFreebook;
                _tmpFreebook = _cursor.getInt(_cursorIndexOfFreebook);
                _result.setFreebook(_tmpFreebook);
                final String _tmpUrlLanguageFile;
                _tmpUrlLanguageFile = _cursor.getString(_cursorIndexOfUrlLanguageFile);
                _result.setUrlLanguageFile(_tmpUrlLanguageFile);
                final String _tmpUrlCommunFile;
                _tmpUrlCommunFile = _cursor.getString(_cursorIndexOfUrlCommunFile);
                _result.setUrlCommunFile(_tmpUrlCommunFile);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpDescriptionLong;
                _tmpDescriptionLong = _cursor.getString(_cursorIndexOfDescriptionLong);
                _result.setDescriptionLong(_tmpDescriptionLong);
                final String _tmpCategories;
                _tmpCategories = _cursor.getString(_cursorIndexOfCategories);
                final String[] _tmpCategories_1;
                _tmpCategories_1 = __converter.stringToList(_tmpCategories);
                _result.setCategories(_tmpCategories_1);
                final String _tmpAge;
                _tmpAge = _cursor.getString(_cursorIndexOfAge);
                final String[] _tmpAge_1;
                _tmpAge_1 = __converter.stringToList(_tmpAge);
                _result.setAge(_tmpAge_1);
                final String _tmpDateUpdated;
                _tmpDateUpdated = _cursor.getString(_cursorIndexOfDateUpdated);
                _result.setDateUpdated(_tmpDateUpdated);
                final double _tmpAtos;
                _tmpAtos = _cursor.getDouble(_cursorIndexOfAtos);
                _result.setAtos(_tmpAtos);
                final String _tmpLexile;
                _tmpLexile = _cursor.getString(_cursorIndexOfLexile);
                _result.setLexile(_tmpLexile);
                final String _tmpPartner;
                _tmpPartner = _cursor.getString(_cursorIndexOfPartner);
                _result.setPartner(_tmpPartner);
            } else {
                // An unknown reference produces null, never an exception.
                _result = null;
            }
            // Returns the single item or null after cleanup.
            return _result;
        } finally {
            // The cursor is closed before the pooled query goes back to the pool, as in every
            // other read.
            _cursor.close();
            _statement.release();
        }
    }
}
