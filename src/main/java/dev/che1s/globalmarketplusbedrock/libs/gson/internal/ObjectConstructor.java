/*
 * Zero-argument factory contract that produces a new T on each call.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson.internal;

public interface ObjectConstructor<T> {
  public T construct();
}
