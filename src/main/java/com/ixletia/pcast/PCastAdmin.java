/*
 * Administrative variant of PCast that starts with an application id and secret instead of a
 * token, and can request authentication tokens, stream tokens and stream lists. Each request
 * follows the base pattern: the inherited throwIfClosed check, a throw on a null callback, and
 * BAD_REQUEST through the callback on the first null required string. Otherwise it stores the
 * callback in its single slot and calls a private native method. Shorter overloads fill omitted
 * optional arguments with null, and listStreams with a limit of 32. Results return through private
 * dispatchers that read each slot under the monitor and invoke it outside.
 */
package com.ixletia.pcast;

import com.ixletia.environment.Logger;

public final class PCastAdmin extends PCast
{
  /**
   * This overload takes two strings, and the inherited start that takes a token stays callable on
   * this object as well.
   */
  public final void start(String applicationId, String secret, PCast.AuthenticationCallback authenticationCallback,
    PCast.OnlineCallback onlineCallback, PCast.OfflineCallback offlineCallback)
  {
    this.throwIfClosed();

    if (authenticationCallback == null)
    {
      String errorMessage = "PCastAdmin.start() called with null authenticationCallback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    // applicationId is checked before secret, so with both null the single BAD_REQUEST logs only
    // the applicationId warning.
    if (applicationId == null)
    {
      Logger.warn("PCastAdmin.start(): applicationId is null, returning status BAD_REQUEST");
      authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    if (secret == null)
    {
      Logger.warn("PCastAdmin.start(): secret is null, returning status BAD_REQUEST");
      authenticationCallback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    // Uses the base class's protected setters, so both start variants share the same three slots.
    this.setAuthenticationCallback(authenticationCallback);
    this.setOnlineCallback(onlineCallback);
    this.setOfflineCallback(offlineCallback);
    // Resolves to this class's private native startPrivate(String, String), because PCast's
    // private startPrivate(String) is not visible here.
    this.startPrivate(applicationId, secret);
  }

  public final void issueAuthenticationToken(String applicationId, String secret, IssueAuthenticationTokenCallback callback,
    String[] tags)
  {
    this.throwIfClosed();

    if (callback == null)
    {
      String errorMessage = "PCastAdmin.issueAuthenticationToken() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (applicationId == null)
    {
      Logger.warn("PCastAdmin.issueAuthenticationToken(): applicationId is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    if (secret == null)
    {
      Logger.warn("PCastAdmin.issueAuthenticationToken(): secret is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    this.setIssueAuthenticationTokenCallback(callback);
    // Tags are forwarded unchecked and may be null, which the three-argument overload always
    // passes.
    this.issueAuthenticationTokenPrivate(applicationId, secret, tags);
  }

  public final void issueAuthenticationToken(String applicationId, String secret,
    IssueAuthenticationTokenCallback callback)
  {
    this.throwIfClosed();

    // Forwards with null tags, leaving all validation to the four-argument form.
    this.issueAuthenticationToken(applicationId, secret, callback, null);
  }

  public final void issueStreamToken(String applicationId, String secret, String sessionId,
    IssueStreamTokenCallback callback, String streamAlias, String[] tags)
  {
    this.throwIfClosed();

    if (callback == null)
    {
      String errorMessage = "PCastAdmin.issueStreamToken() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (applicationId == null)
    {
      Logger.warn("PCastAdmin.issueStreamToken(): applicationId is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    if (secret == null)
    {
      Logger.warn("PCastAdmin.issueStreamToken(): secret is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    // sessionId is required here, while streamAlias and tags go to the native call even when null.
    if (sessionId == null)
    {
      Logger.warn("PCastAdmin.issueStreamToken(): sessionId is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    this.setIssueStreamTokenCallback(callback);
    // The callback is stored only after every check passes, so a rejected call leaves the previous
    // stream-token callback active.
    this.issueStreamTokenPrivate(applicationId, secret, sessionId, streamAlias, tags);
  }

  public final void issueStreamToken(String applicationId, String secret, String sessionId,
    IssueStreamTokenCallback callback, String streamAlias)
  {
    this.throwIfClosed();

    // Adds null tags and defers all checks to the full overload.
    this.issueStreamToken(applicationId, secret, sessionId, callback, streamAlias, null);
  }

  public final void issueStreamToken(String applicationId, String secret, String sessionId,
    IssueStreamTokenCallback callback)
  {
    this.throwIfClosed();

    // Both optional values become null, for example issueStreamToken(id, secret, session, cb)
    // becomes issueStreamToken(id, secret, session, cb, null, null).
    this.issueStreamToken(applicationId, secret, sessionId, callback, null, null);
  }

  /**
   * Neither limit nor statusFilter is validated, so zero, a negative limit or a null filter reach
   * listStreamsPrivate as given.
   */
  public final void listStreams(String applicationId, String secret, ListStreamsCallback callback,
    String statusFilter, int limit)
  {
    this.throwIfClosed();

    if (callback == null)
    {
      String errorMessage = "PCastAdmin.listStreams() called with null callback";
      Logger.error(errorMessage);
      throw new IllegalArgumentException(errorMessage);
    }

    if (applicationId == null)
    {
      Logger.warn("PCastAdmin.listStreams(): applicationId is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    if (secret == null)
    {
      Logger.warn("PCastAdmin.listStreams(): secret is null, returning status BAD_REQUEST");
      callback.onEvent(this, RequestStatus.BAD_REQUEST, null);
      return;
    }

    this.setListStreamsCallback(callback);
    this.listStreamsPrivate(applicationId, secret, statusFilter, limit);
  }

  public final void listStreams(String applicationId, String secret, ListStreamsCallback callback, String statusFilter)
  {
    this.throwIfClosed();

    // Supplies the default limit of 32.
    this.listStreams(applicationId, secret, callback, statusFilter, 32);
  }

  public final void listStreams(String applicationId, String secret, ListStreamsCallback callback)
  {
    this.throwIfClosed();

    // listStreams(id, secret, cb) becomes listStreams(id, secret, cb, null, 32).
    this.listStreams(applicationId, secret, callback, null, 32);
  }

  public interface IssueAuthenticationTokenCallback
  {
    void onEvent(PCast pcast, RequestStatus status, String authenticationToken);
  }

  public interface IssueStreamTokenCallback
  {
    void onEvent(PCast pcast, RequestStatus status, String streamToken);
  }

  /**
   * On the BAD_REQUEST paths, streamList arrives as null.
   */
  public interface ListStreamsCallback
  {
    void onEvent(PCast pcast, RequestStatus status, String[] streamList);
  }

  /**
   * The constructor is private, so PCastAdmin has no public constructor, and
   * PCastFactory.createPCastAdmin is the shown way to get one.
   */
  private PCastAdmin(long nativeHandle)
  {
    super(nativeHandle);
  }

  /**
   * There is one slot per admin request kind, and a repeated request replaces its slot before the
   * earlier result is dispatched.
   */
  private IssueAuthenticationTokenCallback issueAuthenticationTokenCallback_;
  private IssueStreamTokenCallback issueStreamTokenCallback_;
  private ListStreamsCallback listStreamsCallback_;

  private final native void startPrivate(String applicationId, String secret);

  private final native void issueStreamTokenPrivate(String applicationId, String secret,
    String sessionId, String streamAlias, String[] tags);

  private final native void issueAuthenticationTokenPrivate(String applicationId, String secret,
    String[] tags);

  private final native void listStreamsPrivate(String applicationId, String secret,
    String statusFilter, int limit);

  private final synchronized void setIssueAuthenticationTokenCallback(IssueAuthenticationTokenCallback
    issueAuthenticationTokenCallback)
  {
    this.issueAuthenticationTokenCallback_ = issueAuthenticationTokenCallback;
  }

  private final synchronized IssueAuthenticationTokenCallback getIssueAuthenticationTokenCallback()
  {
    return this.issueAuthenticationTokenCallback_;
  }

  private final synchronized void setIssueStreamTokenCallback(IssueStreamTokenCallback issueStreamTokenCallback)
  {
    this.issueStreamTokenCallback_ = issueStreamTokenCallback;
  }

  private final synchronized IssueStreamTokenCallback getIssueStreamTokenCallback()
  {
    return this.issueStreamTokenCallback_;
  }

  private final synchronized void setListStreamsCallback(ListStreamsCallback listStreamsCallback)
  {
    this.listStreamsCallback_ = listStreamsCallback;
  }

  private final synchronized ListStreamsCallback getListStreamsCallback()
  {
    return this.listStreamsCallback_;
  }

  /**
   * PCast's private dispatcher of this name is not visible here. This one reads the same slot
   * through the protected getter, so it reaches whichever callback either start stored last.
   */
  private void onAuthenticationCallback(PCast pcast, RequestStatus status, String sessionId)
  {
    PCast.AuthenticationCallback authenticationCallback = this.getAuthenticationCallback();
    {
      if (authenticationCallback != null)
      {
        authenticationCallback.onEvent(pcast, status, sessionId);
      }
    }
  }

  private void onOnlineCallback(PCast pcast)
  {
    PCast.OnlineCallback onlineCallback = this.getOnlineCallback();
    {
      if (onlineCallback != null)
      {
        onlineCallback.onEvent(pcast);
      }
    }
  }

  private void onOfflineCallback(PCast pcast)
  {
    PCast.OfflineCallback offlineCallback = this.getOfflineCallback();
    {
      if (offlineCallback != null)
      {
        offlineCallback.onEvent(pcast);
      }
    }
  }

  /**
   * Reads the slot under the monitor and calls the callback outside it. A null slot drops the
   * token.
   */
  private void onIssueAuthenticationTokenCallback(PCast pcast, RequestStatus status, String authenticationToken)
  {
    IssueAuthenticationTokenCallback issueAuthenticationTokenCallback = this.getIssueAuthenticationTokenCallback();
    {
      if (issueAuthenticationTokenCallback != null)
      {
        issueAuthenticationTokenCallback.onEvent(pcast, status, authenticationToken);
      }
    }
  }

  private void onIssueStreamTokenCallback(PCast pcast, RequestStatus status, String streamToken)
  {
    IssueStreamTokenCallback issueStreamTokenCallback = this.getIssueStreamTokenCallback();
    {
      if (issueStreamTokenCallback != null)
      {
        issueStreamTokenCallback.onEvent(pcast, status, streamToken);
      }
    }
  }

  /**
   * Passes the list through unchanged, including a null list.
   */
  private void onListStreamsCallback(PCast pcast, RequestStatus status, String[] streamList)
  {
    ListStreamsCallback listStreamsCallback = this.getListStreamsCallback();
    {
      if (listStreamsCallback != null)
      {
        listStreamsCallback.onEvent(pcast, status, streamList);
      }
    }
  }
}
