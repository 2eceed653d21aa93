// Stand-in for the station directory, news and ad servers and the stations' streams, which can't
// be had here. JDK only: java stubs/StationServer.java PORT (0: a free one; the port is printed).
// Reads stations.txt (name|genre|bitrate|hot or -), news.txt, ad.txt (text, then URL) and tone.mp3
// from the folder it is started in, or the one given second.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class StationServer {
	static Path dir;
	static String streams;

	public static void main(String[] args) throws IOException {
		dir = Paths.get(args.length > 1 ? args[1] : "stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		int port = server.getAddress().getPort();
		streams = "http://localhost:" + port + "/stream/";
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/hotpicks", ex -> send(ex, "text/plain", stations(f -> f[3].equals("hot"))));
		server.createContext("/search", ex -> {
			String raw = ex.getRequestURI().getRawQuery();
			String q = raw == null || !raw.startsWith("q=") ? "" : URLDecoder.decode(raw.substring(2), "UTF-8").toLowerCase();
			send(ex, "text/plain", stations(f -> f[0].toLowerCase().contains(q) || f[1].toLowerCase().contains(q)));
		});
		server.createContext("/news", ex -> send(ex, "text/plain", Files.readAllBytes(dir.resolve("news.txt"))));
		server.createContext("/ad", ex -> send(ex, "text/plain", Files.readAllBytes(dir.resolve("ad.txt"))));
		// the tone a few times over, then the stream ends
		server.createContext("/stream/", ex -> {
			byte[] tone = Files.readAllBytes(dir.resolve("tone.mp3"));
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(200, 3L * tone.length);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 3; i++) {
					out.write(tone);
				}
			} catch (IOException stopped) {
				// the listener went away
			}
		});
		server.start();
		System.out.println("Station server on port " + port);
	}

	// The stations that match, a line each: name|url|genre|bitrate, the url a stream of this server.
	static byte[] stations(Predicate<String[]> match) throws IOException {
		StringBuilder out = new StringBuilder();
		List<String> lines = Files.readAllLines(dir.resolve("stations.txt"));
		for (int i = 0; i < lines.size(); i++) {
			String[] f = lines.get(i).split("\\|");
			if (f.length == 4 && match.test(f)) {
				out.append(f[0]).append('|').append(streams).append(i).append('|').append(f[1]).append('|').append(f[2]).append('\n');
			}
		}
		return out.toString().getBytes("UTF-8");
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
