package com.ixletia.environment;

import java.io.Closeable;
import java.io.IOException;

/**
 * Object that will also be allocated on the C++ side.
 *
 * When the object is created, a pointer will be sent from the C++ side to give
 * a hook on the C++ implementation. When the object is disposed, the dispose
 * will be forwarded to the C++ object.
 */
public class JavaObject implements Closeable {

    /**
     *  Dispose this object
     */
    @Override
    public final void close() throws IOException {
        doDispose();
    }

    /**
     *
     * @return this object disposed state
     */
    public final synchronized boolean isClosed() {
        return isDisposed_;
    }

    public final void throwIfClosed() {
        if (isClosed()) {
            throw new IllegalStateException("Object [" + this +"] has been closed already");
        }
    }

    protected final long getJavaPointer() {
        return javaPointer_;
    }
    /**
     * Disposes the object when it is garbage collected
     */
    @Override
    protected final void finalize() throws Throwable {
        doDispose();
    }

    /**
     * Forbidden
     */
    private JavaObject() {
        javaPointer_ = -1;
    }

    protected JavaObject(final long javaPointer) {
        javaPointer_ = javaPointer;
    }

    /**
     * Only the first caller, whether close() or the finalizer, finds isDisposed_ false and goes
     * on; every later call returns at once. The flag is flipped under the lock, but the native
     * dispose runs after the lock is released.
     */
    private void doDispose() {
        synchronized (this) {
            if (isDisposed_) {
                return;
            }

            isDisposed_ = true;
        }

        onDispose();
        dispose(javaPointer_);
    }

    /**
     * Runs once, before the native dispose, so a subclass can let go of what it registered.
     */
    protected void onDispose() {
    }

    private static native void dispose(final long javaPointer);

    /**
     * Fixed at construction and passed to the native dispose exactly once.
     */
    private final long javaPointer_;

    private boolean isDisposed_ = false;
}
