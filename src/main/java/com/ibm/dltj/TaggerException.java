package com.ibm.dltj;

/**
 * This is the base class for any Tagger exception. It is public
 * so that application services that use Tagger services are able
 * to catch these. All Tagger exceptions that may be thrown from
 * interfaces that are marked as public must extend this class.
 */
public class TaggerException extends Exception {
    /** Simple constructor */
    public TaggerException() { super(); }
    /**
     * Constructor with message.
     * @param message
     */
    public TaggerException(String message) { super(message); }
    /**
     * Constructor with wrapped exception.
     * @param cause
     */
    public TaggerException(Throwable cause) { super(cause); }
    /**
     * Constructor with message and wrapped exception.
     * @param message
     * @param cause
     */
    public TaggerException(String message, Throwable cause) { super(message, cause); }
}
