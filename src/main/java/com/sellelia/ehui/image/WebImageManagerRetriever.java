package com.sellelia.ehui.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading pictures from the web.
 */
public class WebImageManagerRetriever {

	/**
	 * Wraps a network stream for BitmapFactory.decodeStream: a plain skip() on a slow connection
	 * may skip fewer bytes than asked (even 0) before the end, which breaks decoding. This skip()
	 * keeps going until n bytes are skipped or the stream really ends.
	 */
	public static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
