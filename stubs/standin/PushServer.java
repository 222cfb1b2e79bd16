// Stand-in for the push server (the real one is a remote service that can't be had here). A small
// plain-Java program: it listens on this machine's loopback address, gives each new device a new id,
// keeps a returning device's id, and pushes each line typed on its standard input to the devices.
//
// Start: java stubs/standin/PushServer.java [port]   (port defaults to 17001, as the manifest's
// com.netease.pushservice.SERVER meta-data says). Typed line: <devid|all>|<title>|<message>|<ext>
// (fields split at '|', the last fields may be left out; ext takes the rest of the line).
//
// Protocol: UTF-8 text lines; the fields of a line are separated by a tab; inside a field a
// backslash, tab and newline are written as \\, \t and \n.
//   client -> server  REG <devid, or - when it has none> <package>...   registers the device and
//                     its app packages; sent on connect and again when another package registers
//   server -> client  ID <devid>                                          answers each REG; a
//                     connection keeps the id of its first REG
//   server -> client  MSG <msgid> <title> <message> <ext>                 a pushed message
// Only devices connected at the time get a pushed message.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServer {
	private final ServerSocket serverSocket;
	private final List<Device> devices = new CopyOnWriteArrayList<>();
	private final BlockingQueue<String> registrations = new LinkedBlockingQueue<>();
	private final String msgPrefix = Long.toString(System.currentTimeMillis(), 36) + "-";
	private final AtomicInteger msgCount = new AtomicInteger();
	private Thread accept;

	private class Device {
		final Socket socket;
		final Writer out;
		volatile String devId;

		Device(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void send(String... fields) {
			try {
				StringBuilder b = new StringBuilder();
				for (String f : fields) {
					b.append(b.length() == 0 ? "" : "\t").append(f.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"));
				}
				out.write(b.append('\n').toString());
				out.flush();
			} catch (IOException e) {
				System.out.println("send failed: " + e);
			}
		}

		void read() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					String[] f = line.split("\t");
					if (f[0].equals("REG") && f.length > 1) {
						if (devId == null) {
							devId = f[1].equals("-") ? UUID.randomUUID().toString().replace("-", "") : f[1];
						}
						String registration = line.substring(4).replaceFirst("^[^\t]*", devId).replace('\t', ' ');
						System.out.println("REG " + registration);
						registrations.add(registration);
						send("ID", devId);
					}
				}
			} catch (IOException e) {
			}
			devices.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Listens on the loopback address; port 0 takes a free port. */
	public PushServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		accept = new Thread(() -> {
			try {
				while (true) {
					Device device = new Device(serverSocket.accept());
					devices.add(device);
					Thread reader = new Thread(device::read, "PushServer-device");
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException e) {
			}
		}, "PushServer-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** The next registration received, as "devid package...", or null after the wait. */
	public String nextRegistration(long millis) throws InterruptedException {
		return registrations.poll(millis, TimeUnit.MILLISECONDS);
	}

	/** Pushes a line as if typed; returns the number of devices it went to. */
	public int push(String line) {
		String[] f = line.split("\\|", 4);
		String msgId = msgPrefix + msgCount.incrementAndGet();
		int count = 0;
		for (Device device : devices) {
			if (f[0].equals("all") ? device.devId != null : f[0].equals(device.devId)) {
				device.send("MSG", msgId, field(f, 1), field(f, 2), field(f, 3));
				count++;
			}
		}
		return count;
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	/** Closes the server and its connections; the port is free again on return. */
	public void close() throws IOException, InterruptedException {
		serverSocket.close();
		accept.join();
		for (Device device : devices) {
			device.socket.close();
		}
	}

	public static void main(String[] args) throws Exception {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 17001);
		server.start();
		System.out.println("push server stand-in on " + server.serverSocket.getLocalSocketAddress()
				+ "; type <devid|all>|<title>|<message>|<ext>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.isEmpty()) {
				System.out.println("pushed to " + server.push(line) + " device(s)");
			}
		}
		Thread.currentThread().join();
	}
}
