package com.telviro.spectrum.exception;

/**
 * Checked, so callers must catch or declare it.
 */
public class SpectrumException extends Exception{
    
    public SpectrumException() {
        super();
    }
    
    /**
     * The string becomes the detail message.
     */
    public SpectrumException(String dateInfo) {
        super(dateInfo);
    }
    
    public SpectrumException(String dateInfo, Throwable throwable) {
        super(dateInfo, throwable);
    }
    
    public SpectrumException(Throwable throwable) {
        super(throwable);
    }
    
}
