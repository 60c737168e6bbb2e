/*
 * Gives each test one admin plus one PCast already started with a token that admin issued. It
 * turns the SDK's callback calls into plain return values by reading a local holder right after
 * each call. Every helper therefore needs its callback to have run before the call returns;
 * otherwise it hands back null. A random mark logged at construction lets log() cut the shared
 * engine log down to what came after this instance was made. Static helpers build video options,
 * playlist files, cameras and looper time for the tests.
 */
package com.ixletia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;

import com.ixletia.environment.Logger;
import com.ixletia.pcast.DeviceCapability;
import com.ixletia.pcast.DeviceConstraint;
import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.Publisher;
import com.ixletia.pcast.RequestStatus;
import com.ixletia.pcast.UserMediaOptions;
import com.ixletia.pcast.UserMediaStream;
import com.ixletia.pcast.android.AndroidPCastFactory;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

/** An app's side of the SDK for the tests: an admin, and a PCast started with a token it issued. */
public final class ClientApp {
  public static final String APPLICATION_ID = "test-application";
  public static final String SECRET = "test-secret";
  /** A media playlist of one two-second segment. */
  public static final String MEDIA_PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nsegment0.ts\n";

  public final Context context = RuntimeEnvironment.getApplication();
  public final PCastAdmin admin = AndroidPCastFactory.createPCastAdmin(context);
  public final PCast pcast = AndroidPCastFactory.createPCast(context);
  public final String sessionId;
  /**
   * The mark is unique per instance, so lastIndexOf in log finds this app's own mark even when one
   * test makes several apps.
   */
  private final String logMark = "log mark " + UUID.randomUUID();

  public ClientApp() {
    // Logged before the session starts, so the session's own messages come after the mark.
    Logger.info(logMark);
    final Object[] result = new Object[2];
    admin.issueAuthenticationToken(APPLICATION_ID, SECRET, (p, status, token) -> result[0] = token);
    // The token from the line before is present only if issueAuthenticationToken called back
    // synchronously. The online and offline callbacks are passed as null.
    pcast.start((String) result[0], (p, status, id) -> result[1] = id, null, null);
    sessionId = (String) result[1];
  }

  public String streamToken(String streamAlias) {
    final String[] token = new String[1];
    admin.issueStreamToken(APPLICATION_ID, SECRET, sessionId, (p, status, t) -> token[0] = t, streamAlias);
    return token[0];
  }

  public UserMediaStream userMedia(UserMediaOptions options) {
    final Object[] result = new Object[2];
    pcast.getUserMedia(options, (p, status, stream) -> {
      result[0] = status;
      result[1] = stream;
    });
    // Fails the test at once on any status other than OK, before the stream is cast.
    assertEquals(RequestStatus.OK, result[0]);
    return (UserMediaStream) result[1];
  }

  public Publisher publish(MediaStream mediaStream, String streamAlias) {
    final Publisher[] publisher = new Publisher[1];
    pcast.publish(streamToken(streamAlias), mediaStream, (p, status, published) -> publisher[0] = published);
    return publisher[0];
  }

  public MediaStream subscribe(String streamAlias) {
    final MediaStream[] mediaStream = new MediaStream[1];
    pcast.subscribe(streamToken(streamAlias), (p, status, stream) -> mediaStream[0] = stream);
    return mediaStream[0];
  }

  /** What the engine logged since this app was made. */
  public String log() {
    final String[] messages = new String[1];
    pcast.collectLogMessages((p, status, logMessages) -> messages[0] = logMessages);
    // Cuts from the last occurrence of the mark. If the mark is missing, lastIndexOf gives -1 and
    // substring throws.
    return messages[0].substring(messages[0].lastIndexOf(logMark));
  }

  /**
   * Reads capability and constraint pairs in turn, so (WIDTH, c320, HEIGHT, c240) gives two
   * entries. An odd count throws ArrayIndexOutOfBoundsException at the missing constraint, and a
   * repeated capability keeps only its last constraint.
   */
  public static UserMediaOptions videoOptions(Object... capabilitiesAndConstraints) {
    final UserMediaOptions options = new UserMediaOptions();
    for (int i = 0; i < capabilitiesAndConstraints.length; i += 2) {
      options.getVideoOptions().capabilityConstraints.put((DeviceCapability) capabilitiesAndConstraints[i],
          Collections.singletonList((DeviceConstraint) capabilitiesAndConstraints[i + 1]));
    }
    return options;
  }

  /** Writes a playlist into the folder; its file:// URL serves as a device id and as a player URL. */
  public static String playlistUrl(TemporaryFolder folder, String playlist) throws IOException {
    // newFile makes a uniquely named empty file, which is removed with the folder when the rule
    // finishes.
    final File file = folder.newFile();
    Files.writeString(file.toPath(), playlist);
    return "file://" + file.getAbsolutePath();
  }

  public static void addCamera(int id, int facing) {
    final Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    // Front cameras get orientation 270 and all others get 90.
    info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    ShadowCamera.addCameraInfo(id, info);
  }

  public static void runMainLooperFor(long milliseconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
  }
}
