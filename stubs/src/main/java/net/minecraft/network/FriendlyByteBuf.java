// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer with a read cursor: VarInts and length-capped UTF-8 strings. */
public class FriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** A buffer to read {@code data} from. */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** Writes a string of at most {@code maxLength} characters; a longer one throws. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        if (utf.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + utf.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    /** Reads a string; one longer than {@code maxLength} characters throws. */
    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (byteLength > readableBytes()) {
            throw new IndexOutOfBoundsException("string of " + byteLength + " bytes exceeds the " + readableBytes() + " readable bytes");
        }
        String value = new String(bytes, readerIndex, byteLength, StandardCharsets.UTF_8);
        readerIndex += byteLength;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
