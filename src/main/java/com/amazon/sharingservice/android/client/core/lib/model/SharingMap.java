/*
 * Holds one contributor–receiver pair and a map from ContentType to SharingStatus, and crosses
 * processes as a Parcelable with a hand-written map format. Content types travel as their names
 * and statuses as enum constant names. The reader rebuilds keys with ContentType.getContentType
 * and statuses with SharingStatus.fromString, so a status name the reader does not know becomes
 * UNKNOWN instead of failing.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What a contributor shares with a receiver, per content type.
 */
public class SharingMap implements Parcelable {
    private String mContributorId;
    private String mReceiverId;
    private Map<ContentType, SharingStatus> mContentSharingMap;

    /**
     * The map is kept by reference. The request factory refuses a map with no content types when
     * building a set request, as RulesTest shows.
     */
    public SharingMap(String contributorId, String receiverId, Map<ContentType, SharingStatus> contentSharingMap) {
        this.mContributorId = contributorId;
        this.mReceiverId = receiverId;
        this.mContentSharingMap = contentSharingMap;
    }

    public String getContributorId() {
        return mContributorId;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public Map<ContentType, SharingStatus> getContentSharingMap() {
        return mContentSharingMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is contributor, receiver, entry count, then each content type with its status.
        dest.writeString(mContributorId);
        dest.writeString(mReceiverId);
        // The count is written unconditionally, with no null marker as in
        // GetContentCountsResponse, so the map must be non-null whenever the object is written.
        dest.writeInt(mContentSharingMap.size());
        for (Map.Entry<ContentType, SharingStatus> entry : mContentSharingMap.entrySet()) {
            dest.writeString(entry.getKey().toString());
            // name() gives the exact constant name that fromString matches on the reading side.
            dest.writeString(entry.getValue().name());
        }
    }

    public SharingMap(Parcel in) {
        this.mContributorId = in.readString();
        this.mReceiverId = in.readString();
        // The reader always builds a fresh HashMap, so an empty map written on one side comes back
        // empty, never null.
        this.mContentSharingMap = new HashMap<ContentType, SharingStatus>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The key is read before the status, in argument order. For example, the entry
            // EBOOK→SHARE is written as "EBOOK" then "SHARE" and comes back as an equal key mapped
            // to SHARE.
            mContentSharingMap.put(ContentType.getContentType(in.readString()), SharingStatus.fromString(in.readString()));
        }
    }

    public static final Parcelable.Creator<SharingMap> CREATOR
            = new Parcelable.Creator<SharingMap>() {

        @Override
        public SharingMap createFromParcel(Parcel in) {
            return new SharingMap(in);
        }

        @Override
        public SharingMap[] newArray(int size) {
            return new SharingMap[size];
        }
    };
}
