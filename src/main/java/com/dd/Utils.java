package com.dd;

/**
 * String and byte helpers that CLDC lacks.
 */
public class Utils
{
  /**
   * The value of the first key whose System property is set and not empty, else null.
   */
  public static String findProperty(String[] keys)
  {
    for (int i = 0; i < keys.length; i++){
      String value = System.getProperty(keys[i]);
      if (!isEmpty(value))
        return value;
    }
    return null;
  }

  public static boolean isEmpty(String text)
  {
    return (text == null) || (text.length() == 0);
  }

  /**
   * Replaces every occurrence of from in text with to.
   */
  public static String replace(String text, String from, String to)
  {
    StringBuffer result = new StringBuffer();
    int start = 0;
    int index;
    while ((index = text.indexOf(from, start)) >= 0){
      result.append(text.substring(start, index)).append(to);
      start = index + from.length();
    }
    result.append(text.substring(start));
    return result.toString();
  }

  public static String bytesToString(byte[] bytes)
  {
    return new String(bytes);
  }

  /**
   * Four bytes, low byte first.
   */
  public static byte[] intToBytes(int value)
  {
    return new byte[] { (byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24) };
  }
}
