/*
 * Strategy that reads one numeric value from a JSON stream and picks its Number type.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson;

import dev.che1s.globalmarketplusbedrock.libs.gson.stream.JsonReader;

import java.io.IOException;

public interface ToNumberStrategy {

  Number readNumber(JsonReader in) throws IOException;
}
