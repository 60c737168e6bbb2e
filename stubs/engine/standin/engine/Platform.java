// Stand-in for the SDK's native library: the one process-wide in-memory state that plays the
// platform, shared by the Robolectric shadows in this package. It calls back into the Java objects
// by reflection, the way native code does.
package standin.engine;

import android.graphics.Bitmap;

import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class Platform {
  /** What the engine holds for a handle, and drops when the handle's object is disposed. */
  interface Held {
    void drop();
  }

  static final class StreamToken {
    final String sessionId;
    final String streamAlias;

    StreamToken(String sessionId, String streamAlias) {
      this.sessionId = sessionId;
      this.streamAlias = streamAlias;
    }
  }

  static final class Published {
    final String streamId;
    final String streamAlias;
    final Source source;
    final List<Object> subscribers = new CopyOnWriteArrayList<>();
    String status = "started";

    Published(String streamId, String streamAlias, Source source) {
      this.streamId = streamId;
      this.streamAlias = streamAlias;
      this.source = source;
    }
  }

  private static final AtomicLong nextId = new AtomicLong(1);
  private static final Map<Long, Object> records = new ConcurrentHashMap<>();
  private static final List<String> logLines = Collections.synchronizedList(new ArrayList<>());

  static final Set<String> authenticationTokens = ConcurrentHashMap.newKeySet();
  static final Map<String, StreamToken> streamTokens = new ConcurrentHashMap<>();
  static final Map<String, Published> published = Collections.synchronizedMap(new LinkedHashMap<>());

  private Platform() {}

  static String newId(String prefix) {
    return prefix + "-" + nextId.getAndIncrement();
  }

  static long newHandle() {
    return nextId.getAndIncrement();
  }

  static void log(String level, String message) {
    final String line = level + " " + message;
    System.out.println(line);
    logLines.add(line);
  }

  static String logMessages() {
    synchronized (logLines) {
      return String.join("\n", logLines);
    }
  }

  static boolean isValidCredential(String applicationId, String secret) {
    return applicationId != null && !applicationId.isEmpty() && secret != null && !secret.isEmpty();
  }

  /** Makes a Java object with a fresh handle; its shadow is what the engine holds for it. */
  static <T> T create(Class<T> type) {
    final long handle = newHandle();
    final T object = construct(type, new Class<?>[] {long.class}, handle);
    final Object shadow = Shadow.extract(object);
    if (shadow instanceof Held) {
      records.put(handle, shadow);
    }
    return object;
  }

  static void hold(long handle, Object record) {
    records.put(handle, record);
  }

  @SuppressWarnings("unchecked")
  static <T> T record(long handle) {
    return (T) records.get(handle);
  }

  static void dispose(long handle) {
    final Object record = records.remove(handle);
    if (record instanceof Held) {
      try {
        ((Held) record).drop();
      } catch (RuntimeException e) {
        log("WARN", "Dropping handle [" + handle + "] failed: " + e);
      }
    }
  }

  static <T> T construct(Class<T> type, Class<?>[] parameterTypes, Object... arguments) {
    try {
      final Constructor<T> constructor = type.getDeclaredConstructor(parameterTypes);
      constructor.setAccessible(true);
      return constructor.newInstance(arguments);
    } catch (InvocationTargetException e) {
      throw rethrow(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  static Class<?> type(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Calls a method, private ones included, the way native code does: the most derived one first. */
  static Object call(Object target, String name, Object... arguments) {
    for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
      for (final Method method : type.getDeclaredMethods()) {
        if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
          try {
            method.setAccessible(true);
            return method.invoke(target, arguments);
          } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    throw new IllegalArgumentException("No method [" + name + "] on " + target.getClass());
  }

  static RuntimeException rethrow(Throwable cause) {
    if (cause instanceof RuntimeException) {
      return (RuntimeException) cause;
    }
    if (cause instanceof Error) {
      throw (Error) cause;
    }
    return new RuntimeException(cause);
  }

  /** A grey bitmap of the given luma plane, or null when there is none. */
  static Bitmap greyBitmap(byte[] luma, int width, int height) {
    if (luma == null) {
      return null;
    }
    final int[] pixels = new int[width * height];
    for (int i = 0; i < pixels.length; i++) {
      final int y = luma[i] & 0xff;
      pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
    }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
  }
}
