package dev.che1s.globalmarketplusbedrock.libs.gson;

import java.lang.reflect.Type;

/**
 * Passed to custom deserializers so nested values reuse the configured adapters.
 */
public interface JsonDeserializationContext {
  /** Invokes default deserialization on the specified object. */
  public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
