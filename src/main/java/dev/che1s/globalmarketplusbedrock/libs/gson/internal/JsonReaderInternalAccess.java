/*
 * Static hook: INSTANCE stays null until some code assigns an implementation that promotes a
 * pending name into a value on a JsonReader.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson.internal;

import dev.che1s.globalmarketplusbedrock.libs.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
