package com.amazon.sharingservice.android.client.proxy.account;

/**
 * A repository for all localization configuration information
 */
public class LocalizationConfig {
    /**
     * Marketplace identifiers for the US, UK and DE preferred markets.
     */
    public static final String PFM_US = "ATVPDKIKX0DER";
    public static final String PFM_UK = "A1F83G8C2ARO7P";
    public static final String PFM_DE = "A1PA6795UKMFR9";
}
