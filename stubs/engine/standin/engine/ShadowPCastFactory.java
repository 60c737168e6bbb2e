// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// PCastFactory, whose library cannot be loaded here: each create gives a new instance with a fresh
// handle.
package standin.engine;

import com.ixletia.pcast.PCast;
import com.ixletia.pcast.PCastAdmin;
import com.ixletia.pcast.PCastFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCastFactory.class)
public class ShadowPCastFactory {
  @Implementation
  protected static void __staticInitializer__() {}

  @Implementation
  protected static PCast createPCast() {
    return Platform.create(PCast.class);
  }

  @Implementation
  protected static PCast createPCast(String initializeOptionsJson) {
    return Platform.create(PCast.class);
  }

  @Implementation
  protected static PCastAdmin createPCastAdmin() {
    return Platform.create(PCastAdmin.class);
  }

  @Implementation
  protected static PCastAdmin createPCastAdmin(String initializeOptionsJson) {
    return Platform.create(PCastAdmin.class);
  }
}
