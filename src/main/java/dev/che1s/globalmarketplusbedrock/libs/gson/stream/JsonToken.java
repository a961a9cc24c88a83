/*
 * Token kinds a JSON stream reader reports, ending with END_DOCUMENT.
 */
package dev.che1s.globalmarketplusbedrock.libs.gson.stream;

public enum JsonToken {

  BEGIN_ARRAY,

  END_ARRAY,

  BEGIN_OBJECT,

  END_OBJECT,

  NAME,

  STRING,

  NUMBER,

  BOOLEAN,

  NULL,

  END_DOCUMENT
}
