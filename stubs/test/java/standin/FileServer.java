package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the game-data server and the font server: a small HTTP file server on this
 * machine (127.0.0.1) that serves one folder. GET sends a file with its Content-Length, HEAD
 * answers with the Content-Length only, and "Range: bytes=a-b" (or "a-") gets 206 with that
 * part. Paths that leave the folder, folders and missing files get 404. Tests and tries start it
 * on {@link #PORT}, the port the URL settings of this build name.
 */
public final class FileServer implements HttpHandler {
	/** The fixed port that the download URL settings point at. */
	public static final int PORT = 18080;

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final File root;
	private final HttpServer server;

	private FileServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	/** Serves root on 127.0.0.1:port (0 picks a free port) until stop. */
	public static FileServer start(File root, int port) throws IOException {
		final FileServer fileServer = new FileServer(root, port);
		fileServer.server.start();
		return fileServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			final String method = exchange.getRequestMethod();
			final boolean head = "HEAD".equals(method);
			if (!head && !"GET".equals(method)) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			final File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			final long length = file.length();
			long first = 0;
			long last = length - 1;
			int status = 200;
			final String range = exchange.getRequestHeaders().getFirst("Range");
			final Matcher m = (range == null ? null : RANGE.matcher(range.trim()));
			if (m != null && m.matches() && (m.group(1).length() != 0 || m.group(2).length() != 0)) {
				if (m.group(1).length() == 0) {
					// "bytes=-n" asks for the last n bytes.
					first = Math.max(0, length - Long.parseLong(m.group(2)));
				} else {
					first = Long.parseLong(m.group(1));
					if (m.group(2).length() != 0) {
						last = Math.min(last, Long.parseLong(m.group(2)));
					}
				}
				if (first >= length || first > last) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
			}
			final long count = last - first + 1;
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (head) {
				exchange.getResponseHeaders().set("Content-Length", Long.toString(count));
				exchange.sendResponseHeaders(status, -1);
				return;
			}
			exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
			final RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				final OutputStream out = exchange.getResponseBody();
				final byte[] buffer = new byte[65536];
				in.seek(first);
				long left = count;
				while (left > 0) {
					final int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
					if (n < 0) {
						break;
					}
					out.write(buffer, 0, n);
					left -= n;
				}
			} finally {
				in.close();
			}
		} finally {
			exchange.close();
		}
	}

	/** Serves the folder given as the first argument on PORT (or the second argument). */
	public static void main(String[] args) throws IOException {
		final FileServer fileServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
		System.out.println("serving " + fileServer.root + " on http://127.0.0.1:" + fileServer.getPort() + "/");
	}
}
