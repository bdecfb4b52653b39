package server;

import org.apache.http.entity.InputStreamEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An upload body that reports the bytes written so far to its listener.
 */
public class CountingInputStreamEntity extends InputStreamEntity
{
	public interface IUploadListener
	{
		/**
		 * Called after each write; total is the content length given (-1 when unknown).
		 */
		void onProgress(long bytesSent, long totalBytes);
	}

	private IUploadListener listener;

	public CountingInputStreamEntity(InputStream instream, long length)
	{
		super(instream, length);
	}

	public void setUploadListener(IUploadListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream));
	}

	private class CountingOutputStream extends FilterOutputStream
	{
		private long transferred = 0;

		CountingOutputStream(OutputStream out)
		{
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			// Written in one piece, not byte by byte as FilterOutputStream would.
			out.write(b, off, len);
			Count(len);
		}

		@Override
		public void write(int b) throws IOException
		{
			out.write(b);
			Count(1);
		}

		private void Count(long bytes)
		{
			transferred += bytes;
			if (listener != null) listener.onProgress(transferred, getContentLength());
		}
	}
}
