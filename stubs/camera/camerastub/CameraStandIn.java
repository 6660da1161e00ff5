/*
 * CAMERA STAND-IN (test code, not part of the app). A plain stand-in for the Wi-Fi action camera
 * the app drives, run in the same JVM by the start example and the tests, listening on the given
 * host only (127.0.0.1 by default):
 *  - HTTP on port 80 under /cgi-bin/hi3510/: every CGI endpoint the app calls (the names in the
 *    app's requests and those written down in biz.DV). Answers are var key="value"; lines. It keeps
 *    its state and answers from it: a set changes what the next get returns; an unknown endpoint
 *    gives 404, a refused value 400, any request but wakeup.cgi while asleep 503.
 *  - TCP on port 8080: a 72-byte request frame (int cmd LE, int length LE, path from byte 8) is
 *    answered with a 72-byte header (cmd, unsigned length LE, 64-byte path) and the file's bytes:
 *    "mnt/sd/<rel>" is <sdCard>/<rel>, "mnt/language.xml" the language table.
 *  - TCP on port 8090: the state push net.MessageService reads, one report per line. Like a camera,
 *    it reports by itself each change of its work mode or work state that a request makes, 0.3 s
 *    after its answer (a burst: working at once, then ended a second later); push() reports what
 *    the camera's own dial or buttons did.
 * Reports and the work mode follow the firmware it is told to be (hardversion "NewAPP" or not).
 * value()/set() keys are the CGI keys: "mode" (number) and "workmode" (name) move together;
 * "state"/"pasttime" as reported; "sdstate", "capacity", "sleeping", "ssid", "time", ...;
 * "<workmode>.<item>" is a menu setting, e.g. "System.Beep".
 */
