/*
 * Levels of media data currently flowing for a stream.
 */
package com.ixletia.pcast;

public enum DataQualityStatus {
    NO_DATA,
    AUDIO_ONLY,
    ALL
}
