package dev.che1s.globalmarketplusbedrock.libs.gson;

import java.lang.reflect.Type;

/**
 * Passed to custom serializers so nested objects reuse the configured adapters and settings.
 */
public interface JsonSerializationContext {
  /** Invokes default serialization on the specified object. */
  public JsonElement serialize(Object src);

  /** Invokes default serialization on {@code src} using {@code typeOfSrc} as the type. */
  public JsonElement serialize(Object src, Type typeOfSrc);
}
