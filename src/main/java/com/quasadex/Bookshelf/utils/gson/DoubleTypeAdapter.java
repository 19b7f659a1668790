/*
 * Gson adapter that makes Double fields tolerant: nulls are written as 0.0, and reading maps null,
 * booleans, empty strings and anything unparseable to 0.0 after logging, while numbers and numeric
 * strings are parsed. Null, boolean and string tokens are consumed even when mapped to 0.0,
 * keeping the reader aligned for the next field.
 */
package com.quasadex.Bookshelf.utils.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter jsonWriter, Double value) throws IOException {
        try {
            jsonWriter.value(value == null ? Double.valueOf(0.0d) : value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Double read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                Log.e("TypeAdapter", "null is not a number");
                return 0.0d;
            } else if (jsonReader.peek() == JsonToken.BOOLEAN) {
                Log.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.0d;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String string = jsonReader.nextString();
                if (string == null || string.equals("")) {
                    Log.e("TypeAdapter", string + " is not a number");
                    return 0.0d;
                } else {
                    // A quoted "3.5" reads as 3.5; "abc" throws NumberFormatException, which is
                    // logged below and yields 0.0.
                    return Double.parseDouble(string);
                }
            } else {

                Double n = jsonReader.nextDouble();

                return n == null ? 0.0d : n;
            }
        } catch (NumberFormatException e) {
            Log.e("TypeAdapter", e.getMessage(), e);
        } catch (Exception e) {
            Log.e("TypeAdapter", e.getMessage(), e);
        }
        return 0.0d;
    }
}
