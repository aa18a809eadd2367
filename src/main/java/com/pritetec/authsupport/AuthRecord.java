/*
 * Protocol buffer message holding one enum status (field 1) and twelve string fields (fields 2 to
 * 13), read through getters whose names differ from the backing field names. A bit in presenceBits
 * records which fields were set, and only those fields are counted by getSerializedSize and
 * written by writeTo, which calls getSerializedSize first so the size is cached. Strings are kept
 * as Object, either a String or a UTF-8 ByteString, and are converted lazily into whichever form a
 * getter or the serializer needs. Every static parse and newBuilder method goes through
 * AuthRecordBuilder, and a default instance with no field set is built once in the static
 * initializer.
 */
package com.pritetec.authsupport;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class AuthRecord extends GeneratedMessage
        implements SettingsOrBuilder {
    // Use AuthRecord.newBuilder() to construct.
    private AuthRecord(AuthRecordBuilder builder) {
        super(builder);
    }

    /**
     * Bypasses the builder and leaves every field at its Java default (null references, zero
     * presence bits), so the instance is only usable after initFields has run, as the static
     * initializer does.
     */
    private AuthRecord(boolean noInit) {
    }

    /**
     * Assigned once in the static block and shared by every caller of getDefaultInstance and
     * getDefaultInstanceForType; none of its presence bits is set.
     */
    private static final AuthRecord defaultInstance;

    public static AuthRecord getDefaultInstance() {
        return defaultInstance;
    }

    public AuthRecord getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * The descriptor and accessor table are held in AuthProto; GeneratedMessage's reflection-based
     * operations look the fields up through them.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return AuthProto.authRecordDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return AuthProto.authRecordFieldAccessorTable;
    }

    // One bit per field that has been set.
    int presenceBits;
    /**
     * Field numbers are the wire tags. Field n is tested with bit 1 << (n - 1) in writeTo and
     * getSerializedSize; for example, field 5 uses 0x10 and field 13 uses 0x1000.
     */
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Reset to AuthProto.Ms.DEFAULT by initFields. getLevel returns it even when hasStatus is
     * false.
     */
    AuthProto.Ms status;

    @Override
    public boolean hasStatus() {
        // Presence is tracked apart from the value. A status that was set but equals the default
        // still reports true here, and writeTo still emits it.
        return ((presenceBits & 0x00000001) == 0x00000001);
    }

    @Override
    public AuthProto.Ms getLevel() {
        return status;
    }

    public static final int TOKEN_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. getSerial and getTokenBytes each store the form they
     * produce, so the next call of the same kind skips the conversion.
     */
    Object token;

    @Override
    public boolean hasSerial() {
        return ((presenceBits & 0x00000002) == 0x00000002);
    }

    @Override
    public String getSerial() {
        // Reading the field once into a local keeps the instanceof check and the cast on the same
        // object, even if another call swaps the field's form in between.
        final Object ref = token;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            // Only valid UTF-8 is cached as a String. Malformed bytes stay as a ByteString, so
            // serialization writes the original bytes back unchanged, while each getter call
            // decodes again and substitutes replacement characters for the bad sequences.
            if (Internal.isValidUtf8(bs)) {
                token = s;
            }
            return s;
        }
    }

    /**
     * Used only on the serialization path. It encodes a String once and keeps the ByteString, so
     * the getSerializedSize call inside writeTo and the write that follows share the same bytes
     * instead of encoding twice.
     */
    private ByteString getTokenBytes() {
        final Object ref = token;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            token = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int CLIENT_ID_FIELD_NUMBER = 3;
    Object clientId;

    @Override
    public boolean hasBrand() {
        return ((presenceBits & 0x00000004) == 0x00000004);
    }

    @Override
    public String getBrand() {
        // Same lazy conversion as getSerial, applied to clientId, which is field 3 and presence
        // bit 0x4.
        final Object ref = clientId;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                clientId = s;
            }
            return s;
        }
    }

    /**
     * Serializer-side counterpart of getBrand. After it runs, clientId holds a ByteString until
     * getBrand next converts it back, so the two forms can alternate as reads and writes
     * interleave.
     */
    private ByteString getClientIdBytes() {
        final Object ref = clientId;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            clientId = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DEVICE_NAME_FIELD_NUMBER = 4;
    Object deviceName;

    @Override
    public boolean hasNetwork() {
        return ((presenceBits & 0x00000008) == 0x00000008);
    }

    @Override
    public String getNetwork() {
        // Same lazy conversion for deviceName, which is field 4 and bit 0x8.
        final Object ref = deviceName;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                deviceName = s;
            }
            return s;
        }
    }

    private ByteString getDeviceNameBytes() {
        final Object ref = deviceName;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            deviceName = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int USER_NAME_FIELD_NUMBER = 5;
    Object userName;

    @Override
    public boolean hasUserAgent() {
        return ((presenceBits & 0x00000010) == 0x00000010);
    }

    @Override
    public String getUserAgent() {
        // Same lazy conversion for userName, which is field 5 and bit 0x10.
        final Object ref = userName;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                userName = s;
            }
            return s;
        }
    }

    private ByteString getUserNameBytes() {
        final Object ref = userName;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            userName = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int EMAIL_FIELD_NUMBER = 6;
    Object email;

    @Override
    public boolean hasVersion() {
        return ((presenceBits & 0x00000020) == 0x00000020);
    }

    @Override
    public String getVersion() {
        // Same lazy conversion for email, which is field 6 and bit 0x20.
        final Object ref = email;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                email = s;
            }
            return s;
        }
    }

    private ByteString getEmailBytes() {
        final Object ref = email;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            email = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PHONE_FIELD_NUMBER = 7;
    Object phone;

    @Override
    public boolean hasScreen() {
        return ((presenceBits & 0x00000040) == 0x00000040);
    }

    @Override
    public String getScreen() {
        // Same lazy conversion for phone, which is field 7 and bit 0x40.
        final Object ref = phone;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                phone = s;
            }
            return s;
        }
    }

    private ByteString getPhoneBytes() {
        final Object ref = phone;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            phone = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ADDRESS_FIELD_NUMBER = 8;
    Object address;

    @Override
    public boolean hasLocale() {
        return ((presenceBits & 0x00000080) == 0x00000080);
    }

    @Override
    public String getLocale() {
        // Same lazy conversion for address, which is field 8 and bit 0x80.
        final Object ref = address;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                address = s;
            }
            return s;
        }
    }

    private ByteString getAddressBytes() {
        final Object ref = address;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            address = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int CITY_FIELD_NUMBER = 9;
    Object city;

    @Override
    public boolean hasModel() {
        return ((presenceBits & 0x00000800) == 0x00000800);
    }

    @Override
    public String getOsVersion() {
        // Reads city, which writeTo emits as field 9, using the same String or ByteString caching
        // as the other string getters.
        final Object ref = city;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                city = s;
            }
            return s;
        }
    }

    private ByteString getCityBytes() {
        final Object ref = city;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            city = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int COUNTRY_FIELD_NUMBER = 10;
    Object country;

    @Override
    public boolean hasDeviceId() {
        return ((presenceBits & 0x00000200) == 0x00000200);
    }

    @Override
    public String getDeviceId() {
        // Same lazy conversion for country, which is field 10 and bit 0x200.
        final Object ref = country;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                country = s;
            }
            return s;
        }
    }

    private ByteString getCountryBytes() {
        final Object ref = country;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            country = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ZIP_FIELD_NUMBER = 11;
    Object zip;

    @Override
    public boolean hasTimezone() {
        return ((presenceBits & 0x00000400) == 0x00000400);
    }

    @Override
    public String getTimezone() {
        // Same lazy conversion for zip, which is field 11 and bit 0x400.
        final Object ref = zip;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                zip = s;
            }
            return s;
        }
    }

    private ByteString getZipBytes() {
        final Object ref = zip;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            zip = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int REGION_FIELD_NUMBER = 12;
    Object region;

    @Override
    public boolean hasOsVersion() {
        return ((presenceBits & 0x00000100) == 0x00000100);
    }

    @Override
    public String getModel() {
        // Reads region, which writeTo emits as field 12, using the same caching pattern.
        final Object ref = region;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                region = s;
            }
            return s;
        }
    }

    private ByteString getRegionBytes() {
        final Object ref = region;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            region = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int NOTE_FIELD_NUMBER = 13;
    Object note;

    @Override
    public boolean hasAppName() {
        return ((presenceBits & 0x00001000) == 0x00001000);
    }

    @Override
    public String getAppName() {
        // Same lazy conversion for note. As field 13 it uses bit 0x1000, the highest presence bit
        // in this message.
        final Object ref = note;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                note = s;
            }
            return s;
        }
    }

    private ByteString getNoteBytes() {
        final Object ref = note;
        if (ref instanceof String) {
            final ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            note = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Gives the default instance status DEFAULT and an empty String in every string field, so a
     * getter on an unset field returns "" rather than null. Presence bits are not touched, so none
     * of these values is ever serialized.
     */
    private void initFields() {
        status = AuthProto.Ms.DEFAULT;
        token = "";
        clientId = "";
        deviceName = "";
        userName = "";
        email = "";
        phone = "";
        address = "";
        city = "";
        country = "";
        zip = "";
        region = "";
        note = "";
    }

    /**
     * Memo for isInitialized: -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        final byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;

        // This message declares no required field, so the check always succeeds; the first call
        // only records that answer for later calls.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(final CodedOutputStream output)
            throws IOException {
        // Computes and caches the size before any byte is written. As a side effect, it converts
        // every present string field to a ByteString, so the writes below reuse bytes that are
        // already encoded.
        getSerializedSize();
        // Fields are written in ascending field-number order. A field whose bit is clear produces
        // no bytes, even though it holds "" or DEFAULT.
        if (((presenceBits & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, status.getNumber());
        }
        if (((presenceBits & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, getTokenBytes());
        }
        if (((presenceBits & 0x00000004) == 0x00000004)) {
            output.writeBytes(3, getClientIdBytes());
        }
        if (((presenceBits & 0x00000008) == 0x00000008)) {
            output.writeBytes(4, getDeviceNameBytes());
        }
        if (((presenceBits & 0x00000010) == 0x00000010)) {
            output.writeBytes(5, getUserNameBytes());
        }
        if (((presenceBits & 0x00000020) == 0x00000020)) {
            output.writeBytes(6, getEmailBytes());
        }
        if (((presenceBits & 0x00000040) == 0x00000040)) {
            output.writeBytes(7, getPhoneBytes());
        }
        if (((presenceBits & 0x00000080) == 0x00000080)) {
            output.writeBytes(8, getAddressBytes());
        }
        if (((presenceBits & 0x00000100) == 0x00000100)) {
            output.writeBytes(9, getCityBytes());
        }
        if (((presenceBits & 0x00000200) == 0x00000200)) {
            output.writeBytes(10, getCountryBytes());
        }
        if (((presenceBits & 0x00000400) == 0x00000400)) {
            output.writeBytes(11, getZipBytes());
        }
        if (((presenceBits & 0x00000800) == 0x00000800)) {
            output.writeBytes(12, getRegionBytes());
        }
        if (((presenceBits & 0x00001000) == 0x00001000)) {
            output.writeBytes(13, getNoteBytes());
        }
        // Unknown fields kept from parsing are written after the known ones, so a parse-then-write
        // round trip keeps data that this class has no field for.
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed. Once set, the value is returned without recounting, so the fields
     * it was computed from must not change afterwards.
     */
    private int memoizedSize = -1;

    @Override
    public int getSerializedSize() {
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((presenceBits & 0x00000001) == 0x00000001)) {
            // Example: a status whose number is 2 costs 2 bytes, one tag byte plus a one-byte
            // varint; numbers of 128 and above need a second varint byte.
            size += CodedOutputStream
                    .computeEnumSize(1, status.getNumber());
        }
        if (((presenceBits & 0x00000002) == 0x00000002)) {
            // Each string costs one tag byte (field numbers up to 13 fit in one), a varint length
            // and then the bytes. A 5-byte token therefore costs 1 + 1 + 5 = 7 bytes.
            size += CodedOutputStream
                    .computeBytesSize(2, getTokenBytes());
        }
        if (((presenceBits & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeBytesSize(3, getClientIdBytes());
        }
        if (((presenceBits & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream
                    .computeBytesSize(4, getDeviceNameBytes());
        }
        if (((presenceBits & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream
                    .computeBytesSize(5, getUserNameBytes());
        }
        if (((presenceBits & 0x00000020) == 0x00000020)) {
            size += CodedOutputStream
                    .computeBytesSize(6, getEmailBytes());
        }
        if (((presenceBits & 0x00000040) == 0x00000040)) {
            size += CodedOutputStream
                    .computeBytesSize(7, getPhoneBytes());
        }
        if (((presenceBits & 0x00000080) == 0x00000080)) {
            size += CodedOutputStream
                    .computeBytesSize(8, getAddressBytes());
        }
        if (((presenceBits & 0x00000100) == 0x00000100)) {
            size += CodedOutputStream
                    .computeBytesSize(9, getCityBytes());
        }
        if (((presenceBits & 0x00000200) == 0x00000200)) {
            size += CodedOutputStream
                    .computeBytesSize(10, getCountryBytes());
        }
        if (((presenceBits & 0x00000400) == 0x00000400)) {
            size += CodedOutputStream
                    .computeBytesSize(11, getZipBytes());
        }
        if (((presenceBits & 0x00000800) == 0x00000800)) {
            size += CodedOutputStream
                    .computeBytesSize(12, getRegionBytes());
        }
        if (((presenceBits & 0x00001000) == 0x00001000)) {
            size += CodedOutputStream
                    .computeBytesSize(13, getNoteBytes());
        }
        // Unknown fields are counted so that this total matches exactly what writeTo emits.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    /**
     * Every parseFrom overload takes a fresh builder, merges the input into it and calls
     * buildParsed. The overloads differ only in the input source and whether an extension registry
     * is passed.
     */
    public static AuthRecord parseFrom(
            final ByteString bytes)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes).buildParsed();
    }

    public static AuthRecord parseFrom(
            final ByteString bytes,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes, extensionRegistry)
                .buildParsed();
    }

    public static AuthRecord parseFrom(
            final byte[] bytes) throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes).buildParsed();
    }

    public static AuthRecord parseFrom(
            final byte[] bytes,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {

        return newBuilder().mergeFrom(bytes, extensionRegistry)
                .buildParsed();
    }

    public static AuthRecord parseFrom(final InputStream input) throws IOException {

        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static AuthRecord parseFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {

        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * Reads one varint length prefix and then that many bytes. Returns null instead of throwing
     * when the stream is already at its end, so a caller can read a sequence of records by looping
     * until null.
     */
    public static AuthRecord parseDelimitedFrom(final InputStream input)
            throws IOException {
        final AuthRecordBuilder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static AuthRecord parseDelimitedFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        final AuthRecordBuilder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static AuthRecord parseFrom(
            final CodedInputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static AuthRecord parseFrom(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * Delegates to GeneratedMessage, so Java serialization writes the library's serialized form of
     * the message instead of these fields directly.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Each call returns a new, empty builder from AuthRecordBuilder.create.
     */
    public static AuthRecordBuilder newBuilder() {
        return AuthRecordBuilder.create();
    }

    public AuthRecordBuilder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Starts from an empty builder and merges the prototype into it, so fields set on the
     * prototype are copied and unset ones stay unset.
     */
    public static AuthRecordBuilder newBuilder(AuthRecord prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public AuthRecordBuilder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Called by the library when this record is built as part of another message; the parent is
     * the builder that gets told about changes.
     */
    @Override
    protected AuthRecordBuilder newBuilderForType(
            final GeneratedMessage.BuilderParent parent) {
        return new AuthRecordBuilder(parent);
    }

    static {
        // Built without a builder, then filled by initFields. No presence bit is set, so it
        // serializes to an empty message.
        defaultInstance = new AuthRecord(true);
        defaultInstance.initFields();
    }

    /**
     * Fixed serialization version id.
     */
    private static final long serialVersionUID = 0L;
}
