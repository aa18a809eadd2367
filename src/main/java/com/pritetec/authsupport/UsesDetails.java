/*
 * Maps twelve positional setters onto named AuthConfig setters, so a request that lists its values
 * in a fixed order fills the config's fields one by one.
 */
package com.pritetec.authsupport;

/** What a capture request uses: an AuthConfig whose twelve values the request gives in order. */
public class UsesDetails extends AuthConfig {
    /**
     * This order decides which position lands in which field; swapping two setters would quietly
     * move a value into a different AuthConfig field.
     */
    public void setFirstValue(final String value) { setAccountName(value); }
    public void setSecondValue(final String value) { setApiSecret(value); }
    public void setThirdValue(final String value) { setRefreshToken(value); }
    public void setFourthValue(final String value) { setServerUrl(value); }
    public void setFifthValue(final String value) { setAppKey(value); }
    public void setSixthValue(final String value) { setNonce(value); }
    public void setSeventhValue(final String value) { setCallbackUrl(value); }
    public void setEighthValue(final String value) { setScope(value); }
    public void setNinthValue(final String value) { setSessionId(value); }
    public void setTenthValue(final String value) { setDeviceId(value); }
    public void setEleventhValue(final String value) { setUserAgent(value); }
    public void setTwelfthValue(final String value) { setAuthToken(value); }
}
