/*
 * Room data-access interface for the gridItem table, whose rows map to GridItem. Its queries read
 * books by reference, language, partner, age, category or title. Some return whole rows and others
 * return only the reference column, so the caller can build id lists and pass them back to the
 * IN-list queries. Every filter uses LIKE, so the caller can add % or _ wildcards. Without
 * wildcards, SQLite's LIKE acts as a case-insensitive ASCII equality test, so "en" matches a
 * stored "EN". insertAll and delete are the only writes.
 */
package com.quasadex.Bookshelf.repository;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.quasadex.Bookshelf.models.GridItem;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM gridItem")
    List<GridItem> getAll();

    /**
     * Room binds one parameter for each array element. An empty array matches no row.
     */
    @Query("SELECT * FROM gridItem WHERE reference IN (:references)")
    List<GridItem> loadAllByIds(int[] references);

    @Query("SELECT * FROM gridItem WHERE reference IN (:references)")
    List<GridItem> loadAllByIdList(List<Integer> references);

    /**
     * The int is compared as text. Without wildcards, 12 matches only a stored 12, not 120. Room
     * returns the first matching row, or null when none matches.
     */
    @Query("SELECT * FROM gridItem WHERE reference LIKE :reference")
    GridItem findBook(int reference);

    @Query("SELECT * FROM gridItem WHERE reference LIKE :reference AND language LIKE :language")
    GridItem findBook(int reference,String language);

    @Query("SELECT * FROM gridItem WHERE reference LIKE :reference AND language LIKE :language AND partner LIKE :partner")
    GridItem findBookPartner(int reference,String language,String partner);

    /**
     * Matching is on the whole title unless the caller wraps the term in %, for example "%cat%"
     * for a substring search. Results are sorted by reference.
     */
    @Query("SELECT * FROM gridItem WHERE title LIKE :title order by reference")
    List<GridItem> findBookTerm(String title);

    @Query("SELECT * FROM gridItem WHERE title LIKE :title AND language LIKE :language order by reference")
    List<GridItem> findBookTermAndLanguage(String title, String language);

    /**
     * Unlike findBookTerm and findBookTermAndLanguage, this query has no ORDER BY, so row order is
     * not defined.
     */
    @Query("SELECT * FROM gridItem WHERE title LIKE :title AND language LIKE :language AND categories LIKE :categories")
    List<GridItem> findBook(String title,String language,String categories);

    /**
     * Combines a language pattern with an id list, such as one built from the reference-only
     * queries below.
     */
    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND reference IN (:references)")
    List<GridItem> findBooksByIds(String language, List<Integer> references);

    /**
     * Returns null unless the row with this reference also matches both the language and the
     * category pattern.
     */
    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND categories LIKE :categories AND reference LIKE :id")
    GridItem findBookCategory(int id, String language,String categories);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND partner LIKE :partner AND age LIKE :age")
    List<GridItem> findBookPartner(String language,String partner,String age);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND partner LIKE :partner")
    List<GridItem> findBookPartner(String language,String partner);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND categories LIKE :categories")
    List<GridItem> findBookCategory(String language,String categories);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND categories LIKE :categories AND age LIKE :age")
    List<GridItem> findBookAgeCategory(String language,String categories,String age);

    @Query("SELECT * FROM gridItem WHERE title LIKE :title AND language LIKE :language AND categories LIKE :categories AND age LIKE :age")
    List<GridItem> findBook(String title,String language,String categories,String age);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language AND age LIKE :age")
    List<GridItem> findBook(String language,String age);

    /**
     * Selects only the reference column, so the caller gets ids to intersect or pass to
     * findBooksByIds without loading whole rows.
     */
    @Query("SELECT reference FROM gridItem WHERE language LIKE :language AND age LIKE :age")
    List<Integer> findBookAgeFilter(String language, String age);

    @Query("SELECT * FROM gridItem WHERE language LIKE :language")
    List<GridItem> findBooksCategoryFilter(String language);

    @Query("SELECT reference FROM gridItem WHERE language LIKE :language AND categories LIKE :categories")
    List<Integer> findBookCategoryFilter(String language, String categories);

    @Query("SELECT reference FROM gridItem WHERE language LIKE :language")
    List<Integer> findBookCategoryFilter(String language);

    @Query("SELECT reference FROM gridItem WHERE language LIKE :language AND partner LIKE :partner")
    List<Integer> findBookPartnerFilter(String language, String partner);

    @Query("SELECT reference FROM gridItem WHERE partner LIKE :partner order by reference")
    List<Integer> findBookPartnerFilter(String partner);

    /**
     * With REPLACE, an incoming row whose key clashes with a stored row overwrites it instead of
     * failing. Calling this again with the same items therefore refreshes them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<GridItem> bookItem);

    /**
     * Room finds the row to delete by the primary key of the given entity. No other field is
     * checked.
     */
    @Delete
    void delete(GridItem userBook);


}
