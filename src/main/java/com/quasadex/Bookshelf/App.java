/*
 * Holds process-wide state for the app: a static instance, the selected book and grid item, the
 * catalogue list, a videos map, the sign-in type and the Room database. onCreate sets the
 * instance, installs multidex, registers NullAds as the default with the IoC container, requests
 * the configuration, starts Crashlytics, and builds the database last.
 */
package com.quasadex.Bookshelf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.quasadex.Bookshelf.ioc.IocContainer;
import com.quasadex.Bookshelf.models.Book;
import com.quasadex.Bookshelf.models.GridItem;
import com.quasadex.Bookshelf.models.VideoData;
import com.quasadex.Bookshelf.modules.NullAds;
import com.quasadex.Bookshelf.repository.AppDatabase;
import com.quasadex.Bookshelf.services.ConfigurationService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends Application{

    /**
     * Stays null until onCreate runs, so getInstance returns null before then.
     */
    private static App instance;

    public static App getInstance(){
        return instance;
    }

    private Book book;
    private List<GridItem> books;
    private GridItem gridItem;
    /**
     * The catalogue's videos by book reference, kept here because the database does not store
     * GridItem's videos.
     */
    private Map<Integer, List<VideoData>> videos = new HashMap<>();
    private AppDatabase db;
    /**
     * Zero until setSignInType is called.
     */
    private int signInType;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MultiDex.install(this);
        IocContainer.registerDefault(NullAds.class);
        ConfigurationService.getConfiguration();

        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        // allowMainThreadQueries lets callers query from the UI thread; getDb returns null until
        // this line has run.
        db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "database-name")
                .allowMainThreadQueries()
                .build();
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public List<GridItem> getBooks() {
        // When no list has been set, each call returns a new empty list, so items added to it are
        // not kept; use setBooks to store a list.
        return books != null ? books : new ArrayList<GridItem>();
    }

    public void setBooks(List<GridItem> books) {
        this.books = books;
    }

    public GridItem getGridItem() {
        return gridItem;
    }

    public void setGridItem(GridItem gridItem) {
        this.gridItem = gridItem;
    }

    public Map<Integer, List<VideoData>> getVideos() {
        // Returns the live map rather than a copy, so callers' changes are shared app-wide.
        return videos;
    }

    public AppDatabase getDb() {
        return db;
    }

    public void setDb(AppDatabase db) {
        this.db = db;
    }

    public int getSignInType() {
        return signInType;
    }

    public void setSignInType(int signInType) {
        this.signInType = signInType;
    }
}
