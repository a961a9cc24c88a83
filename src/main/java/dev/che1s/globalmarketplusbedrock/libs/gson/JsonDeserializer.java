/*
 * Custom conversion from a JSON tree into T, with a context for nested values.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException;
}
