/*
 * Lists four polar pattern choices, with AUTOMATIC first (ordinal 0).
 */
package com.ixletia.pcast;

public enum PolarPattern
{
  AUTOMATIC,
  OMNIDIRECTIONAL,
  CARDIOID,
  SUBCARDIOID;
}
