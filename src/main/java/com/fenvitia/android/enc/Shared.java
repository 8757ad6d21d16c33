/*
 * Package-private constants: the 64-character standard Base64 alphabet and its '=' pad character.
 */
package com.fenvitia.android.enc;

class Shared {
  static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  static char pad = '=';

}
