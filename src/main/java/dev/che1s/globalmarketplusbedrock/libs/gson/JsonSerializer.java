/*
 * Custom conversion of a T into a JSON tree, with a context for nested values.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
  public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
