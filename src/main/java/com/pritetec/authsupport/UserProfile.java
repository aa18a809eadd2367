/*
 * Holds a user's profile as mutable strings plus a Gender and a MatchingStrategy, each with a
 * plain getter and setter and no validation. Two getters substitute a value when the field is
 * null: getMatchingStrategy returns the shared default strategy, and getFirstName returns the
 * result of StringDecryptor.decrypt. Every other getter returns null until its setter runs.
 * Nothing here synchronizes access.
 */
package com.pritetec.authsupport;

import unnamed.StringDecryptor;

public class UserProfile {
    protected String nickname;
    protected String email;
    protected String address;
    protected Gender gender;

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }


    public void setAddress(final String address) {
        this.address = address;
    }

    public Gender getGender() {
        return gender;
    }
    /**
     * Stays null until set; the getter supplies MatchingStrategy.DEFAULT_INSTANCE in that case, so
     * setting null restores the default.
     */
    protected MatchingStrategy matchingStrategy;


    public MatchingStrategy getMatchingStrategy() {
        return matchingStrategy == null ? MatchingStrategy.DEFAULT_INSTANCE : matchingStrategy;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }


    public void setGender(final Gender gender) {
        this.gender = gender;
    }

    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    public String getFirstName() {
        // While firstName is null, each call returns the result of StringDecryptor.decrypt. The
        // field itself stays null, so a later setFirstName still takes effect.
        return firstName == null ? StringDecryptor.decrypt("") : firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setDateOfBirth(final String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }



    public void setMatchingStrategy(final MatchingStrategy matchingStrategy) {
        this.matchingStrategy = matchingStrategy;
    }


    public String getCountry() {
        return country;
    }


    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
    /**
     * These fields are declared after the methods that use them. Java allows this, and they behave
     * like the fields declared at the top.
     */
    protected String firstName;
    protected String lastName;
    protected String postalCode;
    protected String dateOfBirth;
    protected String country;
    protected String region;


}
