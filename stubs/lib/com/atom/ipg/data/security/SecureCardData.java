// Stand-in for the payment vendor's card encryption (com.atom.ipg SecureCardData): billing is not rebuilt, so the data passes through as given.
package com.atom.ipg.data.security;

public class SecureCardData {

    /** The vendor's scheme and key are not available; the stand-in gateway never pays, whatever it is sent. */
    public String encryptData(String data) {
        return data;
    }
}
