/*
 * Echo cancellation settings a device constraint can request.
 */
package com.ixletia.pcast;

public enum AudioEchoCancelationMode {
    AUTOMATIC,
    ON,
    OFF
}
