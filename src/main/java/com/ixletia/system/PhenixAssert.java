/*
 * Checks a condition and, when it is false, calls PhenixFail, which logs the message and throws.
 */
package com.ixletia.system;

/**
 * Wraps simple assertions.
 * 
 */
public class PhenixAssert {
    
    public static void phenixAssert(final boolean condition, final String message) {
        if (!condition) {
            PhenixFail.phenixFail(message);
        }
    }
}
