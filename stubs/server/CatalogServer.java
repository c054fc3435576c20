/*
 * Every answer is read from the data folder at request time, so a data file changed while the
 * server runs is served changed at once; posts change no rows, they only count events or add files
 * under quotes/.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the catalog server (the vendor's REST API and its pre-built JSON dumps): a small
 * HTTP server on the loopback interface, serving a data folder.
 *
 * Data folder:
 *   version.json            the object answered at version/current.json
 *   user_info.json          the object answered at user_info.json
 *   api/[server path].json  a JSON array of rows for each list endpoint (e.g. api/furnitures.json,
 *                           api/accessorization/locations.json); a row may hold "updated_at"
 *                           (seconds) for the diff calls; an endpoint without a file has no rows
 *   any other file          served by its path (media: models, textures, photos, .proj files);
 *                           "{base}" in a served JSON file stands for this server's base URL
 *   quotes/                 where posted quotes are written, one [id].json each
 *
 * Answers:
 *   GET  jsons.json                     one {endpoint, file_url, file_size} per api/ file
 *   GET  cached/[server path].json      the api/ file itself (what file_url points at)
 *   GET  version/current.json, user_info.json, time/current.json ({"date": now in seconds})
 *   GET  [server path]/diff.json?timestamp=T      the rows updated after T (all rows when T is 0)
 *   GET  [server path]/to_remove.json?ids=1,2&timestamp=T   {"ids": [the given ids no longer served]}
 *   POST security                       the "download complete" event: counted, 200
 *   POST connectors/ecolix/[name]       stores the quote, answers its new id in the "result" header
 *   GET  [path]                         the file at that path in the data folder, else 404
 *
 * Start: {@code new CatalogServer(dataFolder).start(0)} (0 = any free port), then {@link #baseUrl()};
 * or {@code java server.CatalogServer DATA_FOLDER [PORT]}.
 */
