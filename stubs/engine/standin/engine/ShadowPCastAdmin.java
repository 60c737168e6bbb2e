// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// PCastAdmin: credentials are valid when both are non-empty; tokens and stream lists come from
// the engine's state.
package standin.engine;

import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.RequestStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(PCastAdmin.class)
public class ShadowPCastAdmin extends ShadowPCast {
  @Implementation
  protected void startPrivate(String applicationId, String secret) {
    if (Platform.isValidCredential(applicationId, secret)) {
      goOnline();
    } else {
      Platform.call(realPCast, "onAuthenticationCallback", realPCast, RequestStatus.UNAUTHORIZED, null);
    }
  }

  @Implementation
  protected void issueAuthenticationTokenPrivate(String applicationId, String secret, String[] tags) {
    String token = null;
    if (Platform.isValidCredential(applicationId, secret)) {
      token = Platform.newId("authentication-token");
      Platform.authenticationTokens.add(token);
    }
    Platform.call(realPCast, "onIssueAuthenticationTokenCallback", realPCast, status(token), token);
  }

  @Implementation
  protected void issueStreamTokenPrivate(String applicationId, String secret, String sessionId, String streamAlias,
      String[] tags) {
    String token = null;
    if (Platform.isValidCredential(applicationId, secret)) {
      token = Platform.newId("stream-token");
      Platform.streamTokens.put(token, new Platform.StreamToken(sessionId, streamAlias));
    }
    Platform.call(realPCast, "onIssueStreamTokenCallback", realPCast, status(token), token);
  }

  @Implementation
  protected void listStreamsPrivate(String applicationId, String secret, String statusFilter, int limit) {
    if (!Platform.isValidCredential(applicationId, secret)) {
      Platform.call(realPCast, "onListStreamsCallback", realPCast, RequestStatus.UNAUTHORIZED, null);
      return;
    }

    final List<String> streamIds = new ArrayList<>();
    synchronized (Platform.published) {
      for (final Platform.Published published : Platform.published.values()) {
        if (streamIds.size() < limit && (statusFilter == null || statusFilter.equals(published.status))) {
          streamIds.add(published.streamId);
        }
      }
    }
    Platform.call(realPCast, "onListStreamsCallback", realPCast, RequestStatus.OK, streamIds.toArray(new String[0]));
  }

  private static RequestStatus status(String token) {
    return token != null ? RequestStatus.OK : RequestStatus.UNAUTHORIZED;
  }
}
