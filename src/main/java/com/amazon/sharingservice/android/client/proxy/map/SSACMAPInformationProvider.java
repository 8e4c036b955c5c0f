/*
 * Subclass of MAPInformationProvider that adds nothing; all behaviour is inherited.
 */
package com.amazon.sharingservice.android.client.proxy.map;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class SSACMAPInformationProvider extends MAPInformationProvider {
}
