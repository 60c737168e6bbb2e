/*
 * Java side of a native client object. Each public call runs the inherited throwIfClosed check,
 * validates its arguments, stores the caller's callback in a field for that request kind, then
 * hands off to a private native method. Results come back through the private on*Callback
 * dispatchers, which read the stored callback and invoke it if one is set. Callback fields are
 * reached only through synchronized accessors, so they share the object's monitor. A null callback
 * is a programming error and throws, while a null required value is reported through the callback
 * as BAD_REQUEST.
 */
package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;
import com.ixletia.environment.Logger;

public class PCast extends JavaObject
{
  public final String getSessionId()
  {
    this.throwIfClosed();

    return this.getSessionIdPrivate();
  }

  public final void initialize(PCastInitializeOptions initializeOptions)
  {
    this.throwIfClosed();

    this.initializePrivate(initializeOptions);
  }

  public final void initialize()
  {
    this.throwIfClosed();

    // Passes null options, so initializePrivate receives null rather than a default-constructed
    // PCastInitializeOptions.
    this.initialize(null);
  }

  public final void shutdown()
  {
    this.throwIfClosed();

    this.shutdownPrivate();
  }

  public final void start(String authenticationToken, AuthenticationCallback authenticationCallback,
    OnlineCallback onlineCallback, OfflineCallback offlineCallback)
  {
    this.throwIfClosed();

    // The callback is checked before the token because without a callback there is no way to
    // report BAD_REQUEST, so this case logs an error and throws IllegalArgumentException.
    if (authenticationCallback == null)
    {
      String errorMessage = "PCast.start() called with null authenticationCallback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (authenticationToken == null)
    {
      Logger.warn("PCast.start(): authenticationToken is null, returning status BAD_REQUEST");
      // Reports on the caller's thread and returns before anything is stored, so callbacks
      // registered by an earlier start stay in place and startPrivate is not reached.
      authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    // All three slots are filled before startPrivate so that events raised by the native start
    // find them. Online and offline callbacks may be null, in which case their dispatchers skip
    // the event.
    this.setAuthenticationCallback(authenticationCallback);
    this.setOnlineCallback(onlineCallback);
    this.setOfflineCallback(offlineCallback);
    this.startPrivate(authenticationToken);
  }

  public final void stop()
  {
    this.throwIfClosed();

    this.stopPrivate();
  }

  public final void enumerateSourceDevices(EnumerateSourceDevicesCallback enumerateSourceDevicesCallback,
    MediaType mediaTypeFilter)
  {
    this.throwIfClosed();

    // There is no null check here: a null callback is stored as is, and the dispatcher then drops
    // the device list.
    this.setEnumerateSourceDevicesCallback(enumerateSourceDevicesCallback);
    this.enumerateSourceDevicesPrivate(mediaTypeFilter);
  }

  public void getUserMedia(UserMediaOptions options, UserMediaCallback callback)
  {
    this.throwIfClosed();

    if (callback == null)
    {
      String errorMessage = "PCast.getUserMedia() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (options == null)
    {
      Logger.warn("PCast.getUserMedia(): options is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    // The callback is stored only after both checks pass, so a rejected call leaves the previous
    // user-media callback in place.
    this.setUserMediaCallback(callback);
    this.getUserMediaPrivate(options);
  }

  public final void publish(String streamToken, MediaStream mediaStreamToPublish, PublishCallback publishCallback,
    String[] tags)
  {
    this.throwIfClosed();

    if (publishCallback == null)
    {
      String errorMessage = "PCast.publish() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // Checks run in the order callback, streamToken, mediaStreamToPublish, and only the first
    // failure is reported. For example, with both values null the caller gets one BAD_REQUEST,
    // logged as a null streamToken.
    if (streamToken == null)
    {
      Logger.warn("PCast.publish(): streamToken is null, returning status BAD_REQUEST");
      publishCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    if (mediaStreamToPublish == null)
    {
      Logger.warn("PCast.publish(): mediaStreamToPublish is null, returning status BAD_REQUEST");
      publishCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    this.setPublishCallback(publishCallback);
    // Tags are not checked and may be null, as the shorter overload always passes.
    this.publishPrivate(streamToken, mediaStreamToPublish, tags);
  }

  public final void publish(String streamToken, MediaStream mediaStreamToPublish, PublishCallback publishCallback)
  {
    this.throwIfClosed();

    // Forwards to the four-argument publish with null tags, so all validation happens there.
    this.publish(streamToken, mediaStreamToPublish, publishCallback, null);
  }

  public final void subscribe(String streamToken, SubscribeCallback subscribeCallback)
  {
    this.throwIfClosed();

    if (subscribeCallback == null)
    {
      String errorMessage = "PCast.subscribe() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (streamToken == null)
    {
      Logger.warn("PCast.subscribe(): streamToken is null, returning status BAD_REQUEST");
      subscribeCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    this.setSubscribeCallback(subscribeCallback);
    this.subscribePrivate(streamToken);
  }

  public final void collectLogMessages(LogMessageCollectionCallback logMessageCollectionCallback)
  {
    this.throwIfClosed();

    if (logMessageCollectionCallback == null)
    {
      String errorMessage = "PCast.collectLogMessages() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // The log-collection request takes no arguments, so the only check is the callback.
    this.setLogMessageCollectionCallback(logMessageCollectionCallback);
    this.collectLogMessagesPrivate();
  }

  /**
   * On the BAD_REQUEST paths in start, sessionId arrives as null.
   */
  public interface AuthenticationCallback
  {
    void onEvent(PCast pcast, RequestStatus status, String sessionId);
  }

  public interface OnlineCallback
  {
    void onEvent(PCast pcast);
  }

  public interface OfflineCallback
  {
    void onEvent(PCast pcast);
  }

  public interface EnumerateSourceDevicesCallback
  {
    void onEvent(PCast pcast, SourceDeviceInfo[] sourceDeviceInfos);
  }

  public interface UserMediaCallback
  {
    void onEvent(PCast pcast, RequestStatus status, UserMediaStream userMediaStream);
  }

  public interface PublishCallback
  {
    void onEvent(PCast pcast, RequestStatus status, Publisher publisher);
  }

  public interface SubscribeCallback
  {
    void onEvent(PCast pcast, RequestStatus status, MediaStream mediaStream);
  }

  public interface LogMessageCollectionCallback
  {
    void onEvent(PCast pcast, RequestStatus status, String logMessages);
  }

  protected PCast(long nativeHandle)
  {
    super(nativeHandle);
  }

  /**
   * Each setter replaces the previous callback, so any event dispatched after a later request of
   * the same kind reaches the newer callback.
   */
  protected final synchronized void setAuthenticationCallback(AuthenticationCallback authenticationCallback)
  {
    this.authenticationCallback_ = authenticationCallback;
  }

  protected final synchronized AuthenticationCallback getAuthenticationCallback()
  {
    return this.authenticationCallback_;
  }

  protected final synchronized void setOnlineCallback(OnlineCallback onlineCallback)
  {
    this.onlineCallback_ = onlineCallback;
  }

  protected final synchronized OnlineCallback getOnlineCallback()
  {
    return this.onlineCallback_;
  }

  protected final synchronized void setOfflineCallback(OfflineCallback offlineCallback)
  {
    this.offlineCallback_ = offlineCallback;
  }

  protected final synchronized OfflineCallback getOfflineCallback()
  {
    return this.offlineCallback_;
  }

  /**
   * There is one slot per request kind. Only the three connection slots are reachable from
   * subclasses, through the protected accessors above.
   */
  private AuthenticationCallback authenticationCallback_;
  private OnlineCallback onlineCallback_;
  private OfflineCallback offlineCallback_;
  private EnumerateSourceDevicesCallback enumerateSourceDevicesCallback_;
  private UserMediaCallback userMediaCallback_;
  private PublishCallback publishCallback_;
  private SubscribeCallback subscribeCallback_;
  private LogMessageCollectionCallback logMessageCollectionCallback_;

  /**
   * Native counterparts of the public methods. Each receives its arguments only after its public
   * wrapper's checks have passed.
   */
  private final native String getSessionIdPrivate();

  private final native void initializePrivate(PCastInitializeOptions initializeOptions);

  private final native void startPrivate(String authenticationToken);

  private final native void enumerateSourceDevicesPrivate(MediaType mediaTypeFilter);

  private final native void getUserMediaPrivate(UserMediaOptions options);

  private final native void publishPrivate(String streamToken, MediaStream mediaStreamToPublish, String[] tags);

  private final native void subscribePrivate(String streamToken);

  private final native void collectLogMessagesPrivate();

  private final native void shutdownPrivate();

  private final native void stopPrivate();

  private final synchronized void setEnumerateSourceDevicesCallback(EnumerateSourceDevicesCallback enumerateSourceDevicesCallback)
  {
    this.enumerateSourceDevicesCallback_ = enumerateSourceDevicesCallback;
  }

  private final synchronized EnumerateSourceDevicesCallback getEnumerateSourceDevicesCallback()
  {
    return this.enumerateSourceDevicesCallback_;
  }

  private final synchronized void setUserMediaCallback(UserMediaCallback userMediaCallback)
  {
    this.userMediaCallback_ = userMediaCallback;
  }

  private final synchronized UserMediaCallback getUserMediaCallback()
  {
    return this.userMediaCallback_;
  }

  private final synchronized void setPublishCallback(PublishCallback publishCallback)
  {
    this.publishCallback_ = publishCallback;
  }

  private final synchronized PublishCallback getPublishCallback()
  {
    return this.publishCallback_;
  }

  private final synchronized void setSubscribeCallback(SubscribeCallback subscribeCallback)
  {
    this.subscribeCallback_ = subscribeCallback;
  }

  private final synchronized SubscribeCallback getSubscribeCallback()
  {
    return this.subscribeCallback_;
  }

  private final synchronized void setLogMessageCollectionCallback(LogMessageCollectionCallback logMessageCollectionCallback)
  {
    this.logMessageCollectionCallback_ = logMessageCollectionCallback;
  }

  private final synchronized LogMessageCollectionCallback getLogMessageCollectionCallback()
  {
    return this.logMessageCollectionCallback_;
  }

  /**
   * Reads the slot through the synchronized getter, then calls the callback after the monitor is
   * released, so other threads can replace slots while it runs. An empty slot means the event is
   * dropped.
   */
  private void onAuthenticationCallback(PCast pcast, RequestStatus status, String sessionId)
  {
    AuthenticationCallback authenticationCallback = this.getAuthenticationCallback();
    {
      if (authenticationCallback != null)
      {
        authenticationCallback.onEvent(pcast, status, sessionId);
      }
    }
  }

  private void onOnlineCallback(PCast pcast)
  {
    OnlineCallback onlineCallback = this.getOnlineCallback();
    {
      if (onlineCallback != null)
      {
        onlineCallback.onEvent(pcast);
      }
    }
  }

  private void onOfflineCallback(PCast pcast)
  {
    OfflineCallback offlineCallback = this.getOfflineCallback();
    {
      if (offlineCallback != null)
      {
        offlineCallback.onEvent(pcast);
      }
    }
  }

  /**
   * Device lists are delivered without a RequestStatus, unlike every other result here.
   */
  private void onEnumerateSourceDevicesCallback(PCast pcast, SourceDeviceInfo[] sourceDeviceInfos)
  {
    EnumerateSourceDevicesCallback enumerateSourceDevicesCallback = this.getEnumerateSourceDevicesCallback();
    {
      if (enumerateSourceDevicesCallback != null)
      {
        enumerateSourceDevicesCallback.onEvent(pcast, sourceDeviceInfos);
      }
    }
  }

  /**
   * The stream passed on is whatever arrives, including null, with no check of status.
   */
  private void onUserMediaCallback(PCast pcast, RequestStatus status, UserMediaStream userMediaStream)
  {
    UserMediaCallback userMediaCallback = this.getUserMediaCallback();
    {
      if (userMediaCallback != null)
      {
        userMediaCallback.onEvent(pcast, status, userMediaStream);
      }
    }
  }

  private void onPublishCallback(PCast pcast, RequestStatus status, Publisher publisher)
  {
    PublishCallback publishCallback = this.getPublishCallback();
    {
      if (publishCallback != null)
      {
        publishCallback.onEvent(pcast, status, publisher);
      }
    }
  }

  private void onSubscribeCallback(PCast pcast, RequestStatus status, MediaStream mediaStream)
  {
    SubscribeCallback subscribeCallback = this.getSubscribeCallback();
    {
      if (subscribeCallback != null)
      {
        subscribeCallback.onEvent(pcast, status, mediaStream);
      }
    }
  }

  /**
   * Like the other dispatchers, it forwards status and text unchanged without inspecting them.
   */
  private void onLogMessageCollectionCallback(PCast pcast, RequestStatus status, String logMessages)
  {
    LogMessageCollectionCallback logMessageCollectionCallback = this.getLogMessageCollectionCallback();
    {
      if (logMessageCollectionCallback != null)
      {
        logMessageCollectionCallback.onEvent(pcast, status, logMessages);
      }
    }
  }
}
