// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// MediaStream: one track per enabled kind of its source, renderers, and its end.
package standin.engine;

import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.MediaStreamTrack;
import com.ixletia.pcast.MediaType;
import com.ixletia.pcast.Renderer;
import com.ixletia.pcast.StreamEndedReason;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(MediaStream.class)
public class ShadowMediaStream implements Platform.Held {
  @RealObject
  private MediaStream realMediaStream;

  Source source;
  Session session;
  /** What a subscribed stream was published as; null for a user media stream. */
  private Platform.Published origin;
  private final List<MediaStreamTrack> tracks = new ArrayList<>();
  private boolean ended;

  static MediaStream create(Source source, Session session, Platform.Published origin) {
    final MediaStream mediaStream = Platform.create(MediaStream.class);
    final ShadowMediaStream shadow = Shadow.extract(mediaStream);
    shadow.source = source;
    shadow.session = session;
    shadow.origin = origin;
    if (source.hasAudio) {
      shadow.tracks.add(ShadowMediaStreamTrack.create(MediaType.AUDIO));
    }
    if (source.hasVideo()) {
      shadow.tracks.add(ShadowMediaStreamTrack.create(MediaType.VIDEO));
    }
    return mediaStream;
  }

  @Implementation
  protected void stopPrivate() {
    if (origin == null) {
      source.stop();
    }
    end(StreamEndedReason.ENDED, "");
  }

  /** Calls the ended callback once, unless the stream was closed. */
  void end(StreamEndedReason reason, String errorMessage) {
    drop();
    synchronized (this) {
      if (ended) {
        return;
      }
      ended = true;
    }
    if (!realMediaStream.isClosed()) {
      Platform.call(realMediaStream, "onStreamEndedCallback", realMediaStream, reason, errorMessage);
    }
  }

  @Implementation
  protected Renderer createRendererPrivate() {
    final Renderer renderer = Platform.create(Renderer.class);
    ((ShadowRenderer) Shadow.extract(renderer)).stream = this;
    return renderer;
  }

  @Implementation
  protected MediaStreamTrack[] getAudioTracksPrivate() {
    return tracks(MediaType.AUDIO);
  }

  @Implementation
  protected MediaStreamTrack[] getVideoTracksPrivate() {
    return tracks(MediaType.VIDEO);
  }

  @Implementation
  protected MediaStreamTrack[] getTracksPrivate() {
    return tracks(null);
  }

  private MediaStreamTrack[] tracks(MediaType kind) {
    final List<MediaStreamTrack> result = new ArrayList<>();
    for (final MediaStreamTrack track : tracks) {
      if (kind == null || ((ShadowMediaStreamTrack) Shadow.extract(track)).kind == kind) {
        result.add(track);
      }
    }
    return result.toArray(new MediaStreamTrack[0]);
  }

  @Override
  public void drop() {
    if (origin != null) {
      origin.subscribers.remove(realMediaStream);
    }
  }
}
