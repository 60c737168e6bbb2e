/*
 * Causes attached to a reduced data quality status.
 */
package com.ixletia.pcast;

public enum DataQualityReason {
    NONE,
    UPLOAD_LIMITED,
    DOWNLOAD_LIMITED,
    PUBLISHER_LIMITED,
    NETWORK_LIMITED
}
