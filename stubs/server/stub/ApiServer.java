/*
 * Stand-in for the app's PHP API server, which can't be had here: a small HTTPS server on
 * localhost, started by the tests and by the start command. It holds the GIFs in stubs/gifs and
 * serves their files under /gifs/; form posts to /api.php are answered from its state, in JSON
 * under "HD_WALLPAPER".
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    public static class Gif {

        public final String id, tags, name;
        public int downloads;
        public final Map<String, Float> ratings = new LinkedHashMap<>();

        Gif(String id, String tags, String name, int downloads) {
            this.id = id;
            this.tags = tags;
            this.name = name;
            this.downloads = downloads;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final File GIF_DIR = new File("stubs/gifs");

    public final Map<String, Gif> gifs = new LinkedHashMap<>();
    /** Each report as {gif id, text, session id}. */
    public final List<String[]> reports = new ArrayList<>();
    private final HttpsServer server;

    public ApiServer() throws Exception {
        for (Gif gif : new Gif[]{new Gif("1", "cat,funny", "cat", 41), new Gif("2", "dog,Funny,cute", "dog", 1234), new Gif("3", "sky,nature", "sky", 2500000)})
        {
            gifs.put(gif.id, gif);
        }
        gifs.get("2").ratings.put("device-0", 4f);
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/api.php", this::api);
        server.createContext("/gifs/", this::file);
        server.start();
    }

    public String url(String path) {
        return "https://localhost:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The keys of the keystore that the build makes. Under Robolectric, Conscrypt is the first
     * security provider and the JDK's own TLS no longer works, so Conscrypt's is taken there.
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance(new File("target/stub.p12"), PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        Gif gif = gifs.get(form.get("gif_id"));
        String device = form.get("device_id");
        String session = form.get("session_id");
        JSONArray reply = new JSONArray();
        try
        {
            switch (form.get("method_name"))
            {
                case "download_gif":
                    gif.downloads++;
                    // falls through: the reply is the GIF's counted entry
                case "get_single_gif":
                    reply.put(entry(gif));
                    break;
                case "gif_rate":
                    boolean already = gif.ratings.containsKey(device);
                    if (!already)
                    {
                        gif.ratings.put(device, Float.parseFloat(form.get("rate")));
                    }
                    reply.put(new JSONObject().put("success", "true").put("rate_avg", average(gif))
                            .put("msg", already ? "You have already rated this GIF" : "Thanks for your rating"));
                    break;
                case "get_gif_rate":
                    reply.put(new JSONObject().put("success", "true").put("msg", "").put("user_rate", gif.ratings.getOrDefault(device, 0f)));
                    break;
                case "user_report":
                    if (!session.isEmpty())
                    {
                        reports.add(new String[]{form.get("gif_id"), form.get("report"), session});
                    }
                    reply.put(new JSONObject().put("success", "1").put("login_status", session.isEmpty() ? "0" : "1")
                            .put("msg", session.isEmpty() ? "Please sign in first" : "Thanks, your report was sent"));
                    break;
                case "get_search_gif":
                    String query = form.get("search_text").toLowerCase(Locale.ROOT);
                    for (Gif each : gifs.values())
                    {
                        if (Arrays.stream(each.tags.toLowerCase(Locale.ROOT).split(",")).anyMatch(tag -> tag.contains(query)))
                        {
                            reply.put(entry(each));
                        }
                    }
                    break;
            }
            send(exchange, 200, new JSONObject().put("HD_WALLPAPER", reply).toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject entry(Gif gif) throws Exception {
        byte[] image = Files.readAllBytes(new File(GIF_DIR, gif.name + ".gif").toPath());
        // A GIF's header holds its width and height as little-endian 16-bit numbers at bytes 6 to 9.
        int width = (image[6] & 0xFF) | (image[7] & 0xFF) << 8;
        int height = (image[8] & 0xFF) | (image[9] & 0xFF) << 8;
        return new JSONObject().put("id", gif.id).put("gif_tags", gif.tags)
                .put("gif_image", url("gifs/" + gif.name + ".gif")).put("gif_thumb", url("gifs/" + gif.name + "_thumb.gif"))
                .put("total_download", String.valueOf(gif.downloads)).put("rate_avg", String.valueOf(average(gif)))
                .put("resolution", width + "X" + height).put("size", String.format(Locale.US, "%.1f KB", image.length / 1024.0));
    }

    private static double average(Gif gif) {
        return gif.ratings.values().stream().mapToDouble(Float::doubleValue).average().orElse(0);
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(GIF_DIR, exchange.getRequestURI().getPath().substring("/gifs/".length()));
        exchange.getResponseHeaders().set("Content-Type", "image/gif");
        if ("cut".equals(exchange.getRequestURI().getQuery()))
        {
            // A download that breaks mid-copy: part of the file, then the connection drops.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[800]);
            exchange.getResponseBody().flush();
            throw new IOException("cut");
        }
        send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
