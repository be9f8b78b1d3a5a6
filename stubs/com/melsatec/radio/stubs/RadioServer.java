/*
 * Stand-in for the internet radio and file hosts that the app talks to: SHOUTCAST/Icecast
 * stations and web servers with audio and playlist files. It is not part of the app and none of
 * those hosts can be reached here, so the tests and the start command run this small HTTP server
 * on 127.0.0.1 instead. It serves, from its configuration (radio-server.properties):
 *   /<station>/          an endless audio stream; with "Icy-MetaData: 1" it sends icy-metaint and a
 *                        metadata block (StreamTitle='...';) every metaint bytes, the title being
 *                        the station's current song, which moves on every song.seconds;
 *   /<station>/7.html    the SHOUTCAST status page: current listeners (open stream connections),
 *                        status, peak, max, unique listeners, bitrate, song title;
 *   /files/<name>        a file: audio with an ID3v2.3 tag (title, artist, album, year) and
 *                        silent MPEG frames (answered 406 to an Accept header that does not take
 *                        it), or a page of another type, sent whatever is asked, as web servers
 *                        send their error and login pages;
 *   /stations.pls        a PLS playlist of every station.
 * The port comes from the configuration, the system property radio.server.port or the first
 * command-line argument. Run from the command line, it serves until it is stopped.
 */
