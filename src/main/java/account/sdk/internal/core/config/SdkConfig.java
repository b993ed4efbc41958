/*
 * Holds the SDK's client id, which is sent with third-party token requests.
 */
package account.sdk.internal.core.config;

public class SdkConfig {
    public static class Holder {
        public static final SdkConfig INSTANCE = new SdkConfig();
    }

    public String clientId = "account-app";
}
