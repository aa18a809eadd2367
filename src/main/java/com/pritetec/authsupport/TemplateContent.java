/*
 * Carries four template strings and a matching strategy for a request. Each setter stores its
 * argument unchanged, and the strategy stays null unless set, because this class does not fall
 * back to MatchingStrategy.DEFAULT_INSTANCE.
 */
package com.pritetec.authsupport;

public class TemplateContent {
    protected String firstValue;
    protected String secondValue;
    protected String thirdValue;
    protected String fourthValue;
    protected MatchingStrategy matchingStrategy;

    public void setFirstValue(final String value) { this.firstValue = value; }
    public void setSecondValue(final String value) { this.secondValue = value; }
    public void setThirdValue(final String value) { this.thirdValue = value; }
    public void setFourthValue(final String value) { this.fourthValue = value; }
    public void setMatchingStrategy(final MatchingStrategy matchingStrategy) { this.matchingStrategy = matchingStrategy; }
}
