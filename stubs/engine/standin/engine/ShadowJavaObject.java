// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// JavaObject: dispose drops what the engine holds for the handle.
package standin.engine;

import com.ixletia.environment.JavaObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaObject.class)
public class ShadowJavaObject {
  @Implementation
  protected static void dispose(long javaPointer) {
    Platform.dispose(javaPointer);
  }
}
