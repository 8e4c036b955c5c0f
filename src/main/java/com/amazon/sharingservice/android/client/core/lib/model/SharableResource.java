/*
 * An immutable triple of id, type and catalog strings that crosses processes as a Parcelable. The
 * write order (id, type, catalog) matches the order in which the Parcel constructor passes its
 * reads to the main constructor. RulesTest carries it inside a ResourcesGatingMap's lists.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource that can be white- or black-listed for a receiver.
 */
public class SharableResource implements Parcelable {
    private String mResourceId;
    private String mResourceType;
    private String mResourceCatalog;

    public SharableResource(String resourceId, String resourceType, String resourceCatalog) {
        this.mResourceId = resourceId;
        this.mResourceType = resourceType;
        this.mResourceCatalog = resourceCatalog;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getResourceType() {
        return mResourceType;
    }

    public String getResourceCatalog() {
        return mResourceCatalog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResourceId);
        dest.writeString(mResourceType);
        // Catalog comes last, so it is the third read on the other side.
        dest.writeString(mResourceCatalog);
    }

    public SharableResource(Parcel in) {
        // The reads are evaluated left to right, so they line up with the writes in writeToParcel.
        // Null strings pass through unchanged.
        this(in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<SharableResource> CREATOR
            = new Parcelable.Creator<SharableResource>() {

        @Override
        public SharableResource createFromParcel(Parcel in) {
            return new SharableResource(in);
        }

        @Override
        public SharableResource[] newArray(int size) {
            return new SharableResource[size];
        }
    };
}
