package com.ixletia.system;

import com.ixletia.environment.Logger;

/**
 * Logs the message as an error and fails with a RuntimeException.
 * 
 */
public class PhenixFail {
    
    /**
     * Never returns normally: it logs the message, then always throws RuntimeException.
     */
    public static void phenixFail(final String message) {
        Logger.error(message);
        
        throw new RuntimeException(message);
    }
}
