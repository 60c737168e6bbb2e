// Stand-in for the SDK's native library (Robolectric shadow): answers the native methods of
// Logger: prints "LEVEL message" and keeps the line for collectLogMessages.
package standin.engine;

import com.ixletia.environment.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Logger.class)
public class ShadowLogger {
  @Implementation
  protected static void trace(String msg) {
    Platform.log("TRACE", msg);
  }

  @Implementation
  protected static void debug(String msg) {
    Platform.log("DEBUG", msg);
  }

  @Implementation
  protected static void info(String msg) {
    Platform.log("INFO", msg);
  }

  @Implementation
  protected static void warn(String msg) {
    Platform.log("WARN", msg);
  }

  @Implementation
  protected static void error(String msg) {
    Platform.log("ERROR", msg);
  }

  @Implementation
  protected static void fatal(String msg) {
    Platform.log("FATAL", msg);
  }
}
