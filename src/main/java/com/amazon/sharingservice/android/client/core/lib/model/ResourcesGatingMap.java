/*
 * Holds, for one receiver id, a whitelist and a blacklist of SharableResource items and passes
 * them between processes as a Parcelable. writeToParcel and the Parcel constructor mirror each
 * other: the id, both list sizes, then all whitelisted items followed by all blacklisted items.
 * The getters and setters hand out and store the caller's list references directly.
 */
package com.amazon.sharingservice.android.client.core.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a receiver's white-listed and black-listed sharable resources.
 */
public class ResourcesGatingMap implements Parcelable {
    private String mReceiverDirectedId;
    private List<SharableResource> mWhiteListedResources;
    private List<SharableResource> mBlackListedResources;

    /**
     * Leaves both lists null; set them before writing to a parcel, since writeToParcel reads their
     * sizes.
     */
    public ResourcesGatingMap() {
    }

    public ResourcesGatingMap(String receiverDirectedId, List<SharableResource> whiteListedResources, List<SharableResource> blackListedResources) {
        this.mReceiverDirectedId = receiverDirectedId;
        this.mWhiteListedResources = whiteListedResources;
        this.mBlackListedResources = blackListedResources;
    }

    public String getReceiverDirectedId() {
        return mReceiverDirectedId;
    }

    public void setReceiverDirectedId(String receiverDirectedId) {
        this.mReceiverDirectedId = receiverDirectedId;
    }

    public List<SharableResource> getWhiteListedResources() {
        return mWhiteListedResources;
    }

    public void setWhiteListedResources(List<SharableResource> whiteListedResources) {
        this.mWhiteListedResources = whiteListedResources;
    }

    public List<SharableResource> getBlackListedResources() {
        return mBlackListedResources;
    }

    public void setBlackListedResources(List<SharableResource> blackListedResources) {
        this.mBlackListedResources = blackListedResources;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //Write in to parcel according to the deseralize sequence
        dest.writeString(mReceiverDirectedId);
        // Both counts go ahead of the items so the reader can split the flat run of parcelables;
        // with 2 whitelisted and 1 blacklisted it writes the id, 2, 1, then three items.
        dest.writeInt(mWhiteListedResources.size());
        dest.writeInt(mBlackListedResources.size());
        for (SharableResource resource : mWhiteListedResources) {
            dest.writeParcelable(resource, flags);
        }
        for (SharableResource resource : mBlackListedResources) {
            dest.writeParcelable(resource, flags);
        }
    }

    public ResourcesGatingMap(Parcel in) {
        // Fresh lists are always created here, so an unparcelled map never has null lists, even
        // when both counts are zero.
        this.mWhiteListedResources = new ArrayList<SharableResource>();
        this.mBlackListedResources = new ArrayList<SharableResource>();
        //Read in to parcel according to the serialize sequence
        this.mReceiverDirectedId = in.readString();
        int whiteListedResourcesSize = in.readInt();
        int blackListedResourcesSize = in.readInt();
        for (int i = 0; i < whiteListedResourcesSize; i++) {
            // Passing SharableResource's class loader lets readParcelable resolve the item class
            // instead of relying on a default loader.
            mWhiteListedResources.add(in.readParcelable(SharableResource.class.getClassLoader()));
        }
        for (int i = 0; i < blackListedResourcesSize; i++) {
            mBlackListedResources.add(in.readParcelable(SharableResource.class.getClassLoader()));
        }
    }

    public static final Parcelable.Creator<ResourcesGatingMap> CREATOR
            = new Parcelable.Creator<ResourcesGatingMap>() {

        @Override
        public ResourcesGatingMap createFromParcel(Parcel in) {
            return new ResourcesGatingMap(in);
        }

        @Override
        public ResourcesGatingMap[] newArray(int size) {
            return new ResourcesGatingMap[size];
        }
    };
}
