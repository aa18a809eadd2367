package com.pritetec.authsupport;

/** The demographic part of a capture request: a UserProfile whose nine values the request gives in order. */
public class MetaDetails extends UserProfile {
    public void setFirstValue(final String value) { setNickname(value); }
    public void setSecondValue(final String value) { setEmail(value); }
    public void setThirdValue(final String value) { setAddress(value); }
    public void setFourthValue(final String value) { setFirstName(value); }
    public void setFifthValue(final String value) { setLastName(value); }
    public void setSixthValue(final String value) { setPostalCode(value); }
    public void setSeventhValue(final String value) { setDateOfBirth(value); }
    public void setEighthValue(final String value) { setCountry(value); }
    public void setNinthValue(final String value) { setRegion(value); }
}
