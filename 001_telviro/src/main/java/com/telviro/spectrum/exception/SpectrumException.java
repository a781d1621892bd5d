/*
 * Declares a checked exception whose four constructors pass an optional message and cause straight
 * to the matching Exception constructors.
 */
package com.telviro.spectrum.exception;

/**
 * Extending Exception rather than RuntimeException makes it checked, so callers must catch or
 * declare it.
 */
public class SpectrumException extends Exception{
    
    public SpectrumException() {
        super();
    }
    
    public SpectrumException(String message) {
        super(message);
    }
    
    public SpectrumException(String message, Throwable throwable) {
        super(message, throwable);
    }
    
    public SpectrumException(Throwable throwable) {
        super(throwable);
    }
    
}
