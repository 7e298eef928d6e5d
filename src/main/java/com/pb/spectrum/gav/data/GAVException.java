/*
 * Checked error of the address-engine calls, carrying only a message.
 */
package com.pb.spectrum.gav.data;

public class GAVException extends Exception {

  public GAVException(String message) {
    super(message);
  }
}
