/*
 * Checks the guards in front of PCast, PCastAdmin and the objects they hand out. A null callback
 * throws IllegalArgumentException at once, while any other missing argument comes back as
 * BAD_REQUEST through the callback on the calling thread. A renderer started without a surface
 * returns BAD_REQUEST, and every object throws IllegalStateException once closed. ClientApp
 * supplies the started pcast and admin, its session id and stream tokens; audioOnlyStream gives a
 * valid stream for the calls that need one.
 */
package com.ixletia.pcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.ixletia.ClientApp;
import com.ixletia.environment.JavaObject;
import com.ixletia.pcast.android.AndroidPCastFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArgumentChecksTest {
  private static final String APP = ClientApp.APPLICATION_ID;
  private static final String SECRET = ClientApp.SECRET;

  private final ClientApp app = new ClientApp();

  private MediaStream audioOnlyStream() {
    final UserMediaOptions options = new UserMediaOptions();
    options.getVideoOptions().enabled = false;
    return app.userMedia(options).getMediaStream();
  }

  @Test
  public void nullCallbacksThrow() {
    final PCast pcast = app.pcast;
    final PCastAdmin admin = app.admin;

    // Only the callback is null in each call; "token", "session" and the credentials are
    // placeholders, so the exception must come from the callback check.
    assertThrows(IllegalArgumentException.class, () -> pcast.start("token", null, null, null));
    assertThrows(IllegalArgumentException.class, () -> pcast.getUserMedia(new UserMediaOptions(), null));
    assertThrows(IllegalArgumentException.class, () -> pcast.publish("token", null, null));
    assertThrows(IllegalArgumentException.class, () -> pcast.subscribe("token", null));
    assertThrows(IllegalArgumentException.class, () -> pcast.collectLogMessages(null));
    assertThrows(IllegalArgumentException.class, () -> admin.start(APP, SECRET, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> admin.issueAuthenticationToken(APP, SECRET, null));
    assertThrows(IllegalArgumentException.class, () -> admin.issueStreamToken(APP, SECRET, "session", null));
    assertThrows(IllegalArgumentException.class, () -> admin.listStreams(APP, SECRET, null));
  }

  @Test
  public void missingArgumentsReportBadRequestOnTheCallersThreadAndNeverReachTheEngine() {
    // The callback asserts that it runs on this thread, and statuses is compared straight after
    // the calls, so each status must be delivered before the test goes on.
    final Thread caller = Thread.currentThread();
    final List<RequestStatus> statuses = new ArrayList<>();
    final PCast.AuthenticationCallback authenticated = (p, status, sessionId) -> {
      assertSame(caller, Thread.currentThread());
      statuses.add(status);
    };
    final PCastAdmin.IssueStreamTokenCallback streamTokenIssued = (p, status, token) -> statuses.add(status);
    final PCastAdmin.IssueAuthenticationTokenCallback tokenIssued = (p, status, token) -> statuses.add(status);
    final PCastAdmin.ListStreamsCallback listed = (p, status, streams) -> statuses.add(status);
    final PCast.PublishCallback published = (p, status, publisher) -> statuses.add(status);
    // These objects were never started, so getSessionId afterwards shows that a start rejected for
    // a missing argument left no session behind.
    final PCast unstarted = AndroidPCastFactory.createPCast(app.context);
    final PCastAdmin unstartedAdmin = AndroidPCastFactory.createPCastAdmin(app.context);

    unstarted.start(null, authenticated, null, null);
    unstartedAdmin.start(null, SECRET, authenticated, null, null);
    unstartedAdmin.start(APP, null, authenticated, null, null);
    unstarted.getUserMedia(null, (p, status, stream) -> statuses.add(status));
    app.pcast.publish(null, audioOnlyStream(), published);
    app.pcast.publish(app.streamToken("alias"), null, published);
    app.pcast.subscribe(null, (p, status, stream) -> statuses.add(status));
    app.admin.issueAuthenticationToken(null, SECRET, tokenIssued);
    app.admin.issueAuthenticationToken(APP, null, tokenIssued);
    app.admin.issueStreamToken(null, SECRET, app.sessionId, streamTokenIssued);
    app.admin.issueStreamToken(APP, null, app.sessionId, streamTokenIssued);
    app.admin.issueStreamToken(APP, SECRET, null, streamTokenIssued);
    app.admin.listStreams(null, SECRET, listed);
    app.admin.listStreams(APP, null, listed);

    // Fourteen calls in all: three starts, one getUserMedia, two publishes, one subscribe, two
    // authentication tokens, three stream tokens and two listings, each missing exactly one
    // argument.
    assertEquals(Collections.nCopies(14, RequestStatus.BAD_REQUEST), statuses);
    assertNull(unstarted.getSessionId());
    assertNull(unstartedAdmin.getSessionId());
  }

  @Test
  public void rendererStartWithoutSurfaceIsABadRequest() {
    // Returns the status directly rather than through a callback.
    assertEquals(RendererStartStatus.BAD_REQUEST, audioOnlyStream().createRenderer().start(null));
  }

  @Test
  public void closedObjectsThrow() throws Exception {
    final UserMediaStream userMediaStream = app.userMedia(new UserMediaOptions());
    final MediaStream mediaStream = userMediaStream.getMediaStream();
    final MediaStreamTrack track = mediaStream.getTracks()[0];
    final Renderer renderer = mediaStream.createRenderer();
    final Publisher publisher = app.publish(mediaStream, "closing");

    // Each object is closed twice, and the second close must not throw.
    for (final JavaObject object : new JavaObject[] {
        app.pcast, app.admin, userMediaStream, mediaStream, track, renderer, publisher}) {
      object.close();
      object.close();
    }

    // After close, getSessionId throws instead of returning null as it does for an unstarted or
    // stopped pcast, and listStreams throws even with valid arguments rather than calling back.
    assertThrows(IllegalStateException.class, () -> app.pcast.getSessionId());
    assertThrows(IllegalStateException.class, () -> app.admin.listStreams(APP, SECRET, (p, s, l) -> {}));
    assertThrows(IllegalStateException.class, () -> userMediaStream.getMediaStream());
    assertThrows(IllegalStateException.class, () -> mediaStream.createRenderer());
    assertThrows(IllegalStateException.class, () -> track.isEnabled());
    assertThrows(IllegalStateException.class, () -> renderer.start());
    assertThrows(IllegalStateException.class, () -> publisher.getStreamId());
  }
}
