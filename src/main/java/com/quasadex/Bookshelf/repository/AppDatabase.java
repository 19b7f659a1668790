/*
 * Room database holding only GridItem rows at schema version 1, using Converter's String[]
 * conversions; userDao supplies the data access object.
 */
package com.quasadex.Bookshelf.repository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.quasadex.Bookshelf.models.GridItem;

@Database(entities = {GridItem.class}, version = 1, exportSchema = false)
@TypeConverters(Converter.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDao userDao();
}
