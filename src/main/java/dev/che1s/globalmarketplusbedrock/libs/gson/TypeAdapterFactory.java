/*
 * Factory contract returning a type adapter for a given type, or possibly none.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

import dev.che1s.globalmarketplusbedrock.libs.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
