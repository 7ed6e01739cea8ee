package com.ixrenix.ipush.core.http.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads any JSON value as its raw JSON text and writes a string as raw, unescaped JSON.
 */
public class RawStrAdapter extends TypeAdapter<String> {

    /**
     * Lenient mode is forced on so non-standard JSON is still accepted; the caller's setting is
     * put back in the finally block.
     */
    @Override
    public String read(JsonReader reader) throws IOException {

        boolean lenient = reader.isLenient();
        reader.setLenient(true);
        try {
            JsonElement parsed;
            // Deeply nested or huge input can overflow the stack or the heap; both are rethrown as
            // JsonParseException so callers see one error type.
            try {
                parsed = JsonParser.parseReader(reader);
            } catch (StackOverflowError e) {
                throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
            } catch (OutOfMemoryError e) {
                throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
            }
            // Returns the parsed tree as compact JSON text, not the original source text.
            return parsed.toString();
        } finally {
            reader.setLenient(lenient);
        }

    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        // Written unescaped after any pending property name and separator, so value must already
        // be valid JSON or the output is malformed.
        writer.jsonValue(value);
    }
}
