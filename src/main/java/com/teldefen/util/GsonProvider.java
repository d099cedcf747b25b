/*
 * Hands out one lazily built, pretty-printing Gson. Its String handling reads a JSON null as an
 * empty string and writes a null field as "". The factory returns null for every other type, so
 * Gson keeps its own adapters for those types.
 */
package com.teldefen.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GsonProvider {

	private static Gson gson;

	public static Gson getGson() {
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (gson == null) {
			synchronized (GsonProvider.class) {
				if (gson == null) {
					GsonBuilder builder = new GsonBuilder();
					builder.setPrettyPrinting();
					builder.registerTypeAdapterFactory(new StringTypeAdapterFactory());
					gson = builder.create();
				}
			}
		}
		return gson;
	}

	static class StringTypeAdapterFactory implements TypeAdapterFactory {

		@SuppressWarnings("unchecked")
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

			// json中条目的值为null的话，就用""来代替
			if (type.getRawType() == String.class) {
				return (TypeAdapter<T>) new StringTypeAdapter();
			} else {
				return null;
			}
		}
	}

	static class StringTypeAdapter extends TypeAdapter<String> {

		@Override
		public String read(JsonReader reader) throws IOException {
			return readString(reader);
		}

		@Override
		public void write(JsonWriter writer, String value) throws IOException {
			writeString(writer, value);
		}

		/**
		 * peek decides the path: a null token still has to be consumed with nextNull, or the
		 * reader would stay on it. {"name":null} therefore reads as "".
		 */
		public String readString(JsonReader reader) throws IOException {
			String result = "";
			JsonToken jsonToken = reader.peek();
			if (jsonToken == JsonToken.NULL) {
				reader.nextNull();
			} else {
				result = reader.nextString();
			}
			return result;
		}

		public void writeString(JsonWriter writer, String value) throws IOException {
			if (value == null) writer.value("");
			else writer.value(value);
		}
	}
}
