/*
 * A value type wrapping a name: equality and hash come only from that name. Two instances made
 * from the same string are therefore interchangeable as map keys, which the parcel readers rely on
 * when they rebuild maps from the names that were written.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * A content type, kept under the name the sharing service gives it; toString() gives that name back.
 */
public class ContentType {
    private final String mName;

    private ContentType(String name) {
        this.mName = name;
    }

    /**
     * Always returns a new instance, so callers must compare with equals, never ==.
     */
    public static ContentType getContentType(String name) {
        return new ContentType(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContentType && mName.equals(((ContentType) other).mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return mName;
    }
}
