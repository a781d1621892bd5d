/* Stand-in for the web platform that hosts the tags: only what this project calls. */
package com.invoqsystems.apex.web.exceptions;

/** Unchecked: it is thrown where nothing declares it. */
public class TelviRoTimeOutException extends RuntimeException {

  private static final long serialVersionUID = 1L;
}
