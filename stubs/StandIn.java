// Stand-in of the two servers the app talks to and that can't be had here, started from the
// project's folder with: java stubs/StandIn.java [station data file, default stubs/station.properties]
// - the station API, over HTTPS on 127.0.0.1:443 with the certificate in stubs/radio-api.p12:
//   GET /clientes/api/app-android-api.php?id=N answers the JSON array that Player.LoadConteudo
//   reads, built from the data file's N.* keys, read anew on each request; 404 for an unknown id;
// - the radio's stream server, over HTTP on 127.0.0.1:8000: /radio is an endless MP3 stream
//   (stubs/tone.mp3, one second long, once a second); any other path is that file of stubs/
//   (artwork, the HLS playlist live.m3u8 and its MP3 segments), else 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    static final String[] FIELDS = {"url", "site", "face", "whats", "hls", "artista", "musica", "imagem"};
    static final Path HOME = Path.of("stubs");

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/station.properties");

        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(HOME.resolve("radio-api.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api.createContext("/clientes/api/app-android-api.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            Properties station = new Properties();
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(data.toFile()), StandardCharsets.UTF_8)) {
                station.load(in);
            }
            if (station.getProperty(id + ".url") == null) {
                send(exchange, 404, "[]".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder json = new StringBuilder("[{");
            for (String field : FIELDS) {
                String value = station.getProperty(id + "." + field, "null").replace("\\", "\\\\").replace("\"", "\\\"");
                json.append(json.length() > 2 ? "," : "").append('"').append(field).append("\":\"").append(value).append('"');
            }
            send(exchange, 200, json.append("}]").toString().getBytes(StandardCharsets.UTF_8));
        });
        api.start();

        HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        stream.setExecutor(Executors.newCachedThreadPool());
        stream.createContext("/radio", exchange -> {
            byte[] tone = Files.readAllBytes(HOME.resolve("tone.mp3"));
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                while (true) {
                    out.write(tone);
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException listenerLeft) {
                // The player closed the stream.
            }
        });
        stream.createContext("/", exchange -> {
            Path file = HOME.resolve(new File(exchange.getRequestURI().getPath()).getName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        stream.start();
        System.out.println("Stand-in: station API on https://radio-api.example:443, stream on http://127.0.0.1:8000");
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
