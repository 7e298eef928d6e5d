/*
 * Checked error of the type-ahead calls, carrying only a message.
 */
package com.pb.spectrum.gav.data;

public class TypeAheadException extends Exception {

  public TypeAheadException(String message) {
    super(message);
  }
}
