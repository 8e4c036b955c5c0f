/*
 * Maps a status string to a constant by exact, case-sensitive name match.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

/**
 * Whether a content type is shared; any other value the service sends is UNKNOWN.
 */
public enum SharingStatus {
    SHARE,
    NOT_SHARE,
    UNKNOWN;

    public static SharingStatus fromString(String sharingStatus) {
        for (SharingStatus status : SharingStatus.values()) {
            if (status.name().equals(sharingStatus)) {
                return status;
            }
        }

        // Null, lower-case and unrecognized strings all end up here, since name().equals(null) is
        // false.
        return UNKNOWN;
    }
}
