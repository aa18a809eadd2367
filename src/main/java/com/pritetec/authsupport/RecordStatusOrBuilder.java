/*
 * Read-only view of a message with code, status, message, detail and count; each has method
 * reports whether the field is present.
 */
package com.pritetec.authsupport;

import com.google.protobuf.MessageOrBuilder;

public interface RecordStatusOrBuilder
        extends MessageOrBuilder {

    boolean hasCode();

    int getCode();

    boolean hasStatus();

    AuthProto.Ms getStatus();

    boolean hasMessage();

    String getMessage();

    boolean hasDetail();

    String getDetail();

    boolean hasCount();

    int getCount();
}
