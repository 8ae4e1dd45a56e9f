// Stand-in for the attendance server that the app talks to (the real one can't be had here):
// keeps employees, clockings, requests and messages in memory and answers the requests of
// shared/SERVER.md from them.
//
// Run: java stubs/server/attendance/AttendanceServer.java <data file> <port>
// Tests: AttendanceServer.start(dataFile, 0), then port(), clockings(), requests(), stop().
package attendance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttendanceServer {
    static final String UNKNOWN = "<unknown appid>", EMPTY = "<empty>", NOT_SUPPORTED = "<not support function>",
            ERROR = "<error>", CRLF = "\r\n";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"),
            DAY8 = DateTimeFormatter.BASIC_ISO_DATE, DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy"),
            DMY2 = DateTimeFormatter.ofPattern("dd.MM.yy"), HM = DateTimeFormatter.ofPattern("HH:mm"),
            REQ_TIME = DateTimeFormatter.ofPattern("H:mm");

    static final class Employee {
        int pid;
        String name, appId;
        double leave;
        boolean manager;
        final List<String> messages = new ArrayList<>();
    }

    record Key(String position, String code, String name, String shortName, String colour) {
    }

    record Absence(String code, String name, boolean countsLeave, String colour) {
    }

    static final class Clocking {
        int pid;
        long seq;
        LocalDateTime time;
        String code, lon, lat, project;
    }

    static final class Request {
        int id, pid, type, status;
        String date, time, code, comment;
        LocalDate from, to;
        LocalTime at;
    }

    /** State of an employee on a day: 0 present, 1 absent, 2 unknown, 3 excused. */
    record Status(int state, String time, String absence) {
    }

    // data from the file
    private int iClockVers;
    private boolean projectsOn, requestsOn;
    private final List<Employee> employees = new ArrayList<>();
    private final List<Key> keys = new ArrayList<>();
    private final Map<String, Key> keyByCode = new HashMap<>();
    private final Map<String, Absence> absences = new LinkedHashMap<>();
    private final Map<String, String> projects = new LinkedHashMap<>(), works = new LinkedHashMap<>(),
            costCentres = new LinkedHashMap<>();
    private final int[] targets = new int[8];
    // data from the clients
    private final List<Clocking> clockings = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private long nextSeq = 1;
    private int nextRequestId = 1;

    private HttpServer http;
    private ExecutorService pool;

    // ---------------------------------------------------------------- lifecycle and test API

    public static AttendanceServer start(Path dataFile, int port) throws IOException {
        AttendanceServer s = new AttendanceServer();
        s.load(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> clockings() {
        List<String> out = new ArrayList<>();
        for (Clocking c : clockings)
            out.add(c.pid + "\t" + STAMP.format(c.time) + "\t" + c.code + "\t" + c.lon + "\t" + c.lat + "\t" + c.project);
        return out;
    }

    public synchronized List<String> requests() {
        List<String> out = new ArrayList<>();
        for (Request r : requests)
            out.add(r.id + "\t" + r.pid + "\t" + r.type + "\t" + r.date + "\t" + r.time + "\t" + r.code + "\t"
                    + r.comment + "\t" + r.status);
        return out;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java AttendanceServer.java <data file> <port>");
            System.exit(2);
        }
        AttendanceServer s = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("listening on 127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- data file

    private void load(Path file) throws IOException {
        int n = 0;
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].strip();
            try {
                record(f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": bad line '" + raw + "': " + e.getMessage(), e);
            }
        }
    }

    private void record(String[] f) {
        switch (f[0]) {
            case "option" -> {
                need(f, 3);
                switch (f[1]) {
                    case "iClockVers" -> iClockVers = Integer.parseInt(f[2]);
                    case "projects" -> projectsOn = onOff(f[2]);
                    case "requests" -> requestsOn = onOff(f[2]);
                    default -> throw new IllegalArgumentException("unknown option " + f[1]);
                }
            }
            case "employee" -> {
                need(f, 6);
                Employee e = new Employee();
                e.pid = Integer.parseInt(f[1]);
                e.name = f[2];
                e.appId = f[3];
                e.leave = Double.parseDouble(f[4]);
                e.manager = yesNo(f[5]);
                employees.add(e);
            }
            case "functionkey" -> {
                need(f, 6);
                Key k = new Key(f[1], f[2], f[3], f[4], String.valueOf(Long.parseLong(f[5])));
                keys.add(k);
                keyByCode.putIfAbsent(k.code(), k);
            }
            case "absence" -> {
                need(f, 5);
                absences.put(f[1], new Absence(f[1], f[2], yesNo(f[3]), String.valueOf(Long.parseLong(f[4]))));
            }
            case "project" -> codeName(f, projects);
            case "work" -> codeName(f, works);
            case "costcenter" -> codeName(f, costCentres);
            case "target" -> {
                need(f, 3);
                int day = Integer.parseInt(f[1]);
                if (day < 1 || day > 7) throw new IllegalArgumentException("weekday must be 1..7");
                targets[day] = Integer.parseInt(f[2]);
            }
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private static void codeName(String[] f, Map<String, String> into) {
        need(f, 3);
        into.put(f[1], f[2]);
    }

    private static void need(String[] f, int n) {
        if (f.length != n) throw new IllegalArgumentException("expected " + n + " fields, got " + f.length);
    }

    private static boolean onOff(String s) {
        if (s.equals("on") || s.equals("off")) return s.equals("on");
        throw new IllegalArgumentException("expected on/off");
    }

    private static boolean yesNo(String s) {
        if (s.equals("yes") || s.equals("no")) return s.equals("yes");
        throw new IllegalArgumentException("expected yes/no");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String reply;
            try {
                reply = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Cookie"), body);
                if (reply == null) {
                    status = 404;
                    reply = "not found";
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = "internal error: " + e;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0)
                ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The reply for a request, or null for an unknown path (404). */
    private synchronized String answer(String method, String path, Map<String, String> q, String cookie, String body) {
        String sn = q.getOrDefault("SN", "");
        if (sn.startsWith("MACTEL"))
            sn = sn.substring(6);
        String[] f = trimLineEnd(body).split("\t", -1);
        return switch (path) {
            case "/iclock/cdata" -> "GET".equalsIgnoreCase(method) ? options(sn) : bookings(sn, body);
            case "/iclock/getclocks.html", "/getclocks.html" -> clocks(cookieId(cookie), q.get("start"), q.get("end"));
            case "/iclock/GetOpenProjects" -> search(f, projects);
            case "/iclock/GetWorks" -> search(f, works);
            case "/iclock/GetCostCenters" -> search(f, costCentres);
            case "/iclock/GetEmplStatus" -> emplStatus(f);
            case "/iclock/GetRequestCodes" -> requestCodes(q.containsKey("SN") ? sn : field(f, 0));
            case "/iclock/SendRequest" -> sendRequest(f);
            case "/iclock/GetRequestStatus" -> requestStatus(f);
            case "/iclock/GetRequestsToManage" -> requestsToManage(f);
            case "/iclock/ManageRequest" -> manageRequest(f);
            default -> null;
        };
    }

    private static String trimLineEnd(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r'))
            end--;
        return s.substring(0, end);
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static String cookieId(String cookie) {
        if (cookie == null) return "";
        for (String part : cookie.split(";")) {
            part = part.strip();
            if (part.startsWith("NCSESSID=MACTEL=")) return part.substring("NCSESSID=MACTEL=".length());
        }
        return "";
    }

    // ---------------------------------------------------------------- model helpers

    private Employee byApp(String appId) {
        for (Employee e : employees)
            if (e.appId.equals(appId.strip())) return e;
        return null;
    }

    private Employee byPid(int pid) {
        for (Employee e : employees)
            if (e.pid == pid) return e;
        return null;
    }

    /** The employee named by a booking line's first field: an app id or "<PID>" and a person id. */
    private Employee byLineId(String id) {
        if (!id.startsWith("<PID>")) return byApp(id);
        try {
            return byPid(Integer.parseInt(id.substring(5).strip()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Clocking addClocking(int pid, LocalDateTime time, String code, String lon, String lat, String project) {
        Clocking c = new Clocking();
        c.pid = pid;
        c.seq = nextSeq++;
        c.time = time;
        c.code = code;
        c.lon = lon;
        c.lat = lat;
        c.project = project;
        clockings.add(c);
        return c;
    }

    /** The person's clockings of one day, by time (arrival order among equal times). */
    private List<Clocking> day(int pid, LocalDate d) {
        List<Clocking> out = new ArrayList<>();
        for (Clocking c : clockings)
            if (c.pid == pid && c.time.toLocalDate().equals(d))
                out.add(c);
        out.sort(Comparator.comparing((Clocking c) -> c.time).thenComparingLong(c -> c.seq));
        return out;
    }

    private static int minuteOfDay(Clocking c) {
        return c.time.getHour() * 60 + c.time.getMinute();
    }

    /** Worked minutes of a day: the sum of out - in over the complete pairs. */
    private int worked(int pid, LocalDate d) {
        List<Clocking> c = day(pid, d);
        int m = 0;
        for (int i = 0; i + 1 < c.size(); i += 2)
            m += minuteOfDay(c.get(i + 1)) - minuteOfDay(c.get(i));
        return m;
    }

    /** The absence of an accepted absence request covering the day (the latest such), or null. */
    private Absence absenceOn(int pid, LocalDate d) {
        Absence found = null;
        for (Request r : requests)
            if (r.pid == pid && r.type == 1 && r.status == 1 && !d.isBefore(r.from) && !d.isAfter(r.to))
                found = absence(r.code);
        return found;
    }

    private Absence absence(String code) {
        return absences.getOrDefault(code, new Absence(code, code, false, "0"));
    }

    private Status status(Employee e, LocalDate d) {
        Absence a = absenceOn(e.pid, d);
        if (a != null) return new Status(3, "", a.name());
        List<Clocking> c = day(e.pid, d);
        if (c.isEmpty()) return new Status(2, "", null);
        return new Status(c.size() % 2 == 1 ? 0 : 1, HM.format(c.get(c.size() - 1).time), null);
    }

    private static int weekdays(LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() <= 5)
                n++;
        return n;
    }

    /** Minutes as h:mm, hours unpadded, "-" before negative values. */
    static String hm(int minutes) {
        int a = Math.abs(minutes);
        return (minutes < 0 ? "-" : "") + a / 60 + ":" + String.format("%02d", a % 60);
    }

    /** Minutes as +h:mm or -h:mm. */
    static String signed(int minutes) {
        return (minutes < 0 ? "" : "+") + hm(minutes);
    }

    static String days(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** A coordinate as sent, empty when it is 0 (or not a number). */
    static String coord(String s) {
        try {
            return Double.parseDouble(s.strip()) == 0 ? "" : s.strip();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private String header(Request r) {
        if (r.type == 0) {
            Key k = keyByCode.get(r.code);
            return DMY.format(r.from) + " " + HM.format(r.at) + " " + (k != null ? k.name() : r.code);
        }
        return DMY.format(r.from) + " - " + DMY.format(r.to) + " " + absence(r.code).name();
    }

    // ---------------------------------------------------------------- requests of SERVER.md

    /** GET /iclock/cdata?SN=MACTEL<id>: options, function keys and waiting messages. */
    private String options(String id) {
        Employee e = byApp(id);
        if (e == null) return UNKNOWN;
        StringBuilder sb = new StringBuilder("iClockVers=" + iClockVers + CRLF);
        if (projectsOn)
            sb.append("ProjectEnabled").append(CRLF);
        if (requestsOn)
            sb.append("reqsup").append(CRLF);
        sb.append("#function_keys").append(CRLF);
        for (Key k : keys)
            sb.append(k.position()).append('#').append(k.code()).append('#').append(k.name()).append('#')
                    .append(k.shortName()).append('#').append(k.colour()).append('#').append(CRLF);
        sb.append("#end_function_keys").append(CRLF);
        for (String m : e.messages)
            sb.append("DATA ADD MESSAGE MSG=").append(m).append(CRLF);
        e.messages.clear();
        return sb.toString();
    }

    /** POST /iclock/cdata?...&table=ATTLOG_MOBILE: a booking, an info request or an offline batch. */
    private String bookings(String id, String body) {
        if (byApp(id) == null) return UNKNOWN;
        List<String[]> lines = new ArrayList<>();
        for (String line : body.replace("\r", "").split("\n"))
            if (!line.isEmpty())
                lines.add(line.split("\t", -1));
        if (lines.isEmpty()) return "OK";
        String[] first = lines.get(0);
        if (field(first, 2).strip().equals("I")) return info(byLineId(first[0]));
        boolean batch = first[first.length - 1].strip().equals("1");
        // check every line before storing any
        List<Employee> who = new ArrayList<>();
        List<LocalDateTime> when = new ArrayList<>();
        for (String[] f : lines) {
            Employee e = byLineId(f[0]);
            if (e == null) return UNKNOWN;
            if (f.length < 3) return ERROR;
            try {
                when.add(LocalDateTime.parse(f[1].strip(), STAMP));
            } catch (RuntimeException ex) {
                return ERROR;
            }
            who.add(e);
        }
        Clocking last = null;
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i);
            last = addClocking(who.get(i).pid, when.get(i), f[2].strip(), field(f, 3).strip(), field(f, 4).strip(),
                    batch ? "" : field(f, 5));
        }
        if (batch) return "OK<1>#" + lines.size() + " clockings";
        int pos = day(last.pid, last.time.toLocalDate()).indexOf(last);
        Employee e = who.get(who.size() - 1);
        return "OK<1>#" + e.name + "<BR>" + (pos % 2 == 0 ? "in" : "out") + " " + HM.format(last.time);
    }

    /** The info reply about an employee: state today, this week's accounts, leave left. */
    private String info(Employee e) {
        if (e == null) return UNKNOWN;
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        Status s = status(e, today);
        String state = switch (s.state()) {
            case 0 -> "present since " + s.time();
            case 1 -> "absent";
            case 2 -> "not clocked today";
            default -> "excused: " + s.absence();
        };
        int actual = 0, target = 0, balance = 0;
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            int w = worked(e.pid, d), t = targets[i + 1];
            actual += w;
            target += t;
            if (!d.isAfter(today))
                balance += w - t;
        }
        return "OK<1>#<STATUS>" + e.name + ": " + state + "<#><ACCOUNTS>Week: " + hm(actual) + " of " + hm(target)
                + "<#>Balance: " + signed(balance) + "<#><ABSENCE>Leave left: " + days(e.leave) + " days";
    }

    /** GET getclocks.html?start=&end=: one block a day with accounts and clockings. */
    private String clocks(String id, String start, String end) {
        Employee e = byApp(id);
        if (e == null) return UNKNOWN;
        LocalDate from, to;
        try {
            from = LocalDate.parse(start == null ? "" : start.strip(), DAY8);
            to = LocalDate.parse(end == null ? "" : end.strip(), DAY8);
        } catch (RuntimeException ex) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(from.plusYears(10)); d = d.plusDays(1)) {
            List<Clocking> cs = day(e.pid, d);
            sb.append("<#DATE#=").append(DMY2.format(d)).append("><#ACCOUNTS#>");
            Absence a = absenceOn(e.pid, d);
            Key dayKey = cs.isEmpty() ? null : keyByCode.get(cs.get(0).code);
            if (a != null)
                sb.append("<#DAILYMC#>").append(a.name()).append("<#DMCCOLOR#>").append(a.colour());
            else if (dayKey != null)
                sb.append("<#DAILYMC#>").append(dayKey.name()).append("<#DMCCOLOR#>").append(dayKey.colour());
            int soll = targets[d.getDayOfWeek().getValue()], ist = worked(e.pid, d);
            sb.append(account("Soll", "Target", hm(soll))).append(account("Ist", "Actual", hm(ist)))
                    .append(account("DSaldo", "Balance", signed(ist - soll))).append("</#ACCOUNTS#>");
            for (Clocking c : cs) {
                Key k = keyByCode.get(c.code);
                sb.append("<#TIMESTAMP#><#TIME#>").append(HM.format(c.time))
                        .append("<#COLOR#>").append(k != null ? k.colour() : "")
                        .append("<#MCSHORT#>").append(k != null ? k.shortName() : "")
                        .append("<#LATITUDE#>").append(coord(c.lat))
                        .append("<#LONGITUDE#>").append(coord(c.lon)).append("</#TIMESTAMP#>");
            }
            sb.append("</#DATE#>\n");
        }
        return sb.toString();
    }

    private static String account(String id, String name, String value) {
        return "<#ACCOUNTID#>" + id + "<#ACCOUNTNAME#>" + name + "<#ACCOUNTVALUE#>" + value;
    }

    /** POST GetOpenProjects / GetWorks / GetCostCenters: entries matching the typed text. */
    private String search(String[] f, Map<String, String> list) {
        if (byApp(field(f, 0)) == null) return UNKNOWN;
        if (!projectsOn) return NOT_SUPPORTED;
        String text = field(f, 1).toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> en : list.entrySet())
            if (en.getKey().toLowerCase(Locale.ROOT).contains(text) || en.getValue().toLowerCase(Locale.ROOT).contains(text))
                sb.append(en.getKey()).append("<#>").append(en.getValue()).append("<CR>");
        return sb.length() == 0 ? EMPTY : sb.toString();
    }

    /** POST GetEmplStatus: the employees in the asked state today. */
    private String emplStatus(String[] f) {
        if (byApp(field(f, 0)) == null) return UNKNOWN;
        int wanted;
        try {
            wanted = Integer.parseInt(field(f, 1).strip());
        } catch (NumberFormatException ex) {
            return EMPTY;
        }
        LocalDate today = LocalDate.now();
        StringBuilder sb = new StringBuilder();
        for (Employee e : employees) {
            Status s = status(e, today);
            if (s.state() != wanted) continue;
            String info = switch (s.state()) {
                case 0 -> "since " + s.time();
                case 1 -> "out " + s.time();
                case 2 -> "";
                default -> s.absence();
            };
            sb.append(e.name).append("<#>").append(s.state()).append("<#>").append(info).append("<#>").append(e.pid)
                    .append("<CR>");
        }
        return sb.length() == 0 ? EMPTY : sb.toString();
    }

    /** POST GetRequestCodes?SN=MACTEL<id>: the absence codes. */
    private String requestCodes(String id) {
        if (byApp(id) == null) return "";
        if (!requestsOn) return NOT_SUPPORTED;
        StringBuilder sb = new StringBuilder();
        for (Absence a : absences.values())
            sb.append(a.code()).append("<#>").append(a.name()).append("<CR>");
        return sb.toString();
    }

    /** POST SendRequest: a clocking request (type 0) or an absence request (type 1), stored as open. */
    private String sendRequest(String[] f) {
        Employee e = byApp(field(f, 0));
        if (e == null) return "Unknown app ID";
        if (!requestsOn) return NOT_SUPPORTED;
        Request r = new Request();
        r.pid = e.pid;
        r.date = field(f, 2).strip();
        r.time = field(f, 3).strip();
        r.code = field(f, 4).strip();
        r.comment = field(f, 5);
        try {
            r.type = Integer.parseInt(field(f, 1).strip());
            r.from = LocalDate.parse(r.date, DAY8);
            if (r.type == 0) {
                r.at = LocalTime.parse(r.time, REQ_TIME);
                r.to = r.from;
            } else if (r.type == 1) {
                r.to = LocalDate.parse(r.time, DAY8);
            } else {
                return ERROR;
            }
        } catch (RuntimeException ex) {
            return ERROR;
        }
        if (r.type == 1) {
            Absence a = absences.get(r.code);
            if (a == null || r.to.isBefore(r.from)) return ERROR;
            if (a.countsLeave() && weekdays(r.from, r.to) > e.leave) return ERROR;
        }
        r.id = nextRequestId++;
        r.status = 0;
        requests.add(r);
        return "OK";
    }

    private static int typeIcon(Request r) {
        return r.type == 0 ? 0 : 3;
    }

    /** POST GetRequestStatus: the asker's own open (0) or completed (1) requests. */
    private String requestStatus(String[] f) {
        Employee e = byApp(field(f, 0));
        if (e == null) return UNKNOWN;
        boolean completed = field(f, 1).strip().equals("1");
        StringBuilder sb = new StringBuilder();
        for (Request r : requests)
            if (r.pid == e.pid && (r.status != 0) == completed)
                sb.append(typeIcon(r)).append("<#>").append(header(r)).append("<#>").append(e.name).append("<#>")
                        .append(r.status).append("<#>").append(r.comment).append("<CR>");
        return sb.length() == 0 ? EMPTY : sb.toString();
    }

    /** POST GetRequestsToManage: the other employees' open requests, for a manager. */
    private String requestsToManage(String[] f) {
        Employee m = byApp(field(f, 0));
        if (m == null) return UNKNOWN;
        if (!m.manager) return EMPTY;
        StringBuilder sb = new StringBuilder();
        for (Request r : requests) {
            if (r.pid == m.pid || r.status != 0) continue;
            Employee who = byPid(r.pid);
            sb.append(r.id).append("<#>").append(typeIcon(r)).append("<#>").append(header(r)).append("<#>")
                    .append(who != null ? who.name : "").append("<#>0<#>").append(r.comment).append("<CR>");
        }
        return sb.length() == 0 ? EMPTY : sb.toString();
    }

    /** POST ManageRequest: a manager accepts (0) or rejects (1) another employee's open request. */
    private String manageRequest(String[] f) {
        Employee m = byApp(field(f, 0));
        if (m == null) return UNKNOWN;
        String action = field(f, 2).strip();
        Request r = null;
        for (Request x : requests)
            if (String.valueOf(x.id).equals(field(f, 1).strip()))
                r = x;
        if (!m.manager || r == null || r.status != 0 || r.pid == m.pid || !(action.equals("0") || action.equals("1")))
            return NOT_SUPPORTED;
        boolean accept = action.equals("0");
        r.status = accept ? 1 : 2;
        Employee who = byPid(r.pid);
        if (accept && r.type == 0)
            addClocking(r.pid, LocalDateTime.of(r.from, r.at), r.code, "0", "0", "");
        if (accept && r.type == 1) {
            Absence a = absences.get(r.code);
            if (a != null && a.countsLeave() && who != null)
                who.leave -= weekdays(r.from, r.to);
        }
        if (who != null)
            who.messages.add("Request " + header(r) + (accept ? " accepted" : " rejected"));
        return "OK";
    }
}
