package com.ixletia.pcast;

/**
 * <p>This class encapsulates options used to acquire user media audio.</p>
 */
public final class UserMediaAudioOptions {
    /**
     * Defaults apply until a setter is called: audio starts enabled with AUTOMATIC facing mode.
     */
    private String deviceId_ = "";
    private boolean enabled_ = true;
    private FacingMode facingMode_ = FacingMode.AUTOMATIC;

    /**
     * <p/>Configures the native Android audio device id to use for audio capture</p>.
     *
     * @param deviceId The native Android audio device id.
     */
    public final void setDeviceId(String deviceId) {
        // Stored as given with no check, so a null passed here is what getDeviceId returns.
        deviceId_ = deviceId;
    }

    /**
     * <p/>Queries the configured native Android audio device id.</p>
     *
     * @return The native Android audio device id.
     */
    public final String getDeviceId() {
        return deviceId_;
    }

    /**
     * <p/>Configures the audio enabled flag.</p>
     *
     * @param enabled The audio enabled flag.
     */
    public final void setEnabled(boolean enabled) {
        enabled_ = enabled;
    }

    /**
     * <p/>Queries the configured audio enabled flag.</p>
     *
     * @return The audio enabled flag.
     */
    public final boolean getEnabled() {
        return enabled_;
    }

    /**
     * <p/>Configures the audio microphone facing mode.</p>
     *
     * @param facingMode The audio microphone facing mode.
     */
    public final void setFacingMode(FacingMode facingMode) {
        // No null check; a null replaces the AUTOMATIC default and is what getFacingMode then
        // returns.
        facingMode_ = facingMode;
    }

    /**
     * <p/>Queries the configured audio microphone facing mode.</p>
     *
     * @return The audio microphone facing mode.
     */
    public final FacingMode getFacingMode() {
        return facingMode_;
    }
}
