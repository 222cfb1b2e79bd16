// Stand-in for the crash-report server (the real one can't be had here). It takes the multipart
// uploads the crash-report library replacement (com.netease.androidcrashhandler) sends to /upload,
// keeps each report in its own folder (params.txt with name=value lines, plus the attached files)
// and prints one line per report. Loopback only.
// Start: java stubs/standin/ReportServer.java [port, default 17002] [folder, default reports]
// (or from the built classes: java -cp target/classes standin.ReportServer 17002 reports).
// Tests start it in-process: new ReportServer(0, folder), start(), getPort(), take(ms), close().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ReportServer implements AutoCloseable {
	/** One received report: its folder, form fields and files (name -> content). */
	public static class Report {
		public final File dir;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, String> files = new LinkedHashMap<String, String>();

		Report(File dir) {
			this.dir = dir;
		}
	}

	private final HttpServer server;
	private final File folder;
	private final BlockingQueue<Report> received = new LinkedBlockingQueue<Report>();
	private int count;

	public ReportServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/upload", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Report report = store(exchange);
				byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
				received.add(report);
			}
		});
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The next report received, waiting at most timeoutMs; null if none came. */
	public Report take(long timeoutMs) throws InterruptedException {
		return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public void close() {
		server.stop(0);
	}

	private synchronized Report store(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		// ISO-8859-1 keeps every byte as one char, so the parts can be cut as text and turned back into bytes
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		File dir = new File(folder, System.currentTimeMillis() + "-" + (++count));
		dir.mkdirs();
		Report report = new Report(dir);
		StringBuilder paramsFile = new StringBuilder();
		for (String part : body.split(boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String text = new String(content, StandardCharsets.UTF_8);
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				fileName = new File(fileName).getName();
				Files.write(new File(dir, fileName).toPath(), content);
				report.files.put(fileName, text);
			} else {
				report.params.put(attribute(head, "name"), text);
				paramsFile.append(attribute(head, "name")).append('=').append(text).append('\n');
			}
		}
		Files.write(new File(dir, "params.txt").toPath(), paramsFile.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("report " + dir.getName() + ": error_type=" + report.params.get("error_type")
				+ " identify=" + report.params.get("identify") + " project=" + report.params.get("project")
				+ " params=" + report.params.size() + " files=" + report.files.keySet());
		return report;
	}

	private static String attribute(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			return null;
		}
		i += name.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 17002;
		File folder = new File(args.length > 1 ? args[1] : "reports");
		ReportServer server = new ReportServer(port, folder);
		server.start();
		System.out.println("crash-report server stand-in on http://localhost:" + server.getPort() + "/upload, reports in " + folder.getAbsolutePath());
	}
}
