/*
 * Connection categories reported by the network status monitor to native code.
 */
package com.ixletia.network;

public enum NetworkConnectionType {
  UNKNOWN,
  NOT_CONNECTED,
  UNKNOWN_CELLULAR,
  CELLULAR_2G,
  CELLULAR_3G,
  CELLULAR_4G,
  WIFI,
  WIRED,
}
