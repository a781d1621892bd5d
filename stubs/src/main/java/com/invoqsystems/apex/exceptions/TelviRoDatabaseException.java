/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.exceptions;

public class TelviRoDatabaseException extends TelviRoException {

  private static final long serialVersionUID = 1L;

  public TelviRoDatabaseException(String message) {
    super(message);
  }
}
