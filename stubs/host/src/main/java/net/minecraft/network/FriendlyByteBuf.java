// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): a growable packet byte buffer (no Netty).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex, writerIndex;

    /** Stand-in plumbing: an empty buffer (the real one wraps a Netty ByteBuf). */
    public FriendlyByteBuf() {}

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeBytes(byte[] b) {
        if (writerIndex + b.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + b.length));
        System.arraycopy(b, 0, data, writerIndex, b.length); writerIndex += b.length; return this;
    }
    public byte[] readBytes(int n) {
        if (n < 0 || readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        byte[] b = Arrays.copyOfRange(data, readerIndex, readerIndex + n); readerIndex += n; return b;
    }
    public FriendlyByteBuf writeByte(int v) { return writeBytes(new byte[]{(byte) v}); }
    public byte readByte() { return readBytes(1)[0]; }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf m_130130_(int v) { while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; } return writeByte(v); }
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte(); v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** Like the real host: a string longer than maxLength (chars, or 3x in UTF-8 bytes) is refused, never cut. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException where Minecraft's buffer throws Netty's
        // EncoderException, so code that catches EncoderException misses it.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + maxLength * 3 + ")");
        return m_130130_(b.length).writeBytes(b);
    }
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // These checks throw IllegalStateException, where Minecraft's buffer throws Netty's
        // DecoderException.
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
}
