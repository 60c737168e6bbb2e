/*
 * Holds one audio and one video MediaTrackOptions, created along with this object; the getters
 * return those same instances so callers can edit them in place.
 */
package com.ixletia.pcast;

public final class UserMediaOptions
{
    public final MediaTrackOptions getAudioOptions()
    {
        return audio;
    }
    
    public final MediaTrackOptions getVideoOptions()
    {
        return video;
    }

    private final MediaTrackOptions audio = new MediaTrackOptions();
    private final MediaTrackOptions video = new MediaTrackOptions();
}
