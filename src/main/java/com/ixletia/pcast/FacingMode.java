/*
 * Camera facing directions a constraint can request.
 */
package com.ixletia.pcast;

public enum FacingMode {
    AUTOMATIC,
    UNDEFINED,
    USER,
    ENVIRONMENT
}
