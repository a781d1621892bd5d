/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.exceptions;

public class TelviRoException extends Exception {

  private static final long serialVersionUID = 1L;

  public TelviRoException(String message) {
    super(message);
  }

  public TelviRoException(Throwable cause) {
    super(cause);
  }
}
