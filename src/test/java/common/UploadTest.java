package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rest.UploadFile streams a file with its DataItem header and reports progress. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest
{
	/**
	 * Written by the server's handler and read by the test after UploadFile returns.
	 */
	byte[] received;
	String dataItem;

	@Test
	public void uploadReachesServerWithProgress() throws Exception
	{
		// Port 0 lets the system pick a free port; the actual one is read back for the base URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			received = ex.getRequestBody().readAllBytes();
			dataItem = ex.getRequestHeaders().getFirst("DataItem");
			byte[] answer = (ex.getRequestURI().getPath().equals("/full") ? "\"E:Disk full\"" : "\"S:Saved\"").getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		try
		{
			byte[] bytes = new byte[200000];
			// A fixed seed makes the 200000 bytes the same on every run, so a failure can be
			// reproduced.
			new Random(1).nextBytes(bytes);
			File file = File.createTempFile("upload", ".bin");
			Files.write(file.toPath(), bytes);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("FileName", "a.bin");
			final long[] progress = new long[2];

			String answer = Rest.UploadFile(base + "/up", params, file, (sent, total) -> { progress[0] = sent; progress[1] = total; });
			assertEquals("\"S:Saved\"", answer);
			assertArrayEquals(bytes, received);
			assertEquals("{\"FileName\":\"a.bin\"}", dataItem);
			// Only the last callback is kept, so these check that progress finished with both sent
			// and total equal to the file length.
			assertEquals(bytes.length, progress[0]);
			assertEquals(bytes.length, progress[1]);

			try
			{
				// A null progress callback is passed here, so UploadFile must accept running
				// without one.
				Rest.UploadFile(base + "/full", params, file, null);
				fail("E: answer must throw");
			}
			catch (CustomServerException e)
			{
				// The exception message is the answer text after its "E:" prefix, without the
				// quotes.
				assertEquals("Disk full", e.getMessage());
			}
		}
		finally
		{
			http.stop(0);
		}
	}
}
