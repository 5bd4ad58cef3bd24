package app.stream;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class ChannelTransfer {
  private final FileChannel channel;

  ChannelTransfer(FileChannel channel) {
    this.channel = channel;
  }

  /** Writes {@code byteCount} bytes of {@code source} to the file at {@code position}. */
  public void writeFrom(long position, okio.Buffer source, long byteCount) throws IOException {
    if (byteCount < 0 || byteCount > source.size()) throw new IndexOutOfBoundsException();
    while (byteCount > 0) {
      long bytesWritten = channel.transferFrom(source, position, byteCount);
      position += bytesWritten;
      byteCount -= bytesWritten;
    }
  }

  /** Reads {@code byteCount} bytes from the file at {@code position} into {@code target}. */
  public void readTo(long position, okio.Buffer target, long byteCount) throws IOException {
    if (byteCount < 0) throw new IndexOutOfBoundsException();
    while (byteCount > 0) {
      long bytesRead = channel.transferTo(position, byteCount, target);
      position += bytesRead;
      byteCount -= bytesRead;
    }
  }
}
