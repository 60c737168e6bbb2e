/*
 * Java handle for a native track whose enabled flag is read and set natively after the inherited
 * closed check.
 */
package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;

public final class MediaStreamTrack extends JavaObject {
  public final void setEnabled(boolean enabled) {
    throwIfClosed();
    setEnabledPrivate(enabled);
  }

  public final boolean isEnabled() {
    throwIfClosed();
    return isEnabledPrivate();
  }

  private MediaStreamTrack(long nativePointer) {
    super(nativePointer);
  }

  private final native void setEnabledPrivate(boolean value);
  private final native boolean isEnabledPrivate();
}
