/*
 * Mutable width and height pair held as public long fields.
 */
package com.ixletia.pcast;

public final class Dimensions {
    public long width;
    public long height;

    public Dimensions(long width, long height) {
        this.width = width;
        this.height = height;
    }
}
