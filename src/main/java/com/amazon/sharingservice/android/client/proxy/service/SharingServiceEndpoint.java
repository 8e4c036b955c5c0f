package com.amazon.sharingservice.android.client.proxy.service;

import com.amazon.sharingservice.android.client.proxy.account.LocalizationConfig;
import com.amazon.sharingservice.android.client.proxy.account.LocalizationManager;
import com.amazon.sharingservice.android.client.proxy.definition.Operation;
import com.amazon.sharingservice.android.client.proxy.util.Logger;

/**
 * Class used to fetch the endpoint for SharingService, based on user's preferred market place.
 */
public class SharingServiceEndpoint {
    private static final String NA_PROD = "https://sharingservice.amazon.com/v1/";
    private static final String EU_PROD = "https://sharingservice.amazon.co.uk/v1/";

    /**
     * Method used to fetch the endpoint based on the current preferred market place.
     * 
     * @return SharingService Endpoint. Null if no endpoint matches the preferred market place.
     */
    public static String fetchEndpoint() {
        // Stays null unless a marketplace ID below matches, so callers must handle a null
        // endpoint.
        String endpoint = null;
        String preferredMarketPlace = LocalizationManager.getInstance().getPreferredMarket();

        // Matching is exact and case-sensitive; any other ID, including a blank one, falls through
        // to the final branch.
        if (preferredMarketPlace.equals(LocalizationConfig.PFM_US)) {
            Logger.logGenericDebug(Operation.local, "Endpoint set to US");
            endpoint = NA_PROD;
        } else if (preferredMarketPlace.equals(LocalizationConfig.PFM_UK)
                || preferredMarketPlace.equals(LocalizationConfig.PFM_DE)) {
            // Both marketplace IDs in the condition above share the single EU endpoint.
            Logger.logGenericDebug(Operation.local, "Endpoint set to EU");
            endpoint = EU_PROD;
        } else {
            Logger.logGenericDebug(Operation.local, "cannot find endpoint matching given preferred market place: "
                    + preferredMarketPlace);
        }

        return endpoint;
    }
}
