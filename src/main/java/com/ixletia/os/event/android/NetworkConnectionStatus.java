/*
 * Tracks the device's network connection type and reports each change to native code. A broadcast
 * receiver registered at construction re-queries ConnectivityManager and TelephonyManager on
 * connectivity and WiFi state broadcasts, and refreshStatusNow does the same on demand. Both paths
 * go through one compare-and-set on the cached type, so native code is told only when the value
 * differs. Disposing unregisters the receiver.
 */
package com.ixletia.os.event.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixletia.environment.JavaObject;
import com.ixletia.environment.Logger;
import com.ixletia.environment.android.AndroidContext;
import com.ixletia.network.NetworkConnectionType;

/**
 * Monitors network connectivity (e.g. WiFi, cellular) changes, signaling the Native layer when the new connection
 * type has been established.
 */
final class NetworkConnectionStatus extends JavaObject {
  private final Receiver receiver_;
  /**
   * Starts as UNKNOWN, so the first query yielding any other type is reported to native code.
   */
  private NetworkConnectionType networkConnectionType_ = NetworkConnectionType.UNKNOWN;

  public NetworkConnectionStatus(long nativePointer) {
    super(nativePointer);

    receiver_ = new Receiver(AndroidContext.getContext());
  }

  @Override
  protected final void onDispose() {
    // One unregister call removes the receiver from both filters it was registered with.
    AndroidContext.getContext().unregisterReceiver(receiver_);
  }

  public final void refreshStatusNow() {
    updateNetworkConnectionTypeIfChanged(getCurrentType(AndroidContext.getContext()));
  }

  @SuppressWarnings("deprecation")
  private final NetworkConnectionType getCurrentType(Context context) {
    try {
      ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();

      if (info == null || !info.isConnected()) {
        return NetworkConnectionType.NOT_CONNECTED;
      }

      switch (info.getType()) {
        case ConnectivityManager.TYPE_MOBILE:
          TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          // A mobile connection is still reported as cellular when its generation cannot be read.
          if (telephonyManager == null) {
            return NetworkConnectionType.UNKNOWN_CELLULAR;
          }

          switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
              return NetworkConnectionType.UNKNOWN_CELLULAR;
            case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
            case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
            case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
              return NetworkConnectionType.CELLULAR_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
              return NetworkConnectionType.CELLULAR_3G;

            case TelephonyManager.NETWORK_TYPE_LTE: // 4G
              return NetworkConnectionType.CELLULAR_4G;
          }
          return NetworkConnectionType.UNKNOWN_CELLULAR;
        case ConnectivityManager.TYPE_BLUETOOTH:
        case ConnectivityManager.TYPE_WIFI:
          return NetworkConnectionType.WIFI;
        case ConnectivityManager.TYPE_WIMAX:
          return NetworkConnectionType.CELLULAR_4G;
        case ConnectivityManager.TYPE_ETHERNET:
          return NetworkConnectionType.WIRED;
        default:
          return NetworkConnectionType.UNKNOWN_CELLULAR;
      }
    } catch (SecurityException exception) {
      Logger.warn("Permission to access network state appears to be missing. Add \"android.permission.ACCESS_NETWORK_STATE\" to app manifest");
      return NetworkConnectionType.UNKNOWN;
    }
  }

  /**
   * Queries the current network type on connectivity change and signals the native layer if changed.
   * @param context to use for querying current network type.
   */
  private final void onNetworkConnectivityChanged(Context context) {
    updateNetworkConnectionTypeIfChanged(getCurrentType(context));
  }

  /**
   * The compare and update run under the object's lock so the receiver and refreshStatusNow cannot
   * both report the same change; the native call is made after the lock is released. Example: two
   * WIFI results in a row produce one notification.
   */
  private final void updateNetworkConnectionTypeIfChanged(NetworkConnectionType newValue) {
    boolean changed = false;
    synchronized (this) {
      if (newValue != networkConnectionType_) {
        networkConnectionType_ = newValue;
        changed = true;
      }
    }

    if (changed) {
      networkConnectionTypeChanged(newValue);
    }
  }

  private final class Receiver extends BroadcastReceiver {
    public Receiver(Context context) {
      // Registers from the constructor, so broadcasts can arrive as soon as the outer object
      // creates the receiver.
      register(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      // A single network change can fire both actions; the repeated query is absorbed by the
      // unchanged-value check.
      if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
        intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        onNetworkConnectivityChanged(context);
      }
    }

    private final void register(Context context) {
      context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
  }

  private final native void networkConnectionTypeChanged(NetworkConnectionType value);
}
