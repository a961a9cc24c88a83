/*
 * Callback contract that builds an instance for a requested reflective type.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

  T createInstance(Type type);
}
