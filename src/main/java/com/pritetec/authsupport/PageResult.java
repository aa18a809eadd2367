/*
 * Protocol buffer message with three int32 fields: code (1), count (2) and offset (3), each
 * tracked by a presence bit in presenceBits. Only fields whose bit is set are sized and written,
 * and isInitialized reports false until code's bit is set, which makes code required. Instances
 * come from DeviceBuilder through newBuilder or the static parse methods, and a default instance
 * with every value zero and no bit set is created in the static initializer. Getter names differ
 * from field names: getType returns count and getPlatform returns offset.
 */
package com.pritetec.authsupport;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class PageResult extends
        GeneratedMessage implements DeviceOrBuilder {
    // Use PageResult.newBuilder() to construct.
    private PageResult(DeviceBuilder builder) {
        super(builder);
    }

    /**
     * Leaves every field at its Java default. Only the static initializer uses it, and it calls
     * initFields right after.
     */
    private PageResult(boolean noInit) {
    }

    private static final PageResult defaultInstance;

    public static PageResult getDefaultInstance() {
        return defaultInstance;
    }

    public PageResult getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return AuthProto.pageResultDescriptor;
    }

    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return AuthProto.pageResultFieldAccessorTable;
    }

    // One bit per field that has been set.
    int presenceBits;
    /**
     * Field n uses presence bit 1 << (n - 1), so code uses 0x1, count 0x2 and offset 0x4, matching
     * writeTo and getSerializedSize.
     */
    public static final int CODE_FIELD_NUMBER = 1;
    int code;

    @Override
    public boolean hasCode() {
        return ((presenceBits & 0x00000001) == 0x00000001);
    }

    /**
     * Returns count, field 2, whether or not its presence bit is set. On the default instance the
     * value is 0.
     */
    @Override
    public int getType() {
        return count;
    }

    public static final int COUNT_FIELD_NUMBER = 2;
    int count;

    @Override
    public boolean hasType() {
        return ((presenceBits & 0x00000002) == 0x00000002);
    }

    /**
     * Returns code, field 1. Check hasCode first, because a returned 0 cannot tell an unset code
     * from one explicitly set to 0.
     */
    @Override
    public int getCode() {
        return code;
    }

    public static final int OFFSET_FIELD_NUMBER = 3;
    int offset;

    @Override
    public boolean hasPlatform() {
        return ((presenceBits & 0x00000004) == 0x00000004);
    }

    @Override
    public int getPlatform() {
        return offset;
    }

    /**
     * Sets every value to zero and leaves the presence bits untouched, so the default instance
     * reports no field as present.
     */
    private void initFields() {
        code = 0;
        count = 0;
        offset = 0;
    }

    /**
     * Memo for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        final byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // A message without code is invalid. The result is cached in either case, so presence is
        // checked only once per instance.
        if (!hasCode()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(final CodedOutputStream output)
            throws IOException {
        // Caches the size before writing, as the protobuf output path expects.
        getSerializedSize();
        if (((presenceBits & 0x00000001) == 0x00000001)) {
            // int32 values are written as varints. A negative value is sign-extended to 64 bits
            // and so takes ten bytes.
            output.writeInt32(1, code);
        }
        if (((presenceBits & 0x00000002) == 0x00000002)) {
            output.writeInt32(2, count);
        }
        if (((presenceBits & 0x00000004) == 0x00000004)) {
            output.writeInt32(3, offset);
        }
        getUnknownFields().writeTo(output);
    }

    private int memoizedSize = -1;

    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        // -1 means not yet computed; after the first call the cached total is returned directly.
        if (size != -1) return size;

        size = 0;
        if (((presenceBits & 0x00000001) == 0x00000001)) {
            // Example: a code of 300 costs 3 bytes, one tag byte plus a two-byte varint. A code of
            // -1 costs 11 bytes, one tag byte plus ten varint bytes.
            size += CodedOutputStream
                    .computeInt32Size(1, code);
        }
        if (((presenceBits & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeInt32Size(2, count);
        }
        if (((presenceBits & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeInt32Size(3, offset);
        }
        // Unknown fields are counted so that this total matches what writeTo emits.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Like every parse overload, this merges the input into a fresh DeviceBuilder and finishes
     * with buildParsed.
     */
    public static PageResult parseFrom(
            final ByteString bytes)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes).buildParsed();
    }

    public static PageResult parseFrom(
            final ByteString bytes,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes, extensionRegistry)
                .buildParsed();
    }

    public static PageResult parseFrom(final byte[] bytes)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes).buildParsed();
    }

    public static PageResult parseFrom(
            final byte[] bytes,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes, extensionRegistry)
                .buildParsed();
    }

    public static PageResult parseFrom(final InputStream input)
            throws IOException {

        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static PageResult parseFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {

        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * Returns null when the stream ends before any length prefix; otherwise it reads exactly one
     * length-delimited record.
     */
    public static PageResult parseDelimitedFrom(final InputStream input)
            throws IOException {
        final DeviceBuilder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static PageResult parseDelimitedFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        final DeviceBuilder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static PageResult parseFrom(
            final CodedInputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static PageResult parseFrom(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * Delegates to GeneratedMessage, so Java serialization goes through the library's serialized
     * form.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public static DeviceBuilder newBuilder() {
        return DeviceBuilder.create();
    }

    public DeviceBuilder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Merges the prototype into an empty builder, so only the fields set on the prototype are
     * carried over.
     */
    public static DeviceBuilder newBuilder(PageResult prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public DeviceBuilder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected DeviceBuilder newBuilderForType(
            final BuilderParent parent) {
        return new DeviceBuilder(parent);
    }

    static {
        // Created without a builder and then given zeros by initFields. Because no bit is set,
        // isInitialized returns false for this instance.
        defaultInstance = new PageResult(true);
        defaultInstance.initFields();
    }

    private static final long serialVersionUID = 0L;
}
