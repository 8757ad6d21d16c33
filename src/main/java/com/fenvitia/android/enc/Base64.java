/*
 * Encodes input three bytes at a time into four characters and pads the last group, so output
 * length is always a multiple of four and empty input gives an empty string.
 */
package com.fenvitia.android.enc;

/**
 * Base64 encoding on the alphabet of {@link Shared}.
 */
public class Base64 {

  public static String encode(byte[] data) {
    StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
    for (int i = 0; i < data.length; i += 3) {
      // Packs up to three bytes into a 24-bit value. Masking with 0xff stops negative bytes from
      // setting high bits.
      int n = (data[i] & 0xff) << 16;
      if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
      if (i + 2 < data.length) n |= data[i + 2] & 0xff;
      sb.append(Shared.chars.charAt(n >> 18 & 63));
      sb.append(Shared.chars.charAt(n >> 12 & 63));
      // One leftover byte gives two characters and two pads; two leftover bytes give three
      // characters and one pad.
      sb.append(i + 1 < data.length ? Shared.chars.charAt(n >> 6 & 63) : Shared.pad);
      sb.append(i + 2 < data.length ? Shared.chars.charAt(n & 63) : Shared.pad);
    }
    return sb.toString();
  }

}
