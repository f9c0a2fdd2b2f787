/*
 * Stand-in for the game's world-ranking server, which is gone: it keeps the registered scores in
 * memory, one row a name with its best score, and ranks them, highest score first (equal scores
 * share a rank). The protocol is the one RankingManager speaks:
 *   POST regist  name, score, nation  -> the name's rank, then the rows within 5 ranks of it
 *   GET  list    name, score          -> the name's rank (or the score's, or 0 without a name),
 *                                       then the top 100 rows
 * A reply is the rank on its first line, then "rank TAB name TAB score TAB nation" lines.
 * While in maintenance it answers 503.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingStandIn extends StandIn {
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    private final Map<String, String> nations = new LinkedHashMap<>();
    public volatile boolean maintenance = false;

    private int rankOf(int score) {
        int higher = 0;
        for (int other : scores.values()) {
            if (other > score) {
                higher++;
            }
        }
        return higher + 1;
    }

    private List<String> ranked() {
        List<String> names = new ArrayList<>(scores.keySet());
        names.sort((a, b) -> scores.get(b) - scores.get(a));
        return names;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = params(exchange);
        if (maintenance) {
            reply(exchange, 503, "text/plain", "maintenance");
            return;
        }
        String name = in.getOrDefault("name", "").trim();
        int score;
        try {
            score = Integer.parseInt(in.getOrDefault("score", "0"));
        } catch (NumberFormatException ex) {
            reply(exchange, 400, "text/plain", "bad score");
            return;
        }
        int rank;
        int from = 1;
        int to = 100;
        if (path.endsWith("/regist") && "POST".equals(exchange.getRequestMethod())) {
            if (name.isEmpty() || name.contains("\t")) {
                reply(exchange, 400, "text/plain", "bad name");
                return;
            }
            scores.merge(name, score, Math::max);
            nations.put(name, in.getOrDefault("nation", "99"));
            rank = rankOf(scores.get(name));
            from = rank - 5;
            to = rank + 5;
        } else if (path.endsWith("/list")) {
            rank = name.isEmpty() ? 0 : rankOf(scores.containsKey(name) ? scores.get(name) : score);
        } else {
            reply(exchange, 404, "text/plain", "no such page");
            return;
        }
        StringBuilder out = new StringBuilder().append(rank).append('\n');
        for (String row : ranked()) {
            int rowRank = rankOf(scores.get(row));
            if (from <= rowRank && rowRank <= to) {
                out.append(rowRank).append('\t').append(row).append('\t').append(scores.get(row))
                        .append('\t').append(nations.get(row)).append('\n');
            }
        }
        reply(exchange, 200, "text/plain", out.toString());
    }
}
