package com.ixletia.pcast;

/**
 * <p>This class encapsulates options used to acquire user media video.</p>
 */
public final class UserMediaVideoOptions {
    /**
     * Defaults apply until a setter is called: video starts enabled, with AUTOMATIC facing and
     * flash modes.
     */
    private String deviceId_ = "";
    private boolean enabled_ = true;
    private FacingMode facingMode_ = FacingMode.AUTOMATIC;
    private FlashMode flashMode_ = FlashMode.AUTOMATIC;

    /**
     * <p/>Configures the native Android video device id to use for video capture</p>.
     *
     * @param deviceId The native Android video device id.
     */
    public final void setDeviceId(String deviceId) {
        // Stored as given with no check, so a null passed here is what getDeviceId returns.
        deviceId_ = deviceId;
    }

    /**
     * <p/>Queries the configured native Android video device id.</p>
     *
     * @return The native Android video device id.
     */
    public final String getDeviceId() {
        return deviceId_;
    }

    /**
     * <p/>Configures the video enabled flag.</p>
     *
     * @param enabled The video enabled flag.
     */
    public final void setEnabled(boolean enabled) {
        enabled_ = enabled;
    }

    /**
     * <p/>Queries the configured video enabled flag.</p>
     *
     * @return The video enabled flag.
     */
    public final boolean getEnabled() {
        return enabled_;
    }

    /**
     * <p/>Configures the video camera facing mode.</p>
     *
     * @param facingMode The video camera facing mode.
     */
    public final void setFacingMode(FacingMode facingMode) {
        // No null check; a null replaces the AUTOMATIC default and is what getFacingMode then
        // returns.
        facingMode_ = facingMode;
    }

    /**
     * <p/>Queries the configured video camera facing mode.</p>
     *
     * @return The video camera facing mode.
     */
    public final FacingMode getFacingMode() {
        return facingMode_;
    }

    /**
     * <p/>Configures the video camera flash mode.</p>
     *
     * @param flashMode The video camera flash mode.
     */
    public final void setFlashMode(FlashMode flashMode) {
        // Stored even while video is disabled; nothing here ties flash mode to the enabled flag.
        flashMode_ = flashMode;
    }

    /**
     * <p/>Queries the configured video camera flash mode.</p>
     *
     * @return The video camera flash mode.
     */
    public final FlashMode getFlashMode() {
        return flashMode_;
    }
}
