package obvirix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest {
	private static final File UPLOAD = new File("src/main/webapp/upload");
	private static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes a free port, which server.getURI() then reports.
		server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private String post(int status, String subject, String fileName, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--XX\r\nContent-Disposition: form-data; name=\"subject\"\r\n\r\n" + subject + "\r\n").getBytes(StandardCharsets.UTF_8));
		if (fileName != null) {
			body.write(("--XX\r\nContent-Disposition: form-data; name=\"att\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(data);
			// This CRLF belongs to the next boundary delimiter, not to the file data.
			body.write("\r\n".getBytes());
		}
		body.write("--XX--\r\n".getBytes());
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.getURI() + "upload.do"))
				.header("Content-Type", "multipart/form-data; boundary=XX")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		assertEquals(status, response.statusCode());
		return response.body();
	}

	@Test
	public void uploadSavesFileUnderTimeStampedNameWithLastExtension() throws Exception {
		byte[] data = "<%= 6*7 %> 파일".getBytes(StandardCharsets.UTF_8);
		String page = post(200, "업로드 제목", "a.b.jsp", data);
		assertTrue(page, page.contains("업로드 제목"));
		assertTrue(page, page.contains("a.b.jsp"));
		// The size is the UTF-8 byte count, not the character count, because each Korean character
		// takes three bytes.
		assertTrue(page, page.contains(": " + data.length + "</p>"));
		// Only the last extension of "a.b.jsp" survives, after a name of at least 14 digits.
		Matcher saved = Pattern.compile("(\\d{14,}\\.jsp)").matcher(page);
		assertTrue(page, saved.find());
		File file = new File(UPLOAD, saved.group(1));
		try {
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
			// Served bytes must equal the raw bytes, so the JSP expression must come back
			// unevaluated.
			assertArrayEquals(data, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.getURI() + "upload/" + file.getName())).build(),
					HttpResponse.BodyHandlers.ofByteArray()).body());
		} finally {
			file.delete();
		}
	}

	@Test
	public void postWithoutFileShowsSubjectAndSavesNothing() throws Exception {
		int before = UPLOAD.list().length;
		String page = post(200, "파일 없음", null, null);
		assertTrue(page, page.contains("파일 없음"));
		assertEquals(before, UPLOAD.list().length);
	}

	@Test
	public void failedWriteIsShownAsError() throws Exception {
		File moved = new File("target/upload");
		// Moving the upload directory away makes the server's write fail. The rename fails if
		// target/upload already exists, and the finally block puts the directory back for the
		// other tests.
		assertTrue(UPLOAD.renameTo(moved));
		try {
			post(500, "x", "a.txt", new byte[1]);
		} finally {
			moved.renameTo(UPLOAD);
		}
	}
}
