/*
 * Holds the settings an authentication client uses as mutable strings plus one MatchingStrategy,
 * each with a plain getter and setter and no validation. Any string may therefore be null or empty
 * until its setter runs. The only derived value is the matching strategy, which falls back to a
 * shared default when none was set. Nothing here synchronizes access, so every reader sees
 * whatever value was last stored, with no check that related values match.
 */
package com.pritetec.authsupport;

public class AuthConfig {
    protected String accountName;
    protected String apiSecret;
    protected String refreshToken;
    protected String serverUrl;
    protected String appKey;
    protected String nonce;
    protected String callbackUrl;
    protected String scope;
    protected String sessionId;
    protected String deviceId;
    protected String userAgent;
    protected String authToken;

    /**
     * Stays null until setMatchingStrategy is called, so read it through getMatchingStrategy
     * rather than directly; only the getter applies the default.
     */
    protected MatchingStrategy matchingStrategy;



    public String getServerUrl() {
        return serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }


    public void setApiSecret(final String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccountName(final String accountName) {
        this.accountName = accountName;
    }


    /**
     * Returns MatchingStrategy.DEFAULT_INSTANCE whenever the field is null, so callers never get
     * null from here. Passing null to the setter therefore restores the default instead of
     * clearing the strategy.
     */
    public MatchingStrategy getMatchingStrategy() {
        return matchingStrategy == null ? MatchingStrategy.DEFAULT_INSTANCE : matchingStrategy;
    }

    public void setServerUrl(final String serverUrl) {
        this.serverUrl = serverUrl;
    }


    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }


    public String getAccountName() {
        return accountName;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNonce() {
        return nonce;
    }

    public void setMatchingStrategy(final MatchingStrategy matchingStrategy) {
        this.matchingStrategy = matchingStrategy;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getApiSecret() {
        return apiSecret;
    }


    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCallbackUrl(final String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthToken(final String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public void setNonce(final String nonce) {
        this.nonce = nonce;
    }
}
