/*
 * Device positions a constraint can request.
 */
package com.ixletia.pcast;

public enum Location {
    AUTOMATIC,
    UPPER,
    LOWER
}
