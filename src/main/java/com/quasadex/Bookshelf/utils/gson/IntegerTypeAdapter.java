/*
 * Gson adapter for Integer: nulls are written as 0, and reading turns null, booleans, empty
 * strings, non-integer text and out-of-range values into 0 after logging.
 */
package com.quasadex.Bookshelf.utils.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.math.BigDecimal;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter jsonWriter, Integer value) {
        try {
            jsonWriter.value(value == null ? Integer.valueOf(0) : value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Integer read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                Log.e("TypeAdapter", "null is not a number");
                return 0;
            } else if (jsonReader.peek() == JsonToken.BOOLEAN) {
                Log.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String string = jsonReader.nextString();
                if (string == null || string.equals("")) {
                    Log.e("TypeAdapter", string + " is not a int number");
                    return 0;
                } else {
                    // Only whole-number text parses here: "12" gives 12, while a quoted "1.5"
                    // throws and is caught, yielding 0.
                    return Integer.parseInt(string);
                }

            } else {
                // The number is consumed whole; a fractional one such as 1.5 makes intValueExact
                // throw, so it also reads as 0.
                return new BigDecimal(jsonReader.nextString()).intValueExact();
            }
        } catch (Exception e) {
            // Catches failures from both parsing branches; for unquoted numbers 2.0 has a zero
            // fraction and reads as 2, but 3000000000 is outside int range, so intValueExact
            // throws and the result is 0.
            Log.e("TypeAdapter", "Not a number", e);
        }

        return 0;
    }
}
