/*
 * Callback contract that decides per field and per class whether to skip it.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

public interface ExclusionStrategy {
  boolean shouldSkipField(FieldAttributes fa);

  boolean shouldSkipClass(Class<?> clazz);
}
