/*
 * Wraps a native publisher handle. The stream id, ended state and stop are forwarded to native
 * methods, and two callback slots receive ended and data-quality events through private
 * dispatchers. Every public method, the callback getters included, runs the inherited
 * throwIfClosed check first.
 */
package com.ixletia.pcast;

import com.ixletia.environment.JavaObject;

public final class Publisher extends JavaObject
{
  public interface PublisherEndedCallback
  {
    void onEvent(Publisher publisher, StreamEndedReason reason, String message);
  }

  /**
   * Setting a callback replaces the previous one, and passing null makes later ended events drop.
   */
  public final synchronized void setPublisherEndedCallback(PublisherEndedCallback publisherEndedCallback)
  {
    this.throwIfClosed();

    this.publisherEndedCallback_ = publisherEndedCallback;
  }

  public final synchronized PublisherEndedCallback getPublisherEndedCallback()
  {
    this.throwIfClosed();

    return this.publisherEndedCallback_;
  }

  public interface DataQualityChangedCallback
  {
    void onEvent(Publisher publisher, DataQualityStatus status, DataQualityReason reason);
  }

  public final synchronized void setDataQualityChangedCallback(DataQualityChangedCallback
    dataQualityChangedCallback)
  {
    this.throwIfClosed();

    this.dataQualityChangedCallback_ = dataQualityChangedCallback;
  }

  public final synchronized DataQualityChangedCallback getDataQualityChangedCallback()
  {
    this.throwIfClosed();

    return this.dataQualityChangedCallback_;
  }

  public final String getStreamId()
  {
    this.throwIfClosed();

    return this.getStreamIdPrivate();
  }

  public final boolean hasEnded()
  {
    this.throwIfClosed();

    return this.hasEndedPrivate();
  }

  /**
   * The token is forwarded unchecked, and null is passed through as given.
   */
  public final void stop(String authenticationToken)
  {
    this.throwIfClosed();

    this.stopPrivate(authenticationToken);
  }

  public final void stop()
  {
    this.throwIfClosed();

    // Delegates to stop(String) with an empty string rather than null.
    this.stop("");
  }

  private Publisher(long nativeHandle)
  {
    super(nativeHandle);
  }

  private PublisherEndedCallback publisherEndedCallback_;
  private DataQualityChangedCallback dataQualityChangedCallback_;

  private final native String getStreamIdPrivate();

  private final native boolean hasEndedPrivate();

  private final native void stopPrivate(String authenticationToken);

  private void onPublisherEndedCallback(Publisher publisher, StreamEndedReason reason, String message)
  {
    // Goes through the public getter, so dispatch also runs the throwIfClosed check. The callback
    // itself runs after the monitor is released.
    PublisherEndedCallback publisherEndedCallback = this.getPublisherEndedCallback();
    {
      if (publisherEndedCallback != null)
      {
        publisherEndedCallback.onEvent(publisher, reason, message);
      }
    }
  }

  private void onDataQualityChangedCallback(Publisher publisher, DataQualityStatus status,
    DataQualityReason reason)
  {
    // Like the ended dispatcher, it drops the event when no callback is set.
    DataQualityChangedCallback dataQualityChangedCallback = this.getDataQualityChangedCallback();
    {
      if (dataQualityChangedCallback != null)
      {
        dataQualityChangedCallback.onEvent(publisher, status, reason);
      }
    }
  }
}
