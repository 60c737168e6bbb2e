/*
 * Tests, under Robolectric, that the network monitor started by pcast.initialize logs one "Network
 * connection type changed to [TYPE]" line for the starting network, and afterwards logs again only
 * when a broadcast finds a different type. It also checks that close stops the monitor. connect
 * sets the shadow's active NetworkInfo and telephony radio type, broadcast sends an intent and
 * runs the main looper, and reports pulls the logged type names out of the log text in order. A
 * state must be set with connect before the broadcast that should see it.
 */
package com.ixletia.os.event.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ixletia.ClientApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionStatusTest {
  /**
   * Group 1 is the bracketed name; \w+ takes letters, digits and underscores, so "[CELLULAR_4G]"
   * yields CELLULAR_4G whole.
   */
  private static final Pattern REPORT = Pattern.compile("Network connection type changed to \\[(\\w+)]");

  private final ClientApp app = new ClientApp();
  private final ConnectivityManager connectivity =
      (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);

  private List<String> reports() {
    return reports(app.log());
  }

  private static List<String> reports(String log) {
    final List<String> reports = new ArrayList<>();
    final Matcher matcher = REPORT.matcher(log);
    while (matcher.find()) {
      reports.add(matcher.group(1));
    }
    return reports;
  }

  /**
   * Sets both values because a mobile network's report also depends on the radio type: TYPE_MOBILE
   * with LTE gives CELLULAR_4G, and with EDGE gives CELLULAR_2G.
   */
  private void connect(int type, int radio) {
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        type, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf((TelephonyManager) app.context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(radio);
  }

  private void broadcast(String action) {
    app.context.sendBroadcast(new Intent(action));
    // Delivery goes through the main looper, so this run lets the receiver handle the intent
    // before reports() reads the log.
    ClientApp.runMainLooperFor(10);
  }

  @Test
  public void initializeReportsTheTypeAndEachBroadcastOnlyAChangeUntilDisposed() throws Exception {
    connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    app.pcast.initialize();
    assertEquals(List.of("CELLULAR_4G"), reports());

    connect(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    // Three broadcasts, of two different actions, all see the same wifi network, so exactly one
    // WIFI entry must appear.
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);

    assertEquals(List.of("CELLULAR_4G", "WIFI"), reports());

    // next is made before close, and its log is read instead of app's, which already holds the two
    // earlier reports; with the monitor closed, the ethernet change must log nothing there.
    final ClientApp next = new ClientApp();
    app.pcast.close();
    connect(ConnectivityManager.TYPE_ETHERNET, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    assertEquals(List.of(), reports(next.log()));
  }

  @Test
  public void connectionTypesMapAsTheNetworkTells() {
    app.pcast.initialize();
    final Object[][] cases = {
        {ConnectivityManager.TYPE_ETHERNET, TelephonyManager.NETWORK_TYPE_UNKNOWN, "WIRED"},
        {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "CELLULAR_2G"},
        {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, "CELLULAR_3G"},
        {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "CELLULAR_4G"},
        {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "UNKNOWN_CELLULAR"},
        {ConnectivityManager.TYPE_BLUETOOTH, TelephonyManager.NETWORK_TYPE_UNKNOWN, "WIFI"},
        {ConnectivityManager.TYPE_WIMAX, TelephonyManager.NETWORK_TYPE_UNKNOWN, "CELLULAR_4G"},
        {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN_CELLULAR"},
        {ConnectivityManager.TYPE_VPN, TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN_CELLULAR"},
    };
    final List<String> expected = new ArrayList<>(reports());
    for (final Object[] connection : cases) {
      connect((int) connection[0], (int) connection[1]);
      broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
      // An entry is expected only when the type differs from the last one. After WIMAX
      // (CELLULAR_4G), TYPE_MOBILE with an unknown radio adds UNKNOWN_CELLULAR, and the VPN case,
      // also UNKNOWN_CELLULAR, adds nothing. This relies on initialize having logged at least one
      // report, or get(size - 1) throws.
      if (!expected.get(expected.size() - 1).equals(connection[2])) {
        expected.add((String) connection[2]);
      }
      assertEquals(expected, reports());
    }

    // First no active network, then one that is only CONNECTING; the list is checked after both,
    // and they must add exactly one NOT_CONNECTED between them.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
    broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    expected.add("NOT_CONNECTED");
    assertEquals(expected, reports());
  }
}
