package app.stream;

import okio.ByteString;
import okio.Buffer;

import app.codec.StringDecoder;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A file-based cache for streams. */
final class UpstreamCache {
  private static final int UPSTREAM_READ = 1;
  private static final int CACHE_READ = 2;

  /** Offset within the file to stream data from in every source. */
  private static final long HEADER_SIZE = 32;

  static final ByteString MAGIC = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));
  static final ByteString EMPTY_HEADER = ByteString.encodeUtf8(StringDecoder.decode(new byte[]{}, ""));

  /** The file that backs this cache. Null once every source is closed. */
  RandomAccessFile file;

  /** The upstream data source. Only accessible to {@link #upstreamReader}. Null if complete. */
  okio.Source upstream;

  /** Number of sources using the file. Guarded by {@code this}. */
  int sourceCount;

  /** Only a single thread reads from upstream. Guarded by {@code this}. */
  Thread upstreamReader;

  /** The buffer the upstream reader pulls bytes into. Only accessed by {@link #upstreamReader}. */
  final Buffer readBuffer = new Buffer();

  /** The most recent bytes read from upstream, at most {@link #bufferMaxSize}. Guarded by {@code this}. */
  final Buffer cacheBuffer = new Buffer();

  /** Complete if all bytes have been read from the upstream source and committed. */
  boolean complete;

  /** The number of bytes read from upstream and written to the file. */
  long upstreamPos;

  /** The metadata stored in the file after the upstream bytes. */
  private final ByteString metadata;
  final long bufferMaxSize;

  private UpstreamCache(RandomAccessFile file, okio.Source upstream,
                        long upstreamPos, ByteString metadata, long bufferMaxSize) {
    this.file = file;
    this.upstream = upstream;
    this.complete = upstream == null;
    this.upstreamPos = upstreamPos;
    this.metadata = metadata;
    this.bufferMaxSize = bufferMaxSize;
  }

  public static UpstreamCache open(File file, okio.Source upstream, ByteString metadata, long bufferMaxSize)
      throws IOException {
    RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringDecoder.decode(new byte[]{}, ""));
    UpstreamCache result = new UpstreamCache(randomAccessFile, upstream, 0L, metadata, bufferMaxSize);
    randomAccessFile.setLength(0L);
    result.writeHeader(EMPTY_HEADER, -1L, -1L);
    return result;
  }

  public static UpstreamCache read(File file) throws IOException {
    RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringDecoder.decode(new byte[]{}, ""));
    ChannelTransfer transfer = new ChannelTransfer(randomAccessFile.getChannel());
    Buffer header = new Buffer();

    transfer.readTo(0L, header, HEADER_SIZE);
    if (!header.readByteString(MAGIC.size()).equals(MAGIC)) {
      randomAccessFile.close();
      throw new IOException(StringDecoder.decode(new byte[]{}, ""));
    }
    long upstreamPos = header.readLong();
    long metadataSize = header.readLong();

    Buffer metadataBuffer = new Buffer();
    transfer.readTo(HEADER_SIZE + upstreamPos, metadataBuffer, metadataSize);
    ByteString metadata = metadataBuffer.readByteString();

    return new UpstreamCache(randomAccessFile, null, upstreamPos, metadata, 0L);
  }

  private void writeHeader(ByteString magic, long upstreamPos, long metadataSize)
      throws IOException {
    Buffer header = new Buffer();
    header.write(magic);
    header.writeLong(upstreamPos);
    header.writeLong(metadataSize);
    if (header.size() != HEADER_SIZE) throw new IllegalArgumentException();
    new ChannelTransfer(file.getChannel()).writeFrom(0, header, HEADER_SIZE);
  }

  private void writeMetadata(long upstreamPos) throws IOException {
    Buffer metadataBuffer = new Buffer();
    metadataBuffer.write(metadata);
    new ChannelTransfer(file.getChannel())
        .writeFrom(HEADER_SIZE + upstreamPos, metadataBuffer, metadata.size());
  }

  /**
   * Commits the metadata and bytes from the upstream source to this file. It is an error to call
   * this method more than once on each instance.
   */
  void commit(long upstreamSize) throws IOException {
    writeMetadata(upstreamSize);
    file.getChannel().force(false);
    writeHeader(MAGIC, upstreamSize, metadata.size());
    file.getChannel().force(false);
    synchronized (this) {
      complete = true;
    }
    Util.closeQuietly(upstream);
    upstream = null;
  }

  boolean isClosed() {
    return file == null;
  }

  public ByteString getMetadata() {
    return metadata;
  }

  /** Returns a new source for reading bytes from the file, or null if it is closed. */
  public okio.Source newSource() {
    synchronized (this) {
      if (file == null) return null;
      sourceCount++;
    }
    return new CacheSource();
  }

  class CacheSource implements okio.Source {
    /** The position within the stream for the next read. Only accessed by the source thread. */
    private long position;

    private final okio.Timeout timeout = new okio.Timeout();

    /** Null once this source is closed. */
    private ChannelTransfer channel = new ChannelTransfer(file.getChannel());

    @Override public long read(Buffer deliveryBuffer, long byteCount) throws IOException {
      if (channel == null) throw new IllegalStateException(StringDecoder.decode(new byte[]{}, ""));

      // How many bytes to read, the upstream position seen under the lock, and the method to read with.
      long readCount;
      long readPos;
      int method;

      // Read from the cache buffer if we can. Otherwise go to the file or upstream.
      synchronized (UpstreamCache.this) {
        while (true) {
          readPos = upstreamPos;

          // Check if this source has caught up with upstream!
          if (position == readPos) {
            if (complete) return -1;

            // Another thread is already reading upstream. Wait for it.
            if (upstreamReader != null) {
              timeout.waitUntilNotified(UpstreamCache.this);
              continue;
            }

            // Tag this thread as the upstream reader. We're responsible for notifying!
            upstreamReader = Thread.currentThread();
            method = UPSTREAM_READ;
            break;
          }

          // Check if the cache buffer has the data we need!
          long cacheBufferPos = readPos - cacheBuffer.size();
          if (position >= cacheBufferPos) {
            readCount = Math.min(byteCount, readPos - position);
            cacheBuffer.copyTo(deliveryBuffer, position - cacheBufferPos, readCount);
            position += readCount;
            return readCount;
          }

          // Else, go read from the file!
          method = CACHE_READ;
          break;
        }
      }

      // Read from the file.
      if (method == CACHE_READ) {
        readCount = Math.min(byteCount, readPos - position);
        channel.readTo(position + HEADER_SIZE, deliveryBuffer, readCount);
        position += readCount;
        return readCount;
      }

      // Read from upstream and write to the file and buffer.
      try {
        long upstreamBytesRead = upstream.read(readBuffer, bufferMaxSize);
        if (upstreamBytesRead == -1) {
          commit(readPos);
          return -1;
        }
        readCount = Math.min(upstreamBytesRead, byteCount);
        readBuffer.copyTo(deliveryBuffer, 0L, readCount);
        this.position += readCount;

        channel.writeFrom(
            readPos + HEADER_SIZE, readBuffer.clone(), upstreamBytesRead);
        synchronized (UpstreamCache.this) {
          // Append data to the cache buffer, trimming off excess bytes!
          cacheBuffer.write(readBuffer, upstreamBytesRead);
          if (cacheBuffer.size() > bufferMaxSize) {
            cacheBuffer.skip(cacheBuffer.size() - bufferMaxSize);
          }
          upstreamPos += upstreamBytesRead;
        }

        return readCount;
      } finally {
        synchronized (UpstreamCache.this) {
          upstreamReader = null;
          UpstreamCache.this.notifyAll();
        }
      }
    }

    @Override public okio.Timeout timeout() {
      return timeout;
    }

    @Override public void close() throws IOException {
      if (channel == null) return;

      RandomAccessFile fileToClose = null;

      channel = null;
      synchronized (UpstreamCache.this) {
        sourceCount--;
        if (sourceCount == 0) {
          fileToClose = file;
          file = null;
        }
      }

      if (fileToClose != null) Util.closeQuietly(fileToClose);
    }
  }
}
