/*
 * Non-instantiable holder for the bundled JSON library's version string constant.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson.internal;

public final class GsonBuildConfig {
  private GsonBuildConfig() {}

  public static final String VERSION = "2.10.1";
}