package camerastub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CameraStandIn {
    public static final int HTTP_PORT = 80;
    public static final int FILE_PORT = 8080;
    public static final int PUSH_PORT = 8090;
    public static final String CGI_PATH = "/cgi-bin/hi3510/";
    /** A request's change is reported this long after its answer, as a camera settles after answering. */
    private static final long REPORT_DELAY_MS = 300;
    /** The camera's error codes of a refused command (MainActivity.commandError2String). */
    public static final int ERROR_NO_SD = -1560182784, ERROR_SD_FULL = -1560182783,
            ERROR_SD_ERROR = -1560182782, ERROR_CHANNEL_BUSY = -1560182777;

    /** Work modes: name and number of each. */
    private static final String[] MODE_NAMES = {"NormalPhoto", "TimerPhoto", "Burst", "PhotoLapse",
            "Continuous", "NormalVideo", "CarMode", "VideoLapse", "VideoPhoto", "SlowRec"};
    private static final int[] MODE_NUMBERS = {0, 1, 10, 11, 12, 20, 21, 22, 23, 24};
    /** Commands of setcommand.cgi and the mode number each belongs to; start/stop pairs and shots. */
    private static final Object[][] COMMANDS = {
            {"startrecord", 20}, {"stoprecord", 20}, {"startvideo", 20}, {"stopvideo", 20},
            {"startloop", 21}, {"stoploop", 21}, {"startvideolapse", 22}, {"stopvideolapse", 22},
            {"startvideophoto", 23}, {"stopvideophoto", 23}, {"startslow", 24}, {"stopslow", 24},
            {"startinterval", 11}, {"stopinterval", 11}, {"starttimer", 1}, {"stoptimer", 1},
            {"snapshot", 0}, {"burst", 10}};
    private static final String[] SYSTEM_ITEMS = {"Beep", "Language", "Time Set", "Wi-Fi",
            "Factory Reset", "SD Format", "Information"};
    /** The language table: camera name (the en text), zh, de. */
    private static final String[] LANGUAGE = {
            "NormalPhoto|照片|Foto", "TimerPhoto|定时拍照|Selbstauslöser",
            "Burst|连拍|Serienbild", "PhotoLapse|定时拍摄|Intervall",
            "NormalVideo|录像|Video", "CarMode|循环录像|Schleife",
            "VideoLapse|延时录像|Zeitraffer", "VideoPhoto|录像+拍照|Video+Foto",
            "SlowRec|慢动作|Zeitlupe", "Resolution|分辨率|Auflösung",
            "FOV|视角|Blickwinkel", "Beep|提示音|Signalton", "Language|语言|Sprache",
            "English|英语|Englisch", "Chinese|中文|Chinesisch", "Time Set|时间同步|Uhrzeit",
            "Wi-Fi|无线网络|WLAN", "Factory Reset|恢复出厂设置|Werkseinstellungen",
            "SD Format|格式化SD卡|SD formatieren", "Information|相机信息|Information",
            "ON|开|EIN", "OFF|关|AUS", "Wide|广角|Weit", "Medium|中|Mittel",
            "Narrow|窄|Eng"};

    private final String host;
    private final boolean newFirmware;
    private final File sdCard;
    private final Map<String, String> state = new HashMap<String, String>();
    /** Settings of each work mode and of "System": item -> current value, in menu order. */
    private final Map<String, LinkedHashMap<String, String>> menus = new HashMap<String, LinkedHashMap<String, String>>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> pushClients = new ArrayList<Socket>();
    private final List<Socket> fileClients = Collections.synchronizedList(new ArrayList<Socket>());
    private long startedAt;
    private boolean running;
    private HttpServer http;
    private ServerSocket fileServer, pushServer;
    private ExecutorService pool;
    /** Sends the reports the camera makes by itself, one after the other. */
    private ScheduledExecutorService reporter;

    public CameraStandIn(String host, boolean newFirmware, File sdCard) {
        this.host = host;
        this.newFirmware = newFirmware;
        this.sdCard = sdCard;
        String[][] defaults = {{"name", "TestCam"}, {"serialnum", "1001"}, {"type", "117"},
                {"networkstatus", "1"}, {"softversion", newFirmware ? "30.9.1.2.20190110" : "20.1.0.3.20170520"},
                {"hardversion", newFirmware ? "NewAPP" : "HW1.0"}, {"startdate", "20190101"},
                {"runtimes", "3600"}, {"model", "1"}, {"timeout", "30"},
                {"sdstate", "0"}, {"total", "16000"}, {"used", "3500"},
                {"capacity", "80"}, {"ac", "0"}, {"charging", "0"}, {"enable", "1"},
                {"modeswitch", "1"}, {"wakesleep", "1"}, {"sleeping", "0"}, {"event", "0"},
                {"ssid", "TestCam-0001"}, {"password", "12345678"}, {"time", ""},
                {"multiburstratevalues", "3Photos,5Photos,10Photos"}, {"phototimertimevalues", "3S,5S,10S"},
                {"multitimelapseintervalvalues", "1S,3S,5S,10S,30S,1MIN"},
                {"videotimelapseintervalvalues", "0S,1S,2S,5S,10S"}};
        for (String[] d : defaults) {
            state.put(d[0], d[1]);
        }
        resetSettings();
    }

    private void resetSettings() {
        String[][] prefs = {{"videoresolution", "1080P"}, {"framerate", "30"}, {"fieldofview", "170"},
                {"bursttime", "1"}, {"burstcount", "3"}, {"timercountdown", "5"},
                {"timelapseinterval", "5"}, {"recordtimelapse", "1"}};
        for (String[] p : prefs) {
            state.put(p[0], p[1]);
        }
        setMode("NormalVideo");
        menus.clear();
        for (String m : MODE_NAMES) {
            LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
            items.put("Resolution", isVideo(m) ? "1080P" : "12M");
            items.put("FOV", "Wide");
            menus.put(m, items);
        }
        LinkedHashMap<String, String> system = new LinkedHashMap<String, String>();
        String[] values = {"ON", "English", "ON", "", "", "", ""};
        for (int i = 0; i < SYSTEM_ITEMS.length; i++) {
            system.put(SYSTEM_ITEMS[i], values[i]);
        }
        menus.put("System", system);
    }

    private static boolean isVideo(String mode) {
        return modeNumber(mode) >= 20;
    }

    private static int modeNumber(String name) {
        int i = Arrays.asList(MODE_NAMES).indexOf(name);
        return i < 0 ? -1 : MODE_NUMBERS[i];
    }

    private static String modeName(int number) {
        for (int i = 0; i < MODE_NUMBERS.length; i++) {
            if (MODE_NUMBERS[i] == number) {
                return MODE_NAMES[i];
            }
        }
        return null;
    }

    private void setMode(String name) {
        state.put("workmode", name);
        state.put("mode", Integer.toString(modeNumber(name)));
        running = false;
    }

    /** Allowed values of a menu item, or null when it takes none (an action). */
    private List<String> allowed(String mode, String item) {
        if (item.equals("Resolution")) {
            return Arrays.asList(isVideo(mode) ? new String[]{"4K", "1080P", "720P"} : new String[]{"12M", "8M", "5M"});
        } else if (item.equals("FOV")) {
            return Arrays.asList("Wide", "Medium", "Narrow");
        } else if (item.equals("Language")) {
            return Arrays.asList("English", "Chinese");
        } else if (item.equals("Beep") || item.equals("Time Set")) {
            return Arrays.asList("ON", "OFF");
        }
        return null;
    }

    public void start() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        pool = Executors.newCachedThreadPool(daemon("CameraStandIn"));
        reporter = Executors.newSingleThreadScheduledExecutor(daemon("CameraStandIn reports"));
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 16);
        http.createContext(CGI_PATH, this::handle);
        http.setExecutor(pool);
        http.start();
        fileServer = listen(address, FILE_PORT);
        pushServer = listen(address, PUSH_PORT);
        pool.execute(() -> accept(fileServer, true));
        pool.execute(() -> accept(pushServer, false));
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private static ServerSocket listen(InetAddress address, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(address, port));
        return s;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        List<java.io.Closeable> all = new ArrayList<java.io.Closeable>(Arrays.asList(fileServer, pushServer));
        synchronized (pushClients) {
            all.addAll(pushClients);
            pushClients.clear();
        }
        synchronized (fileClients) {
            all.addAll(fileClients);
        }
        for (java.io.Closeable c : all) {
            close(c);
        }
        if (reporter != null) {
            reporter.shutdownNow();
        }
        if (pool != null) {
            pool.shutdownNow();
            try { // the ports are free once the accepting threads are gone
                pool.awaitTermination(3, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** The current value under a CGI key; "<workmode>.<item>" reads a menu setting. */
    public synchronized String value(String key) {
        int dot = key.indexOf('.');
        if (dot > 0 && menus.containsKey(key.substring(0, dot))) {
            return menus.get(key.substring(0, dot)).get(key.substring(dot + 1));
        }
        if (key.equals("state") || key.equals("pasttime")) {
            return report(false).get(key);
        }
        return state.get(key);
    }

    /** Puts the camera in a state for a test; "workmode" and "mode" keep each other in step. */
    public synchronized void set(String key, String value) {
        int dot = key.indexOf('.');
        if (key.equals("workmode")) {
            setMode(value);
        } else if (key.equals("mode")) {
            setMode(modeName(Integer.parseInt(value)));
        } else if (dot > 0 && menus.containsKey(key.substring(0, dot))) {
            menus.get(key.substring(0, dot)).put(key.substring(dot + 1), value);
        } else {
            state.put(key, value);
        }
    }

    /** The request lines it got, in order, e.g. "setworkmode.cgi?-workmode=20". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /**
     * Sends a state report to every connected reader (waiting up to 5 s for one), in the text
     * HttpProxy.getCameraCurrentInfor builds. The camera is then in the mode (name or number) and
     * the recording state the report gives, so the next get says the same.
     */
    public void push(String mode, String state, String event, String pasttime) {
        synchronized (this) {
            String name = mode.matches("\\d+") ? modeName(Integer.parseInt(mode)) : mode;
            if (modeNumber(name) >= 0) {
                setMode(name);
            }
            running = newFirmware ? state.equals("20") : Arrays.asList("0", "1", "2", "3", "8").contains(state);
            startedAt = System.currentTimeMillis() - (pasttime.matches("\\d+") ? 1000L * Integer.parseInt(pasttime) : 0);
        }
        long end = System.currentTimeMillis() + 5000;
        synchronized (pushClients) {
            while (pushClients.isEmpty() && System.currentTimeMillis() < end) {
                try {
                    pushClients.wait(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            send(mode, state, event, pasttime);
        }
    }

    /** Whether a reader (net.MessageService) is connected to the state push. */
    public boolean hasReader() {
        synchronized (pushClients) {
            return !pushClients.isEmpty();
        }
    }

    /** Sends a report delayMs from now, after those already due; no reader, no report. */
    private void announce(String mode, String state, String pasttime, long delayMs) {
        reporter.schedule(() -> send(mode, state, "0", pasttime), delayMs, TimeUnit.MILLISECONDS);
    }

    private void send(String mode, String state, String event, String pasttime) {
        String line = "{\"mode\":\"" + mode + "\";\"state\":\"" + state + "\";\"event\":\"" + event
                + "\";\"pasttime\":\"" + pasttime + "\"}\n";
        synchronized (pushClients) {
            for (Socket s : new ArrayList<Socket>(pushClients)) {
                try {
                    s.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                } catch (IOException e) {
                    pushClients.remove(s);
                }
            }
        }
    }

    private void accept(ServerSocket server, boolean files) {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                if (files) {
                    fileClients.add(s);
                    pool.execute(() -> serveFile(s));
                } else {
                    synchronized (pushClients) {
                        pushClients.add(s);
                        pushClients.notifyAll();
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    // ---- TCP file server ----

    private void serveFile(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] frame = new byte[72];
            in.readFully(frame);
            int cmd = leInt(frame, 0);
            int length = Math.max(0, Math.min(leInt(frame, 4), 64));
            String path = new String(frame, 8, length, StandardCharsets.UTF_8).trim();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] data = null;
            if (path.equals("mnt/language.xml")) {
                data = languageXml();
            } else if (path.startsWith("mnt/sd/")) {
                File f = new File(sdCard, path.substring(7));
                if (f.isFile()) {
                    data = Files.readAllBytes(f.toPath());
                }
            }
            if (data != null) {
                byte[] header = new byte[72];
                putLeInt(header, 0, cmd);
                putLeInt(header, 4, data.length);
                byte[] p = path.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(p, 0, header, 8, Math.min(p.length, 64));
                OutputStream out = s.getOutputStream();
                out.write(header);
                out.write(data);
                out.flush();
                s.shutdownOutput();
                while (in.read() >= 0) {
                    // wait for the phone to close
                }
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            fileClients.remove(s);
            close(s);
        }
    }

    private static int leInt(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    private static void putLeInt(byte[] b, int o, int v) {
        for (int i = 0; i < 4; i++) {
            b[o + i] = (byte) (v >> (8 * i));
        }
    }

    /**
     * The language table, one element per line after a blank one; padded so that no byte of
     * its length is a line end (the phone reads the header and the first line as one line).
     */
    static byte[] languageXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n\n<language>\n");
        for (String entry : LANGUAGE) {
            String[] f = entry.split("\\|");
            sb.append("<lanstr en=\"").append(f[0]).append("\" zh=\"").append(f[1]).append("\" de=\"")
                    .append(f[2]).append("\"/>\n");
        }
        String end = "</language>\n";
        while (true) {
            byte[] b = (sb + end).getBytes(StandardCharsets.UTF_8);
            boolean ok = true;
            for (int i = 0; i < 4; i++) {
                int v = (b.length >> (8 * i)) & 0xFF;
                ok &= v != 0x0A && v != 0x0D;
            }
            if (ok) {
                return b;
            }
            end = " " + end;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String cgi = ex.getRequestURI().getPath().substring(CGI_PATH.length());
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? cgi : cgi + "?" + query);
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                q.put(k.startsWith("-") ? k.substring(1) : k, v);
            }
        }
        int status = 200;
        Map<String, String> out = new LinkedHashMap<String, String>();
        Map<String, String> before, now;
        synchronized (this) {
            before = report(newFirmware);
            try {
                status = answer(cgi, q, out);
            } catch (RuntimeException e) {
                status = 400; // a missing or malformed value
            }
            now = report(newFirmware);
        }
        byte[] body = new byte[0];
        if (status == 200) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : out.entrySet()) {
                sb.append("var ").append(e.getKey()).append("=\"").append(e.getValue()).append("\";\r\n");
            }
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
        if (!now.get("mode").equals(before.get("mode")) || !now.get("state").equals(before.get("state"))) {
            announce(now.get("mode"), now.get("state"), now.get("pasttime"), REPORT_DELAY_MS);
        }
    }

    /** Only the newer firmware has these; the older one has the menus of "System" alone. */
    private static final List<String> NEW_ONLY = Arrays.asList("getallworkmode.cgi", "getcurworkmode.cgi",
            "setcurworkmode.cgi", "getcurallinfo.cgi");
    private static final List<String> MENUS = Arrays.asList("getprimarymenuitem.cgi", "getsecondmenuitem.cgi",
            "setcurparameter.cgi");

    /** Fills out from the state (or changes it) and returns the HTTP status. */
    private int answer(String cgi, Map<String, String> q, Map<String, String> out) {
        if ("1".equals(state.get("sleeping")) && !cgi.equals("wakeup.cgi")) {
            return 503;
        }
        if (!newFirmware && (NEW_ONLY.contains(cgi) || MENUS.contains(cgi) && !"System".equals(q.get("workmode")))
                || cgi.equals("setworkmode.cgi") && newFirmware) {
            return 404;
        }
        String v;
        switch (cgi) {
            case "getdeviceattr.cgi":
                return copy(out, "name", "serialnum", "type", "networkstatus", "softversion", "hardversion",
                        "startdate", "runtimes", "model", "timeout");
            case "getledstate.cgi":
                return copy(out, "enable");
            case "getsdcardinfo.cgi":
                return copy(out, "sdstate", "total", "used");
            case "getbatteryinfo.cgi":
                return copy(out, "capacity", "ac", "charging");
            case "getcapability.cgi":
                return copy(out, "modeswitch", "wakesleep");
            case "getpreferences.cgi":
                return copy(out, "videoresolution", "framerate", "fieldofview", "bursttime", "burstcount",
                        "timercountdown", "timelapseinterval", "recordtimelapse");
            case "getmodeconfig.cgi":
                String[] keys = {"photosingle", "phototimer", "multiburst", "multitimelapse", "multicontinuous",
                        "videonormal", "videoloop", "videotimelapse", "videophotovideo", "videoslow"};
                for (int i = 0; i < keys.length; i++) {
                    out.put(keys[i] + "resolution", menus.get(MODE_NAMES[i]).get("Resolution"));
                }
                return copy(out, "multiburstratevalues", "phototimertimevalues", "multitimelapseintervalvalues",
                        "videotimelapseintervalvalues");
            case "getallworkmode.cgi":
                out.put("photo", "NormalPhoto,TimerPhoto,Burst,PhotoLapse");
                out.put("video", "NormalVideo,CarMode,VideoLapse,VideoPhoto,SlowRec");
                return 200;
            case "getcurworkmode.cgi":
                return copy(out, "workmode");
            case "setcurworkmode.cgi":
            case "setworkmode.cgi":
                v = newFirmware ? q.get("workmode") : modeName(Integer.parseInt(q.get("workmode")));
                if (modeNumber(v) < 0 || v.equals("Continuous") && newFirmware) {
                    return 400;
                }
                setMode(v);
                return 200;
            case "getallinfo.cgi":
            case "getcurallinfo.cgi":
                out.putAll(report(cgi.equals("getcurallinfo.cgi")));
                return 200;
            case "getprimarymenuitem.cgi": {
                Map<String, String> items = menus.get(q.get("workmode"));
                if (items == null) {
                    return 400;
                }
                out.put("item", String.join(",", items.keySet()));
                out.put("cur", String.join(",", items.values()));
                return 200;
            }
            case "getsecondmenuitem.cgi":
            case "setcurparameter.cgi": {
                Map<String, String> items = menus.get(q.get("workmode"));
                String item = q.get("name");
                List<String> values = items == null || !items.containsKey(item) ? null : allowed(q.get("workmode"), item);
                if (values == null) {
                    return 400;
                }
                if (cgi.equals("getsecondmenuitem.cgi")) {
                    out.put("item", String.join(",", values));
                    out.put("value", items.get(item));
                    return 200;
                }
                if (!values.contains(q.get("value"))) {
                    return 400;
                }
                items.put(item, q.get("value"));
                return 200;
            }
            case "settimerinfo.cgi":
                return setIfAllowed("timercountdown", q.get("time"), "phototimertimevalues");
            case "settimelapseinfo.cgi":
                return setIfAllowed("timelapseinterval", q.get("time"), "multitimelapseintervalvalues");
            case "setrecordtimelapseinfo.cgi":
                return setIfAllowed("recordtimelapse", q.get("time"), "videotimelapseintervalvalues");
            case "setburstinfo.cgi":
                if (!q.get("time").equals("1")) {
                    return 400;
                }
                return setIfAllowed("burstcount", q.get("count"), "multiburstratevalues");
            case "setcommand.cgi":
                return command(q.get("cmd"), out);
            case "sleep.cgi":
                running = false;
                state.put("sleeping", "1");
                return 200;
            case "wakeup.cgi":
                state.put("sleeping", "0");
                return 200;
            case "setwifi.cgi":
                if (q.get("ssid").isEmpty() || q.get("password").length() < 8) {
                    return 400;
                }
                state.put("ssid", q.get("ssid"));
                return copyIn(q, "password");
            case "setsystime.cgi":
                return q.get("time").matches("\\d{14}") ? copyIn(q, "time") : 400;
            case "reset.cgi":
                resetSettings();
                return 200;
            case "sdcommand.cgi":
                if (!q.containsKey("format") || state.get("sdstate").equals("2")) {
                    return 400;
                }
                for (File f : listFiles(sdCard, new ArrayList<File>())) {
                    f.delete();
                }
                state.put("sdstate", "0");
                state.put("used", "0");
                return 200;
            case "getfilelist.cgi": {
                List<File> files = listFiles(sdCard, new ArrayList<File>());
                out.put("count", Integer.toString(files.size()));
                String root = sdCard.getAbsolutePath() + File.separator;
                for (int i = 0; i < files.size(); i++) {
                    String rel = files.get(i).getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/');
                    out.put("file_" + i, "mnt/sd/" + rel);
                    out.put("size_" + i, Long.toString(files.get(i).length()));
                }
                return 200;
            }
            default:
                return 404;
        }
    }

    private int copyIn(Map<String, String> q, String key) {
        state.put(key, q.get(key));
        return 200;
    }

    private int copy(Map<String, String> out, String... keys) {
        for (String k : keys) {
            out.put(k, state.get(k));
        }
        return 200;
    }

    /** Sets key to value when value is one of the allowed list (e.g. "3S,5S,1MIN", "3Photos"). */
    private int setIfAllowed(String key, String value, String listKey) {
        for (String v : state.get(listKey).split(",")) {
            if (v.replace("Photos", "").replace("1MIN", "60").replace("S", "").equals(value)) {
                state.put(key, value);
                return 200;
            }
        }
        return 400;
    }

    private int command(String cmd, Map<String, String> out) {
        int mode = Integer.parseInt(state.get("mode"));
        for (Object[] c : COMMANDS) {
            if (!c[0].equals(cmd)) {
                continue;
            }
            if ((Integer) c[1] != mode) {
                return 400;
            }
            int error = 0;
            if (cmd.startsWith("stop")) {
                running = false;
            } else if (state.get("sdstate").equals("2")) {
                error = ERROR_NO_SD;
            } else if (state.get("sdstate").equals("3")) {
                error = ERROR_SD_ERROR;
            } else if (state.get("sdstate").equals("1")) {
                error = ERROR_SD_FULL;
            } else if (isRunning()) {
                error = ERROR_CHANNEL_BUSY;
            } else if (cmd.startsWith("start")) {
                running = true;
                startedAt = System.currentTimeMillis();
            } else if (cmd.equals("burst")) {
                String burst = newFirmware ? "Burst" : "10";
                announce(burst, newFirmware ? "20" : "9", "0", 0);
                announce(burst, newFirmware ? "21" : "10", "0", 1000);
            }
            out.put("errorcode", Integer.toString(error));
            return 200;
        }
        return 400;
    }

    /** A timer photo ends by itself once its countdown has run. */
    private boolean isRunning() {
        if (running && state.get("mode").equals("1")
                && seconds() >= Integer.parseInt(state.get("timercountdown"))) {
            running = false;
        }
        return running;
    }

    private int seconds() {
        return (int) ((System.currentTimeMillis() - startedAt) / 1000);
    }

    /**
     * mode, state, event and pasttime as the firmware reports them: the mode by name (byName) or by
     * number; the state 20 working / 21 idle on the newer firmware, and on the older one by mode:
     * 0 loop, 1 recording, 2 interval, 3 timer, 8 video timelapse, 4 idle.
     */
    private Map<String, String> report(boolean byName) {
        Map<String, String> r = new TreeMap<String, String>();
        boolean on = isRunning();
        int mode = Integer.parseInt(state.get("mode"));
        int code;
        if (newFirmware) {
            code = on ? 20 : 21;
        } else if (!on) {
            code = 4;
        } else {
            code = mode == 21 ? 0 : mode == 11 ? 2 : mode == 1 ? 3 : mode == 22 ? 8 : 1;
        }
        r.put("mode", byName ? state.get("workmode") : state.get("mode"));
        r.put("state", Integer.toString(code));
        r.put("event", state.get("event"));
        r.put("pasttime", Integer.toString(on ? seconds() : 0));
        return r;
    }

    private static List<File> listFiles(File dir, List<File> into) {
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                if (f.isDirectory()) {
                    listFiles(f, into);
                } else {
                    into.add(f);
                }
            }
        }
        return into;
    }
}