package com.melsatec.radio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class RadioServer implements Closeable {

	/** One silent MPEG-1 layer III frame, 128 kbit/s at 44.1 kHz. */
	private static final byte[] SILENT_FRAME = new byte[417];

	static {
		SILENT_FRAME[0] = (byte) 0xff;
		SILENT_FRAME[1] = (byte) 0xfb;
		SILENT_FRAME[2] = (byte) 0x90;
		SILENT_FRAME[3] = (byte) 0x04;
	}

	private final Properties config;
	private final ServerSocket serverSocket;
	private final Thread acceptor;
	private final long startMillis = System.currentTimeMillis();
	private final Map<String, List<InetAddress>> listeners = new HashMap<>();
	private final Map<String, Integer> peaks = new HashMap<>();
	private volatile boolean closed;

	/** The configuration in radio-server.properties. */
	public static Properties defaults() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = RadioServer.class.getResourceAsStream("/radio-server.properties")) {
			properties.load(in);
		}
		return properties;
	}

	/** Starts serving on 127.0.0.1 at the configured port (0 picks a free one). */
	public RadioServer(Properties config) throws IOException {
		this.config = config;
		int port = Integer.parseInt(System.getProperty("radio.server.port", config.getProperty("port")));
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "RadioServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		Properties config = defaults();
		if (args.length > 0) {
			config.setProperty("port", args[0]);
		}
		RadioServer server = new RadioServer(config);
		System.out.println("Stand-in radio server on http://127.0.0.1:" + server.getPort() + "/");
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The song a station plays now. */
	public String currentSong(String station) {
		String[] songs = config.getProperty("station." + station + ".songs").split("\\|");
		long songMillis = Long.parseLong(config.getProperty("song.seconds")) * 1000L;
		return songs[(int) (((System.currentTimeMillis() - startMillis) / songMillis) % songs.length)];
	}

	/** Returns once the port is free: the JDK holds it until the acceptor leaves accept(). */
	@Override
	public void close() throws IOException {
		closed = true;
		serverSocket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void accept() {
		while (!closed) {
			try {
				Socket socket = serverSocket.accept();
				if (closed) {
					// Accepted while closing: a closed server answers nobody.
					socket.close();
					break;
				}
				Thread handler = new Thread(() -> handle(socket), "RadioServer-connection");
				handler.setDaemon(true);
				handler.start();
			} catch (IOException e) {
				// Closed.
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			Map<String, String> headers = new HashMap<>();
			for (String line; (line = readLine(in)) != null && line.length() > 0;) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
			if (parts.length < 2) {
				return;
			}
			String path = parts[1];
			OutputStream out = s.getOutputStream();
			String[] segments = path.substring(1).split("/", -1);
			String station = segments[0];
			boolean isStation = config.getProperty("station." + station + ".name") != null;
			if (isStation && segments.length == 2 && segments[1].equals("7.html")) {
				status(out, station);
			} else if (isStation && (segments.length == 1 || segments[1].isEmpty() || segments[1].equals(";"))) {
				stream(out, station, "1".equals(headers.get("icy-metadata")), s.getInetAddress());
			} else if (path.equals("/stations.pls")) {
				respond(out, "200 OK", "audio/x-scpls", playlist());
			} else if (segments.length == 2 && segments[0].equals("files") && config.getProperty("file." + segments[1] + ".type") != null) {
				file(out, segments[1], headers.get("accept"));
			} else {
				respond(out, "404 Not Found", "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// The client went away.
		}
	}

	private void stream(OutputStream out, String station, boolean metadata, InetAddress client) throws IOException {
		int bitrate = Integer.parseInt(config.getProperty("station." + station + ".bitrate"));
		int metaint = Integer.parseInt(config.getProperty("metaint"));
		StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n");
		head.append("icy-name: ").append(config.getProperty("station." + station + ".name")).append("\r\n");
		head.append("icy-genre: ").append(config.getProperty("station." + station + ".genre")).append("\r\n");
		head.append("icy-br: ").append(bitrate).append("\r\n");
		if (metadata) {
			head.append("icy-metaint: ").append(metaint).append("\r\n");
		}
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		List<InetAddress> open;
		synchronized (listeners) {
			open = listeners.computeIfAbsent(station, k -> new ArrayList<>());
			open.add(client);
			peaks.merge(station, open.size(), Math::max);
		}
		try {
			long bytesPerSecond = bitrate * 1000L / 8;
			long start = System.currentTimeMillis();
			long sent = 0;
			byte[] audio = new byte[metaint];
			for (int i = 0; i < audio.length; i++) {
				audio[i] = SILENT_FRAME[i % SILENT_FRAME.length];
			}
			while (!closed) {
				out.write(audio);
				if (metadata) {
					// Every block repeats the title; a real server may instead send a single zero
					// length byte while the title stays the same.
					out.write(metadataBlock(currentSong(station)));
				}
				out.flush();
				sent += audio.length;
				long due = start + sent * 1000 / bytesPerSecond;
				long wait = due - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			synchronized (listeners) {
				open.remove(client);
			}
		}
	}

	/** A length byte, then StreamTitle='...'; padded with zeros to a multiple of 16 bytes. */
	static byte[] metadataBlock(String title) {
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int blocks = (text.length + 15) / 16;
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	private void status(OutputStream out, String station) throws IOException {
		int current;
		int unique;
		int peak;
		synchronized (listeners) {
			List<InetAddress> open = listeners.getOrDefault(station, new ArrayList<>());
			current = open.size();
			Set<InetAddress> distinct = new HashSet<>(open);
			unique = distinct.size();
			peak = peaks.getOrDefault(station, 0);
		}
		// Field 2, the stream status, is always 1 here; a SHOUTCAST server reports 0 while no
		// source feeds the station.
		String body = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + current + ",1," + peak + ","
				+ config.getProperty("station." + station + ".max") + "," + unique + ","
				+ config.getProperty("station." + station + ".bitrate") + "," + currentSong(station) + "</body></html>";
		respond(out, "200 OK", "text/html", body.getBytes(StandardCharsets.UTF_8));
	}

	private byte[] playlist() {
		String[] stations = config.getProperty("stations").split(",");
		StringBuilder pls = new StringBuilder("[playlist]\nNumberOfEntries=").append(stations.length).append('\n');
		for (int i = 0; i < stations.length; i++) {
			pls.append("File").append(i + 1).append("=http://127.0.0.1:").append(getPort()).append('/').append(stations[i]).append("/\n");
			pls.append("Title").append(i + 1).append('=').append(config.getProperty("station." + stations[i] + ".name")).append('\n');
			pls.append("Length").append(i + 1).append("=-1\n");
		}
		return pls.append("Version=2\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private void file(OutputStream out, String name, String accept) throws IOException {
		String type = config.getProperty("file." + name + ".type");
		if (type.startsWith("audio/") && accept != null && !accepts(accept, type)) {
			respond(out, "406 Not Acceptable", "text/plain", "Not acceptable".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body;
		if (type.startsWith("audio/")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(id3Tag(config.getProperty("file." + name + ".title"), config.getProperty("file." + name + ".artist"),
					config.getProperty("file." + name + ".album"), config.getProperty("file." + name + ".year")));
			int frames = Integer.parseInt(config.getProperty("file." + name + ".frames"));
			for (int i = 0; i < frames; i++) {
				bytes.write(SILENT_FRAME);
			}
			body = bytes.toByteArray();
		} else {
			body = ("<html><body>" + config.getProperty("file." + name + ".title") + "</body></html>").getBytes(StandardCharsets.UTF_8);
		}
		respond(out, "200 OK", type, body);
	}

	private static boolean accepts(String accept, String type) {
		for (String range : accept.split(",")) {
			String r = range.split(";")[0].trim();
			if (r.equals("*/*") || r.equals(type) || (r.endsWith("/*") && type.startsWith(r.substring(0, r.length() - 1)))) {
				return true;
			}
		}
		return false;
	}

	/** An ID3v2.3 tag with text frames for title, artist, album and year. */
	static byte[] id3Tag(String title, String artist, String album, String year) throws IOException {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		String[][] texts = { { "TIT2", title }, { "TPE1", artist }, { "TALB", album }, { "TYER", year } };
		for (String[] text : texts) {
			byte[] data = text[1].getBytes(StandardCharsets.ISO_8859_1);
			frames.write(text[0].getBytes(StandardCharsets.ISO_8859_1));
			int size = data.length + 1;
			frames.write(new byte[] { (byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0, 0 });
			frames.write(data);
		}
		int size = frames.size();
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f),
				(byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f) });
		frames.writeTo(tag);
		return tag.toByteArray();
	}

	/** Sends the body at the configured file rate, so that a download can be cancelled midway. */
	private void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		int rate = Integer.parseInt(config.getProperty("files.rate"));
		for (int offset = 0; offset < body.length; offset += rate / 10) {
			out.write(body, offset, Math.min(rate / 10, body.length - offset));
			out.flush();
			if (offset + rate / 10 < body.length) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			if (b == '\n') {
				return line.toString("ISO-8859-1").replace("\r", "");
			}
			line.write(b);
		}
		return line.size() > 0 ? line.toString("ISO-8859-1") : null;
	}
}
