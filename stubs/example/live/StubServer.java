/*
 * Each request rereads the table and keeps lines of the path's kind (coin for shouZhiDetail,
 * credit otherwise), uid and month. Every kept amount goes into income or spending whatever the
 * status asked, while only status-matching rows are paged, five at a time, into the JSON that Data
 * reads.
 */
package example.live;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server (live.example), JDK only. It answers MainHttpUtil's two detail
 * requests from stubs/details.tsv: the rows of the asked uid, month and status, newest first, a
 * page at a time, with the month's income and spending. Row months count from the current one.
 */
public class StubServer {
    static final int PAGE_SIZE = 5;

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Appapi/Detail/", StubServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        boolean coin = exchange.getRequestURI().getPath().endsWith("/shouZhiDetail");
        List<Map.Entry<Long, String>> rows = new ArrayList<>();
        int income = 0, expend = 0;
        // columns: kind, uid, type, amount, months from now, "dd HH:mm", resource
        for (String line : Files.readAllLines(Paths.get("stubs/details.tsv"))) {
            String[] f = line.split("\t");
            if (!f[0].equals(coin ? "coin" : "credit") || !f[1].equals(query.get("uid")))
                continue;
            Calendar month = Calendar.getInstance();
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, Integer.parseInt(f[4]));
            String date = new SimpleDateFormat("yyyy-MM").format(month.getTime());
            if (!date.equals(query.get("date")))
                continue;
            int amount = Integer.parseInt(f[3]);
            if (f[2].equals("add"))
                income += amount;
            else
                expend += amount;
            if (query.get("status").isEmpty() || query.get("status").equals(f[2])) {
                long time = new SimpleDateFormat("yyyy-MM dd HH:mm").parse(date + " " + f[5], new ParsePosition(0)).getTime() / 1000;
                rows.add(new AbstractMap.SimpleEntry<>(time, String.format("{\"type\":\"%s\",\"%s\":\"%d\",\"%s\":%d,\"resource\":\"%s\"}",
                        f[2], coin ? "coin_num" : "credit_num", amount, coin ? "create_time" : "add_time", time, f[6])));
            }
        }
        rows.sort(Map.Entry.comparingByKey(Comparator.reverseOrder()));
        int from = Math.min(rows.size(), (Integer.parseInt(query.get("page")) - 1) * PAGE_SIZE);
        byte[] body = ("{\"code\":0,\"msg\":\"\",\"income\":\"" + income + "\",\"expend\":\"" + expend + "\",\"list\":["
                + rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)).stream().map(Map.Entry::getValue)
                .collect(Collectors.joining(",")) + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