public class CatalogServer
{
    private final File dataFolder;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Quote ids count from 1 at each start, and handlePost skips ids whose file already exists:
     * with quotes/1.json and quotes/2.json left from a run, the next quote gets 3.
     */
    private final AtomicInteger quoteIds = new AtomicInteger();
    private final AtomicInteger downloadCompleteEvents = new AtomicInteger();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public CatalogServer(File dataFolder)
    {
        this.dataFolder = dataFolder;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1)
        {
            System.err.println("usage: CatalogServer DATA_FOLDER [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        CatalogServer server = new CatalogServer(new File(args[0]));
        server.start(port);
        System.out.println("Catalog server stand-in on " + server.baseUrl() + " serving " + args[0]);
    }

    /**
     * Binds 127.0.0.1:[port] (0 takes a free port) and starts serving.
     */
    public CatalogServer start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // Up to four requests run at once on this pool, which is why the request log and the
        // choice of a quote file are synchronized on this server.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public void stop()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    /**
     * Base URL of the API, ending with "/".
     */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int downloadCompleteEvents()
    {
        return downloadCompleteEvents.get();
    }

    /**
     * Method and path of each request received, in order.
     */
    public synchronized List<String> requests()
    {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this)
            {
                requests.add(method + " " + path);
            }
            if ("POST".equals(method))
            {
                handlePost(exchange, path);
            }
            else if ("GET".equals(method) || "HEAD".equals(method))
            {
                handleGet(exchange, path, query);
            }
            else
            {
                send(exchange, 405, "text/plain", new byte[0]);
            }
        }
        catch (RuntimeException e)
        {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    private void handlePost(HttpExchange exchange, String path) throws IOException
    {
        byte[] body = readAll(exchange.getRequestBody());
        if (path.equals("security"))
        {
            downloadCompleteEvents.incrementAndGet();
            sendJson(exchange, new JsonObject());
        }
        else if (path.startsWith("connectors/ecolix/"))
        {
            JsonElement quote = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            File quotes = new File(dataFolder, "quotes");
            quotes.mkdirs();
            int id;
            File target;
            synchronized (this)
            {
                do
                {
                    id = quoteIds.incrementAndGet();
                    target = new File(quotes, id + ".json");
                }
                while (target.exists());
                Files.write(target.toPath(), gson.toJson(quote).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("result", String.valueOf(id));
            sendJson(exchange, new JsonObject());
        }
        else
        {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void handleGet(HttpExchange exchange, String path, Map<String, String> query) throws IOException
    {
        if (path.equals("jsons.json"))
        {
            sendJson(exchange, jsons());
        }
        else if (path.equals("version/current.json"))
        {
            sendFile(exchange, new File(dataFolder, "version.json"));
        }
        else if (path.equals("user_info.json"))
        {
            sendFile(exchange, new File(dataFolder, "user_info.json"));
        }
        else if (path.equals("time/current.json"))
        {
            JsonObject date = new JsonObject();
            date.addProperty("date", System.currentTimeMillis() / 1000);
            sendJson(exchange, date);
        }
        else if (path.startsWith("cached/") && path.endsWith(".json"))
        {
            sendFile(exchange, new File(dataFolder, "api/" + path.substring("cached/".length())));
        }
        else if (path.endsWith("/diff.json"))
        {
            long timestamp = parseLong(query.get("timestamp"));
            JsonArray diff = new JsonArray();
            for (JsonElement row : rows(endpointFile(path, "/diff.json")))
            {
                JsonElement updatedAt = row.getAsJsonObject().get("updated_at");
                // A row with no or null updated_at counts as time 0, so it is sent only when
                // timestamp is 0 or negative.
                long rowTime = updatedAt == null || updatedAt.isJsonNull() ? 0 : updatedAt.getAsLong();
                if (timestamp == 0 || rowTime > timestamp)
                {
                    diff.add(row);
                }
            }
            sendJson(exchange, diff);
        }
        else if (path.endsWith("/to_remove.json"))
        {
            Set<Long> served = new HashSet<>();
            for (JsonElement row : rows(endpointFile(path, "/to_remove.json")))
            {
                served.add(row.getAsJsonObject().get("id").getAsLong());
            }
            JsonArray removed = new JsonArray();
            String ids = query.get("ids");
            if (ids != null)
            {
                for (String id : ids.split(","))
                {
                    // E.g. ids=1,2,5 (or ids=1&ids=2&ids=5, joined by parseQuery) against rows
                    // with ids 1 and 2 gives {"ids":[5]}; blank entries are skipped, and a
                    // non-number throws, which handle answers with 500.
                    if (!id.trim().isEmpty() && !served.contains(Long.parseLong(id.trim())))
                    {
                        removed.add(Long.parseLong(id.trim()));
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.add("ids", removed);
            sendJson(exchange, result);
        }
        else
        {
            sendFile(exchange, new File(dataFolder, path));
        }
    }

    /**
     * One entry per endpoint data file under api/.
     */
    private JsonArray jsons()
    {
        JsonArray list = new JsonArray();
        File api = new File(dataFolder, "api");
        List<File> files = new ArrayList<>();
        collect(api, files);
        for (File file : files)
        {
            String relative = api.toURI().relativize(file.toURI()).getPath();
            // E.g. api/accessorization/locations.json gives relative
            // accessorization/locations.json, endpoint accessorization/locations and file_url
            // baseUrl + cached/accessorization/locations.json.
            String endpoint = relative.substring(0, relative.length() - ".json".length());
            JsonObject entry = new JsonObject();
            entry.addProperty("endpoint", endpoint);
            entry.addProperty("file_url", baseUrl() + "cached/" + relative);
            entry.addProperty("file_size", file.length());
            list.add(entry);
        }
        return list;
    }

    private static void collect(File folder, List<File> out)
    {
        File[] children = folder.listFiles();
        if (children == null)
        {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
            {
                collect(child, out);
            }
            else if (child.getName().endsWith(".json"))
            {
                out.add(child);
            }
        }
    }

    private File endpointFile(String path, String suffix)
    {
        return new File(dataFolder, "api/" + path.substring(0, path.length() - suffix.length()) + ".json");
    }

    private JsonArray rows(File file) throws IOException
    {
        // An endpoint without a data file has no rows
        if (!file.isFile())
        {
            return new JsonArray();
        }
        return new JsonParser().parse(withBase(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))).getAsJsonArray();
    }

    /**
     * Data files name media by "{base}path", so that they point at this server whatever its port.
     */
    private String withBase(String json)
    {
        return json.replace("{base}", baseUrl());
    }

    private static long parseLong(String value)
    {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null)
        {
            return query;
        }
        for (String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // Repeated keys (ids=1&ids=2) are joined with commas.
            query.merge(key, value, (a, b) -> a + "," + b);
        }
        return query;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException
    {
        File canonical = file.getCanonicalFile();
        // The canonical path must lie under the data folder, so a path such as ../x that resolves
        // outside it gets 404 like a missing file.
        if (!canonical.toPath().startsWith(dataFolder.getCanonicalFile().toPath()) || !canonical.isFile())
        {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if (canonical.getName().endsWith(".json"))
        {
            send(exchange, 200, "application/json", withBase(new String(Files.readAllBytes(canonical.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(canonical.toPath()));
        }
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException
    {
        send(exchange, 200, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // A length of -1 tells HttpServer there is no body, as HEAD and empty answers need; a
        // length of 0 would make it send a chunked body instead.
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }
}
