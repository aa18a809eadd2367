/*
 * Holds a request's value together with its meta, uses and template parts; each setter only stores
 * its argument, so any part left unset stays null.
 */
package com.pritetec.authsupport;

public class RequestDetails {
    protected String value;
    protected MetaDetails meta;
    protected UsesDetails uses;
    protected TemplateContent templateContent;

    public void setValue(final String value) { this.value = value; }
    public void setMeta(final MetaDetails meta) { this.meta = meta; }
    public void setUses(final UsesDetails uses) { this.uses = uses; }
    public void setTemplateContent(final TemplateContent templateContent) { this.templateContent = templateContent; }
}
