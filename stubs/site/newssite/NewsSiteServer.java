/*
 * Stand-in for the news site (news.example and newsportal.example, which stubs/hosts points at
 * this machine). It serves the feed pages and the articles of stubs/articles.json on
 * 127.0.0.1:80, computed from that file, and keeps the path of every request it answers.
 */
package newssite;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsSiteServer {
    public static final int PAGE_SIZE = 3;

    private static final Pattern FEED_PAGE = Pattern.compile("/page-api-feeds/page/(\\d+)/");
    private static final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer mServer;

    /**
     * Starts the server once; later calls leave the running one as it is.
     */
    public static synchronized void Start() throws IOException {
        if (mServer != null)
            return;

        final JsonArray articles = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/articles.json")), StandardCharsets.UTF_8),
                JsonArray.class);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "news-site");
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", exchange -> Answer(exchange, articles));
        mServer.start();
    }

    public static synchronized void Stop() {
        if (mServer != null)
            mServer.stop(0);
        mServer = null;
    }

    /**
     * Path and query of each request answered so far, oldest first.
     */
    public static List<String> Requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private static void Answer(HttpExchange exchange, JsonArray articles) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        mRequests.add(exchange.getRequestURI().toString());

        Matcher feed = FEED_PAGE.matcher(path);
        if (feed.matches()) {
            Send(exchange, 200, "application/json", FeedPage(articles, Integer.parseInt(feed.group(1)), Param(query, "category")));
            return;
        }

        int index = 0;
        while (index < articles.size() && !path.equals(LinkPath(articles, index)))
            index++;
        String action = Param(query, "action");
        if (index < articles.size() && "1".equals(action)) {
            Send(exchange, 200, "application/json", articles.get(index).toString());
        } else if (index < articles.size() && "2".equals(action)) {
            Send(exchange, 200, "text/html; charset=utf-8", ArticlePage(articles, index));
        } else {
            Send(exchange, 404, "text/plain", "Not Found");
        }
    }

    private static String FeedPage(JsonArray articles, int page, String category) {
        JsonArray chosen = new JsonArray();
        JsonElement wanted = new Gson().toJsonTree(category);
        for (JsonElement element : articles) {
            if (category == null || element.getAsJsonObject().getAsJsonArray("Category").contains(wanted))
                chosen.add(element);
        }
        int count = (chosen.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray news = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < chosen.size() && i < page * PAGE_SIZE; i++)
            news.add(chosen.get(i));

        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("Current", page);
        pageInfo.addProperty("Count", count);
        JsonObject feed = new JsonObject();
        feed.add("Page", pageInfo);
        feed.add("News", news);
        return feed.toString();
    }

    /**
     * The article's page, with a link to the next article on the portal's host and one elsewhere.
     */
    private static String ArticlePage(JsonArray articles, int index) {
        JsonObject article = articles.get(index).getAsJsonObject();
        String next = LinkPath(articles, (index + 1) % articles.size());
        return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + article.get("Title").getAsString() + "</h1>"
                + "<p>" + article.get("Author").getAsString() + ", " + article.get("Date").getAsString() + "</p>"
                + "<p>Baca juga: <a href=\"http://newsportal.example" + next + "\">berita berikutnya</a>"
                + " atau <a href=\"http://other.example/\">situs lain</a>.</p></body></html>";
    }

    private static String LinkPath(JsonArray articles, int index) {
        return java.net.URI.create(articles.get(index).getAsJsonObject().get("Link").getAsString()).getPath();
    }

    private static String Param(String query, String name) {
        if (query == null)
            return null;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                try {
                    return URLDecoder.decode(parts[1], "UTF-8");
                } catch (IOException ex) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    private static void Send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
