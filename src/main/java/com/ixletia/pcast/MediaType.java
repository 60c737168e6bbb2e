/*
 * Media kinds a track or stream can carry.
 */
package com.ixletia.pcast;

public enum MediaType {
  AUDIO,
  VIDEO
}
