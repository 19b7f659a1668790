package com.quasadex.Bookshelf.utils.gson;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lenient List adapter for fields annotated with @JsonAdapter(ListTypeAdapterFactory.class): a JSON
 * array reads as the list, a single object reads as a one-element list, and anything else ("", a
 * number or a boolean) reads as an empty list instead of failing the whole parse. JSON null stays
 * null, because @JsonAdapter is null-safe by default.
 */
public class ListTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!List.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        Type elementType = Object.class;
        if (type.getType() instanceof ParameterizedType) {
            elementType = ((ParameterizedType) type.getType()).getActualTypeArguments()[0];
        }
        final TypeAdapter<T> listAdapter = gson.getAdapter(type);
        final TypeAdapter<?> elementAdapter = gson.getAdapter(TypeToken.get(elementType));

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter jsonWriter, T value) throws IOException {
                listAdapter.write(jsonWriter, value);
            }

            @Override
            public T read(JsonReader jsonReader) throws IOException {
                List<Object> list = new ArrayList<>();
                if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                    return listAdapter.read(jsonReader);
                } else if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    list.add(elementAdapter.read(jsonReader));
                } else {
                    Log.e("TypeAdapter", jsonReader.peek() + " is not a list");
                    jsonReader.skipValue();
                }
                return (T) list;
            }
        };
    }
}
