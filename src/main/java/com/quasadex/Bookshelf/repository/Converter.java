/*
 * Room type converters that store a String[] as one underscore-joined string and split it back.
 * For example, {"fic","kids"} becomes "fic_kids" and returns as the same two elements.
 */
package com.quasadex.Bookshelf.repository;

import android.arch.persistence.room.TypeConverter;

public class Converter {
    @TypeConverter
    public String listToString(String[] values) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (!first) {
                result.append("_");
            } else {
                first = false;
            }
            result.append(value);
        }
        return result.toString();
    }

    @TypeConverter
    public String[] stringToList(String joined) {
        return joined.split("_");
    }
}
