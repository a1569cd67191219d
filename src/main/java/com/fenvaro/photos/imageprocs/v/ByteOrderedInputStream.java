/*
 * Wraps a stream to count every byte it consumes and to decode fixed-size integers in a chosen
 * byte order. Multi-byte values are read into an 8-byte scratch array that a ByteBuffer wraps, so
 * setByteOrder changes how later readInt and readShort calls interpret bytes. The running count
 * lets skipTo treat its argument as an absolute offset from where wrapping began.
 */
package com.fenvaro.photos.imageprocs.v;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ByteOrderedInputStream extends FilterInputStream {
  private final ByteBuffer byteBuffer;
  private final byte[] scratch = new byte[8];
  /**
   * Counts bytes consumed through this wrapper only; bytes read from the inner stream directly are
   * not counted and would throw off skipTo.
   */
  private int bytesRead = 0;

  public ByteOrderedInputStream(final InputStream in) {
    super(in);
    byteBuffer = ByteBuffer.wrap(scratch);
  }

  public ByteOrder getByteOrder() {
    return byteBuffer.order();
  }

  public int getBytesRead() {
    return bytesRead;
  }

  public void readFully(final byte[] buffer) throws IOException {
    readFullyRange(buffer, 0, buffer.length);
  }

  public void readFullyRange(final byte[] buffer, final int byteOffset,
                      final int byteCount) throws IOException {
    // Relies on a single read; any shorter result, including -1 at end of stream, is reported as
    // EOFException.
    if (read(buffer, byteOffset, byteCount) != byteCount) {
      throw new EOFException();
    }
  }

  public String readString(final int length, final Charset charset) throws IOException {
    final byte[] bytes = new byte[length];
    readFully(bytes);
    return new String(bytes, charset);
  }

  public long readUnsignedInt() throws IOException {
    // Masking keeps the 32-bit pattern as a non-negative long: an int of -1 becomes 4294967295,
    // and readUnsignedShort likewise turns -1 into 65535.
    return readInt() & 0xFFFFFFFFL;
  }

  public int readUnsignedShort() throws IOException {
    return readShort() & 0xFFFF;
  }

  @Override
  public int read() throws IOException {
    final int b = in.read();
    bytesRead += (b >= 0) ? 1 : 0;
    return b;
  }

  @Override
  public int read(final byte[] buffer) throws IOException {
    final int bytes = in.read(buffer);
    bytesRead += (bytes >= 0) ? bytes : 0;
    return bytes;
  }

  @Override
  public int read(final byte[] buffer, final int byteOffset,
                  final int byteCount) throws IOException {
    final int bytes = in.read(buffer, byteOffset, byteCount);
    bytesRead += (bytes >= 0) ? bytes : 0;
    return bytes;
  }

  public int readInt() throws IOException {
    // getInt advances the buffer's position, so the rewind after this fill is what makes each call
    // decode scratch from index 0 again.
    readFullyRange(scratch, 0, 4);
    ((Buffer) byteBuffer).rewind();
    return byteBuffer.getInt();
  }

  public short readShort() throws IOException {
    readFullyRange(scratch, 0, 2);
    ((Buffer) byteBuffer).rewind();
    return byteBuffer.getShort();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    final long bytes = in.skip(byteCount);
    bytesRead += (int) bytes;
    return bytes;
  }

  public void setByteOrder(final ByteOrder order) {
    byteBuffer.order(order);
  }

  public void skipFully(final long byteCount) throws IOException {
    if (skip(byteCount) != byteCount) {
      throw new EOFException();
    }
  }

  public void skipTo(long byteCount) throws IOException {
    // Example: after 8 bytes have been read, skipTo(20) skips 12.
    skipFully(byteCount - bytesRead);
  }
}
