// Stand-in for the Consent SDK's AdProvider (not served by any registry here).
package com.google.ads.consent;

public class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
