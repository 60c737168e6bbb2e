/*
 * Flash behaviours a constraint can request.
 */
package com.ixletia.pcast;

public enum FlashMode {
    AUTOMATIC,
    ALWAYS_ON,
    ALWAYS_OFF
}
