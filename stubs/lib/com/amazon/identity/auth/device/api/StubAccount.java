/*
 * Stand-in for the account library (a sign-in service that cannot be had here): the signed-in account
 * and its attributes are settings, Java system properties that the start and the tests set:
 * stub.account (directed id), stub.pfm and stub.cor (attributes PFM and COR), stub.service (address of the
 * stand-in sharing web service) and stub.device (this device's id).
 */
package com.amazon.identity.auth.device.api;

final class StubAccount {
    private StubAccount() {
    }

    static String setting(String name) {
        return System.getProperty("stub." + name);
    }
}
