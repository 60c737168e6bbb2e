/*
 * Java handle for a native media stream, created by native code through its private pointer
 * constructor. Each public call first runs the inherited closed check and then delegates to a
 * native method. The stream-ended callback is stored on the Java side and read and written under
 * the object's lock.
 */
package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class MediaStream extends JavaObject {
  public interface StreamEndedCallback {
    void onEvent(MediaStream stream, StreamEndedReason reason, String errorMessage);
  }

  private StreamEndedCallback streamEndedCallback_;

  public final void stop() {
    throwIfClosed();
    stopPrivate();
  }

  public final synchronized void setStreamEndedCallback(StreamEndedCallback callback) {
    throwIfClosed();
    streamEndedCallback_ = callback;
  }

  public final synchronized StreamEndedCallback getStreamEndedCallback() {
    throwIfClosed();
    return streamEndedCallback_;
  }

  public final Renderer createRenderer() {
    throwIfClosed();
    return createRendererPrivate();
  }

  public final MediaStreamTrack[] getAudioTracks() {
    throwIfClosed();
    return getAudioTracksPrivate();
  }

  public final MediaStreamTrack[] getVideoTracks() {
    throwIfClosed();
    return getVideoTracksPrivate();
  }

  public final MediaStreamTrack[] getTracks() {
    throwIfClosed();
    return getTracksPrivate();
  }

  private MediaStream(long nativePointer) {
    super(nativePointer);
  }

  private final native void stopPrivate();
  private final native Renderer createRendererPrivate();
  private final native MediaStreamTrack[] getAudioTracksPrivate();
  private final native MediaStreamTrack[] getVideoTracksPrivate();
  private final native MediaStreamTrack[] getTracksPrivate();

  // Reads the callback through the synchronized getter, so the same closed check applies, then
  // invokes it outside the lock; with no callback set the event is dropped.
  private void onStreamEndedCallback(MediaStream stream, StreamEndedReason reason, String errorMessage) {
    StreamEndedCallback callback = getStreamEndedCallback();
    if (callback != null) {
      callback.onEvent(stream, reason, errorMessage);
    }
  }
}
