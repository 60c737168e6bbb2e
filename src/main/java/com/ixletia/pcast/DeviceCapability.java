/*
 * Device properties that track options attach constraint lists to.
 */
package com.ixletia.pcast;

public enum DeviceCapability {
    WIDTH,
    HEIGHT,
    FRAME_RATE,
    FACING_MODE,
    FLASH_MODE,
    DEVICE_ID,
    LOCATION,
    POLAR_PATTERN,
    AUDIO_ECHO_CANCELATION_MODE
}
