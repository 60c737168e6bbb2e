// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// PCastFactory, whose library cannot be loaded here: each create gives a new instance with a fresh
// handle.
package standin.engine;

import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.PCastFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PCastFactory.class)
public class ShadowPCastFactory {
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static PCast createPCast() {
    return newInstance(PCast.class);
  }

  @Implementation
  protected static PCast createPCast(String initializeOptionsJson) {
    return newInstance(PCast.class);
  }

  @Implementation
  protected static PCastAdmin createPCastAdmin() {
    return newInstance(PCastAdmin.class);
  }

  @Implementation
  protected static PCastAdmin createPCastAdmin(String initializeOptionsJson) {
    return newInstance(PCastAdmin.class);
  }

  private static <T extends PCast> T newInstance(Class<T> type) {
    final T pcast = Platform.create(type, null);
    final Session session = ((ShadowPCast) Shadow.extract(pcast)).session;
    session.pcast = pcast;
    Platform.hold(Platform.handleOf(pcast), session);
    return pcast;
  }
}
