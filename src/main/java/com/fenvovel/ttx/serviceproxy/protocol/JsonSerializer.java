/*
 * Holds one shared Jackson ObjectMapper, built once in the private constructor and reached through
 * getInstance, and sends every conversion through it. Text comes in through fromJsonString,
 * already parsed Map trees through fromJsonMapper, and objects go out through toJson, so all three
 * follow the same lenient settings. Only the checked Jackson exceptions are caught and rewrapped.
 */
package com.fenvovel.ttx.serviceproxy.protocol;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.Map;

/**
 * Converts between JSON text, the generic Map/List form and the protocol beans. Beans are mapped
 * by their bean properties, so a JSON key matches a getter/setter name (getNickName -> nickName,
 * isNew -> new).
 * <p>
 * Reading is lenient: unknown keys are ignored, a missing key leaves the field at its default, and
 * a number sent as a string ("1") is accepted where the bean wants a number. A JSON object read
 * as Map.class gives Map/List/String/Integer/Long/Double/Boolean values; integers that fit in an
 * int come back as Integer.
 * <p>
 * A property whose field is declared transient is neither written nor read, so beans can keep
 * client-side links (filled in after loading) out of the JSON.
 * <p>
 * Errors are unchecked: text that is not valid JSON for the requested type, or an object that
 * cannot be written, throws IllegalArgumentException with the cause attached.
 */
public class JsonSerializer {

    /**
     * Created eagerly when the class loads, so the mapper is configured once before any caller can
     * use it; a configured ObjectMapper may be shared across threads.
     */
    private static final JsonSerializer instance = new JsonSerializer();

    private final ObjectMapper mapper;

    private JsonSerializer() {
        // With FAIL_ON_EMPTY_BEANS off, an object with no readable properties writes as {} instead
        // of failing. PROPAGATE_TRANSIENT_MARKER makes a transient field drop its whole property,
        // getter and setter included, not just the field.
        mapper = JsonMapper.builder()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .enable(MapperFeature.PROPAGATE_TRANSIENT_MARKER)
                .build();
    }

    public static JsonSerializer getInstance() {
        return instance;
    }

    /**
     * Parses json as the given type, e.g. Map.class, List.class or a bean class. A null string
     * gives null, as does the JSON literal null.
     */
    public <T> T fromJsonString(String json, Class<T> type) {
        // Returns before the mapper, so a null string never reaches readValue.
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("cannot read JSON as " + type.getName(), e);
        }
    }

    /**
     * Maps an already parsed JSON object (a Map from fromJsonString, or one item of a parsed list)
     * onto the given type. A null map gives null.
     */
    public <T> T fromJsonMapper(Map<?, ?> jsonMapper, Class<T> type) {
        // convertValue throws no checked exception; a map that does not fit the type fails with
        // Jackson's own IllegalArgumentException, so no try/catch is needed here.
        return mapper.convertValue(jsonMapper, type);
    }

    /**
     * Writes a bean, map, list, array or plain value as JSON text; null gives "null".
     */
    public String toJson(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The message names the runtime class of the object that could not be written.
            throw new IllegalArgumentException("cannot write " + object.getClass().getName() + " as JSON", e);
        }
    }
}
