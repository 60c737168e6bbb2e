/*
 * Per-track settings: constraint lists keyed by capability, starting empty, with the track enabled
 * by default.
 */
package com.ixletia.pcast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaTrackOptions {
  public final Map<DeviceCapability, List<DeviceConstraint>> capabilityConstraints = new HashMap<>();
  public boolean enabled = true;
}
