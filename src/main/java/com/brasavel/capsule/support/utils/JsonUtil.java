package com.brasavel.capsule.support.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into type, which may be a class or a TypeToken type. Returns null for null or
     * unparsable text.
     */
    public static <T> T toBean(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
