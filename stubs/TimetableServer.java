// Stand-in replacement of the timetable server (time1.eavsrl.it) that the app posts to,
// for runs and tries on this machine. Plain JDK 17, no libraries.
// Start from the checkout root: java stubs/TimetableServer.java PORT [path/to/stations.txt]
// Listens on 127.0.0.1 only; answers POST /Home/Create, also when sent as a proxy request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;

public class TimetableServer {

    /** One line of the made-up timetable; times are minutes since midnight. */
    static final class Line {
        final int[] stations;   // ordered ids, starting at Napoli
        final int first, last;  // first and last departure from each end
        final int headway, hop; // minutes between trains / between stations
        final int base;         // train number: base + 2 * run, +1 towards Napoli

        Line(int[] stations, int first, int last, int headway, int hop, int base) {
            this.stations = stations; this.first = first; this.last = last;
            this.headway = headway; this.hop = hop; this.base = base;
        }

        int indexOf(int id) {
            for (int i = 0; i < stations.length; i++) if (stations[i] == id) return i;
            return -1;
        }
    }

    // Napoli - Sorrento and Napoli - Baiano, every 30 min from each end. Both start at
    // Porta Nolana, Garibaldi; a change is made at Garibaldi.
    static final Line[] LINES = {
        new Line(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22},
                 6 * 60, 21 * 60 + 30, 30, 3, 1000),
        new Line(new int[] {1, 2, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35},
                 6 * 60 + 10, 21 * 60 + 10, 30, 4, 2000),
    };

    // STRICT: 31/02 is an error, not 28/02
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    static final Set<Integer> ids = new HashSet<>(); // station ids read from stations.txt

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String path = args.length > 1 ? args[1] : "src/main/res/raw/stations.txt";
        for (String row : Files.readAllLines(Paths.get(path)))
            if (row.contains(";")) ids.add(Integer.parseInt(row.substring(0, row.indexOf(';')).trim()));
        for (Line line : LINES)
            for (int id : line.stations)
                if (!ids.contains(id)) throw new IllegalStateException("station " + id + " not in " + path);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // The JDK server matches contexts on the URI path, so a proxy request
        // "POST http://time1.eavsrl.it/Home/Create" also has path /Home/Create.
        server.createContext("/", TimetableServer::handle);
        server.start();
        System.out.println("Listening on 127.0.0.1:" + port + ", " + ids.size() + " stations");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!"/Home/Create".equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "not found");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, "method not allowed");
            } else {
                String json = answer(new String(body, StandardCharsets.UTF_8));
                send(ex, json == null ? 400 : 200, json == null ? "bad request" : json);
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Reads one key of the small flat JSON object; null when missing. */
    static String field(String json, String key, String valueRegex) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*" + valueRegex).matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The JSON answer, or null when the body cannot be read (HTTP 400). */
    static String answer(String body) {
        String json = body.trim();
        if (!json.startsWith("{") || !json.endsWith("}")) return null;
        String data = field(json, "data", "\"([^\"]*)\"");
        String ora = field(json, "ora", "\"([^\"]*)\"");
        String from = field(json, "origine", "(-?\\d{1,9})\\s*[,}]");
        String to = field(json, "destinazione", "(-?\\d{1,9})\\s*[,}]");
        if (data == null || ora == null || from == null || to == null) return null;
        LocalDate date;
        int minute;
        try {
            date = LocalDate.parse(data, DATE);
            minute = LocalTime.parse(ora, TIME).toSecondOfDay() / 60;
        } catch (RuntimeException e) {
            return null;
        }
        int o = Integer.parseInt(from), d = Integer.parseInt(to);
        StringBuilder out = new StringBuilder("{\"CorsePercorso\":[");
        if (o != d && ids.contains(o) && ids.contains(d)) addTrips(out, date, minute, o, d);
        return out.append("]}").toString();
    }

    static Line lineWith(int a, int b) {
        for (Line line : LINES) if (line.indexOf(a) >= 0 && (b < 0 || line.indexOf(b) >= 0)) return line;
        return null;
    }

    /** First train from "from" towards "to" leaving at or after minute "earliest":
     *  {departure, arrival, train number}; null when the last one has gone. */
    static int[] nextRun(Line line, int from, int to, int earliest) {
        int i = line.indexOf(from), j = line.indexOf(to);
        boolean outward = i < j; // away from Napoli
        int offset = (outward ? i : line.stations.length - 1 - i) * line.hop; // end station to "from"
        int run = Math.max(0, Math.floorDiv(earliest - line.first - offset + line.headway - 1, line.headway));
        int start = line.first + run * line.headway;
        if (start > line.last) return null;
        int dep = start + offset, arr = dep + Math.abs(j - i) * line.hop;
        return new int[] {dep, arr, line.base + 2 * run + (outward ? 0 : 1)};
    }

    static void addTrips(StringBuilder out, LocalDate date, int earliest, int o, int d) {
        Line first = lineWith(o, d), second = null;
        int change = d;
        if (first == null) { // no line has both: change at the last station both lines have
            first = lineWith(o, -1);
            second = lineWith(d, -1);
            if (first == null || second == null) return;
            for (int id : first.stations) if (second.indexOf(id) >= 0) change = id;
            if (change == d) return;
        }
        for (int count = 0; count < 4; count++) { // up to 4 trips
            int[] leg1 = nextRun(first, o, change, earliest);
            if (leg1 == null) return; // the last train has gone
            int[] leg2 = second == null ? leg1 : nextRun(second, change, d, leg1[1]);
            if (leg2 == null) return; // no connection left
            if (count > 0) out.append(',');
            out.append("{\"partenza\":").append(stamp(date, leg1[0]))
               .append(",\"arrivo\":").append(stamp(date, leg2[1]))
               .append(",\"origine\":").append(o).append(",\"destinazione\":").append(d)
               .append(",\"percorsi\":[").append(leg(date, leg1, o, change));
            if (second != null) out.append(',').append(leg(date, leg2, change, d));
            out.append("]}");
            earliest = leg1[0] + 1;
        }
    }

    static String leg(LocalDate date, int[] run, int from, int to) {
        int codice = run[2];
        // No randomness, all from the train number: one train in five is 2 to 8 minutes
        // late; a number divisible by 97 (only 2037) is suppressed.
        boolean soppressa = codice % 97 == 0;
        int ritardo = !soppressa && codice % 5 == 0 ? 2 + codice % 7 : 0;
        return "{\"codice\":" + codice + ",\"origine\":" + from + ",\"destinazione\":" + to
                + ",\"partenzaOrigine\":" + stamp(date, run[0]) + ",\"arrivoDestinazione\":" + stamp(date, run[1])
                + ",\"ritardo\":" + ritardo + ",\"soppressa\":" + soppressa + "}";
    }

    /** "/Date(epoch ms)/" for a minute of the day, in the JVM's default time zone. */
    static String stamp(LocalDate date, int minutes) {
        long ms = date.atStartOfDay().plusMinutes(minutes).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return "\"/Date(" + ms + ")/\"";
    }
}
