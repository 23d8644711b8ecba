/*
 * Tries a list of ImageHeaderParser objects in order on one image source (a
 * ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer) and returns the first definite
 * answer: an int from a, b and c, where -1 means none, or an ImageType from e, f and g, where
 * UNKNOWN means none. Each public method wraps its source in a g_2 or h_2 that runs one parser and
 * then, in a finally block, restores the source for the next parser, and passes it to d or h for
 * the first-hit loop. A null stream or buffer returns the not-found value without asking any
 * parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import n2.b_2;

import t2.f0_2;

public final class a_2 {

  /**
   * Each parser gets a new FileInputStream on the descriptor from rewinder.a(), wrapped in f0_2
   * with the array pool; afterwards c() is called on the wrapper and rewinder.a() is called again,
   * even when the parser threw.
   */
  public static int a(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final b_2 arrayPool) throws IOException {
    return d(list, new g_2() {
      @Override
      public int a(final ImageHeaderParser parser) throws IOException {
        f0_2 recyclableBufferedInputStream = null;
        try {
          recyclableBufferedInputStream = new f0_2(
            new FileInputStream(rewinder.a().getFileDescriptor()), arrayPool);
          return parser.b(recyclableBufferedInputStream, arrayPool);
        }
        finally {
          // Null when building the stream threw, so there is nothing to close.
          if (recyclableBufferedInputStream != null) {
            recyclableBufferedInputStream.c();
          }
          rewinder.a();
        }
      }
    });
  }

  public static int b(List<ImageHeaderParser> list, final InputStream is, final b_2 arrayPool) throws IOException {
    if (is == null) {
      return -1;
    } else {
      InputStream inputStream = is;
      // Streams without mark support are wrapped in f0_2, and mark is then called on whichever
      // stream results.
      if (!is.markSupported()) {
        inputStream = new f0_2(is, arrayPool);
      }

      // mark up to 5 MB so the stream can be reset after each parser
      inputStream.mark(5242880);
      final InputStream markedStream = inputStream;
      return d(list, new g_2() {
        @Override
        public int a(final ImageHeaderParser parser) throws IOException {
          try {
            return parser.b(markedStream, arrayPool);
          }
          finally {
            // Returning to the mark in finally lets the next parser start at the same byte even if
            // this one threw; if a parser read past the 5 MB limit, reset may throw under the
            // InputStream contract.
            markedStream.reset();
          }
        }
      });
    }
  }

  public static int c(List<ImageHeaderParser> list, final ByteBuffer buffer, final b_2 arrayPool) throws IOException {
    if (buffer == null) {
      return -1;
    } else {
      return d(list, new g_2() {
        @Override
        public int a(final ImageHeaderParser parser) throws IOException {
          try {
            return parser.d(buffer, arrayPool);
          }
          finally {
            e3.a_2.d(buffer);
          }
        }
      });
    }
  }

  /**
   * Stops at the first parser whose answer is not -1: for answers -1, 90, 0 it returns 90 and
   * never calls the third parser. An empty list gives -1, and an IOException from any parser ends
   * the loop.
   */
  private static int d(List<ImageHeaderParser> list, g_2 parser) throws IOException {
    int i = 0;

    for (int size = list.size(); i < size; ++i) {
      int parse = parser.a(list.get(i));
      if (parse != -1) {
        return parse;
      }
    }

    return -1;
  }

  /**
   * Same as a, except that parser.c takes no array pool.
   */
  public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final b_2 arrayPool) throws IOException {
    return h(list, new h_2() {
      @Override
      public ImageHeaderParser.ImageType a(final ImageHeaderParser parser) throws IOException {
        f0_2 recyclableBufferedInputStream = null;
        try {
          recyclableBufferedInputStream = new f0_2(
            new FileInputStream(rewinder.a().getFileDescriptor()), arrayPool);
          return parser.c(recyclableBufferedInputStream);
        }
        finally {
          if (recyclableBufferedInputStream != null) {
            recyclableBufferedInputStream.c();
          }
          rewinder.a();
        }
      }
    });
  }

  /**
   * Same pattern as b, with UNKNOWN in place of -1 for a null stream.
   */
  public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, final InputStream is, final b_2 arrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    } else {
      InputStream inputStream = is;
      if (!is.markSupported()) {
        inputStream = new f0_2(is, arrayPool);
      }

      // mark up to 5 MB so the stream can be reset after each parser
      inputStream.mark(5242880);
      final InputStream markedStream = inputStream;
      return h(list, new h_2() {
        @Override
        public ImageHeaderParser.ImageType a(final ImageHeaderParser parser) throws IOException {
          try {
            return parser.c(markedStream);
          }
          finally {
            markedStream.reset();
          }
        }
      });
    }
  }

  /**
   * The ByteBuffer variant for types takes no array pool; e3.a_2.d(buffer) runs after each parser,
   * as in c.
   */
  public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, final ByteBuffer buffer) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    } else {
      return h(list, new h_2() {
        @Override
        public ImageHeaderParser.ImageType a(final ImageHeaderParser parser) throws IOException {
          try {
            return parser.a(buffer);
          }
          finally {
            e3.a_2.d(buffer);
          }
        }
      });
    }
  }

  /**
   * The same first-hit loop as d, with UNKNOWN as the not-found value, which is also what an empty
   * list gives.
   */
  private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> list, h_2 parser) throws IOException {
    int i = 0;

    for (int size = list.size(); i < size; ++i) {
      ImageHeaderParser.ImageType type = parser.a(list.get(i));
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * g_2 and h_2 reduce each source to a single per-parser call, so d and h share one loop for
   * every kind of source.
   */
  private interface g_2 {
    int a(ImageHeaderParser parser) throws IOException;
  }

  private interface h_2 {
    ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
