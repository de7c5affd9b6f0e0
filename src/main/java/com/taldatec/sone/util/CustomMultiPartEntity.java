/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the output stream so each
 * write adds its byte count to a running total. It then passes that total and getContentLength to
 * timerListener. timerListener is public, so other code can report progress through the same
 * listener.
 */
package com.taldatec.sone.util;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带进度回调的 MultipartEntity：上传时统计写出的字节；下载时由 MultHttpHelper 调用 timerListener
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long transferred, long total);
	}

	/**
	 * Must be non-null, since timerListener calls it directly.
	 */
	private final ProgressListener mListener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// Read once before writing begins; by the HttpEntity rules it is negative when the length
		// is unknown.
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(outstream) {
			private long mTransferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// The array is forwarded as one call, because FilterOutputStream's default would
				// write it one byte at a time.
				out.write(b, off, len);
				// The counter starts at 0 for each writeTo call, so a repeated write counts again
				// from zero.
				mTransferred += len;
				timerListener(mTransferred, total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				mTransferred++;
				timerListener(mTransferred, total);
			}
		});
	}

	/** 通知进度 */
	public void timerListener(long transferred, long total) {
		mListener.transferred(transferred, total);
	}
}
