/*
 * Implements AppDatabase on top of Room. createOpenHelper builds the SQLite helper whose delegate
 * creates, drops and checks the GridItem table, and createInvalidationTracker watches that same
 * table. On first open Room runs createAllTables and then onCreate; onOpen runs on every open, and
 * validateMigration checks the table shape after a migration. userDao builds one DAO lazily.
 */
package com.quasadex.Bookshelf.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a DAO published under the lock is fully visible to threads taking the
   * unlocked path in userDao.
   */
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the @Database version. The hash passed after the delegate must
    // equal the one written to room_master_table, or the open fails its identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (reference, language) allows one row per reference per language. These
        // column names and types must stay in step with the map in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GridItem` (`reference` INTEGER, `url_cover_img` TEXT, `url_flat_cover_img` TEXT, `title` TEXT, `language` TEXT, `priority` INTEGER, `freebook` INTEGER, `url_language_file` TEXT, `url_commun_file` TEXT, `description_short` TEXT, `description` TEXT, `categories` TEXT, `age` TEXT, `date_update` TEXT, `atos` REAL, `lexile` TEXT, `partner` TEXT, PRIMARY KEY(`reference`, `language`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0de72404c2106c58eeeafbd82281d01d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only GridItem and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `GridItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was registered; otherwise each callback receives
        // onCreate after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any user callback runs, so a
        // callback that queries finds a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the primary-key position: reference is 1, language is 2,
        // and 0 means not part of the key.
        final HashMap<String, TableInfo.Column> _columnsGridItem = new HashMap<String, TableInfo.Column>(17);
        _columnsGridItem.put("reference", new TableInfo.Column("reference", "INTEGER", false, 1));
        _columnsGridItem.put("url_cover_img", new TableInfo.Column("url_cover_img", "TEXT", false, 0));
        _columnsGridItem.put("url_flat_cover_img", new TableInfo.Column("url_flat_cover_img", "TEXT", false, 0));
        _columnsGridItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsGridItem.put("language", new TableInfo.Column("language", "TEXT", false, 2));
        _columnsGridItem.put("priority", new TableInfo.Column("priority", "INTEGER", false, 0));
        _columnsGridItem.put("freebook", new TableInfo.Column("freebook", "INTEGER", false, 0));
        _columnsGridItem.put("url_language_file", new TableInfo.Column("url_language_file", "TEXT", false, 0));
        _columnsGridItem.put("url_commun_file", new TableInfo.Column("url_commun_file", "TEXT", false, 0));
        _columnsGridItem.put("description_short", new TableInfo.Column("description_short", "TEXT", false, 0));
        _columnsGridItem.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsGridItem.put("categories", new TableInfo.Column("categories", "TEXT", false, 0));
        _columnsGridItem.put("age", new TableInfo.Column("age", "TEXT", false, 0));
        _columnsGridItem.put("date_update", new TableInfo.Column("date_update", "TEXT", false, 0));
        _columnsGridItem.put("atos", new TableInfo.Column("atos", "REAL", false, 0));
        _columnsGridItem.put("lexile", new TableInfo.Column("lexile", "TEXT", false, 0));
        _columnsGridItem.put("partner", new TableInfo.Column("partner", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGridItem = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoGridItem = new TableInfo("GridItem", _columnsGridItem, _foreignKeysGridItem);
        // Reads the table as it exists on disk. TableInfo equality compares column names, types,
        // nullability and key positions, plus the empty foreign-key set.
        final TableInfo _existingGridItem = TableInfo.read(_db, "GridItem");
        if (! _infoGridItem.equals(_existingGridItem)) {
          // Any difference aborts the open, with both table shapes in the message.
          throw new IllegalStateException("Migration didn't properly handle GridItem(com.quasadex.Bookshelf.models.GridItem).\n"
                  + " Expected:\n" + _infoGridItem + "\n"
                  + " Found:\n" + _existingGridItem);
        }
      }
    }, "0de72404c2106c58eeeafbd82281d01d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory supplied in configuration decides the concrete helper; this method only wires in
    // the name, context and callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Removes rows only; the table and the stored hash remain.
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `GridItem`");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of queries that read GridItem are notified after writes through this database.
    return new InvalidationTracker(this, "GridItem");
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: the re-check inside synchronized stops two racing threads from each
    // building a UserDao_Impl, so one instance serves this database.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
