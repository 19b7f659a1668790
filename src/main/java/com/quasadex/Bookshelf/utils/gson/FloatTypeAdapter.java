/*
 * Gson adapter for Float that reads like the Double one but writes every value, null included as
 * 0.0, as a JSON string, so 1.5f becomes "1.5". Such strings come back through the STRING branch
 * of read, so the adapter reads its own output.
 */
package com.quasadex.Bookshelf.utils.gson;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public class FloatTypeAdapter extends TypeAdapter<Float> {
    @Override
    public void write(JsonWriter jsonWriter, Float value) {
        try {
            jsonWriter.value((value == null ? Float.valueOf(0.0f) : value).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Float read(JsonReader jsonReader) {
        try {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                Log.e("TypeAdapter", "null is not a number");
                return 0.0f;
            } else if (jsonReader.peek() == JsonToken.BOOLEAN) {
                Log.e("TypeAdapter", jsonReader.nextBoolean() + " is not a number");
                return 0.0f;
            } else if (jsonReader.peek() == JsonToken.STRING) {
                String string = jsonReader.nextString();
                if (string == null || string.equals("")) {
                    Log.e("TypeAdapter", string + " is not a number");
                    return 0.0f;
                } else {
                    return Float.parseFloat(string);
                }

            } else {
                // For a number token nextString returns its literal text, so 2 becomes "2" and
                // parses to 2.0f; other tokens such as objects make nextString throw and fall to
                // the catch, returning 0.0f.
                String floatString = jsonReader.nextString();

                return Float.valueOf(floatString);
            }
        } catch (Exception e) {
            Log.e("TypeAdapter", "Not a number", e);
        }

        return 0.0f;
    }
}
