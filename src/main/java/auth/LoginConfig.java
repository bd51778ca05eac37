package auth;

import app.compat.PrefsUtils;

/**
 * The client and app that sign in; the refresh token of the signed-in account.
 */
public class LoginConfig {
    public final String client;
    public final String appId;

    public LoginConfig(String client, String appId) {
        this.client = client;
        this.appId = appId;
    }

    public static String getRefreshToken() {
        // Empty rather than null when nothing is stored, unlike the getters in AccountStore.
        return PrefsUtils.getString("account_refresh_token", "");
    }
}
