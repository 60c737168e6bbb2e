// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// PCast (session, devices, user media, publish, subscribe, logs) and calls back through its
// private dispatchers.
package standin.engine;

import com.ixletia.pcast.MediaStream;
import com.ixletia.pcast.MediaType;
import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastInitializeOptions;
import com.ixletia.pcast.Publisher;
import com.ixletia.pcast.RequestStatus;
import com.ixletia.pcast.SourceDeviceInfo;
import com.ixletia.pcast.UserMediaOptions;
import com.ixletia.pcast.UserMediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@Implements(PCast.class)
public class ShadowPCast implements Platform.Held {
  @RealObject
  PCast realPCast;

  final Session session = new Session();

  @Implementation
  protected String getSessionIdPrivate() {
    return session.sessionId;
  }

  @Implementation
  protected void initializePrivate(PCastInitializeOptions initializeOptions) {
    session.networkConnectionStatus = Platform.construct(
        Platform.type("com.ixletia.os.event.android.NetworkConnectionStatus"), new Class<?>[] {long.class},
        Platform.newHandle());
    Platform.call(session.networkConnectionStatus, "refreshStatusNow");
  }

  @Implementation
  protected void startPrivate(String authenticationToken) {
    if (Platform.authenticationTokens.contains(authenticationToken)) {
      goOnline();
    } else {
      Platform.call(realPCast, "onAuthenticationCallback", realPCast, RequestStatus.UNAUTHORIZED, null);
    }
  }

  void goOnline() {
    session.sessionId = Platform.newId("session");
    Platform.call(realPCast, "onAuthenticationCallback", realPCast, RequestStatus.OK, session.sessionId);
    Platform.call(realPCast, "onOnlineCallback", realPCast);
  }

  @Implementation
  protected void stopPrivate() {
    if (session.sessionId != null) {
      session.sessionId = null;
      Platform.call(realPCast, "onOfflineCallback", realPCast);
    }
  }

  @Implementation
  protected void shutdownPrivate() {
    stopPrivate();
    session.stopAll();
  }

  @Implementation
  protected void enumerateSourceDevicesPrivate(MediaType mediaTypeFilter) {
    final List<SourceDeviceInfo> devices = new ArrayList<>();
    if (mediaTypeFilter != MediaType.AUDIO) {
      devices.addAll(Source.videoDevices());
    }
    if (mediaTypeFilter != MediaType.VIDEO) {
      devices.add(Source.microphone());
    }
    Platform.call(realPCast, "onEnumerateSourceDevicesCallback", realPCast,
        devices.toArray(new SourceDeviceInfo[0]));
  }

  @Implementation
  protected void getUserMediaPrivate(UserMediaOptions options) {
    final Source source = new Source(session);
    if (!source.apply(options)) {
      Platform.call(realPCast, "onUserMediaCallback", realPCast, RequestStatus.FAILED, null);
      return;
    }

    final UserMediaStream userMediaStream = Platform.create(UserMediaStream.class);
    final ShadowUserMediaStream shadow = Shadow.extract(userMediaStream);
    shadow.source = source;
    shadow.mediaStream = ShadowMediaStream.create(source, session, null);
    Platform.call(realPCast, "onUserMediaCallback", realPCast, RequestStatus.OK, userMediaStream);
  }

  @Implementation
  protected void publishPrivate(String streamToken, MediaStream mediaStreamToPublish, String[] tags) {
    final Platform.StreamToken token = Platform.streamTokens.get(streamToken);
    if (token == null || session.sessionId == null || !session.sessionId.equals(token.sessionId)) {
      Platform.call(realPCast, "onPublishCallback", realPCast, RequestStatus.UNAUTHORIZED, null);
      return;
    }

    final ShadowMediaStream stream = Shadow.extract(mediaStreamToPublish);
    final Platform.Published published =
        new Platform.Published(Platform.newId("stream"), token.streamAlias, stream.source);
    Platform.published.put(published.streamId, published);
    final Publisher publisher = Platform.create(Publisher.class);
    ((ShadowPublisher) Shadow.extract(publisher)).published = published;
    Platform.call(realPCast, "onPublishCallback", realPCast, RequestStatus.OK, publisher);
  }

  @Implementation
  protected void subscribePrivate(String streamToken) {
    final Platform.StreamToken token = Platform.streamTokens.get(streamToken);
    if (token == null) {
      Platform.call(realPCast, "onSubscribeCallback", realPCast, RequestStatus.UNAUTHORIZED, null);
      return;
    }

    Platform.Published found = null;
    synchronized (Platform.published) {
      for (final Platform.Published published : Platform.published.values()) {
        if (published.streamAlias != null && published.streamAlias.equals(token.streamAlias)
            && published.status.equals("started")) {
          found = published;
        }
      }
    }
    if (found == null) {
      Platform.call(realPCast, "onSubscribeCallback", realPCast, RequestStatus.GONE, null);
      return;
    }

    final MediaStream mediaStream = ShadowMediaStream.create(found.source, session, found);
    found.subscribers.add(mediaStream);
    Platform.call(realPCast, "onSubscribeCallback", realPCast, RequestStatus.OK, mediaStream);
  }

  @Implementation
  protected void collectLogMessagesPrivate() {
    Platform.call(realPCast, "onLogMessageCollectionCallback", realPCast, RequestStatus.OK, Platform.logMessages());
  }

  @Override
  public void drop() {
    session.stopAll();
    if (session.networkConnectionStatus != null) {
      Platform.call(session.networkConnectionStatus, "close");
    }
  }
}
