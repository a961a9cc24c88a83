/*
 * Type adapter that can also expose a different adapter it delegates serialization to.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson.internal.bind;

import dev.che1s.globalmarketplusbedrock.libs.gson.TypeAdapter;

public abstract class SerializationDelegatingTypeAdapter<T> extends TypeAdapter<T> {
  public abstract TypeAdapter<T> getSerializationDelegate();
}
