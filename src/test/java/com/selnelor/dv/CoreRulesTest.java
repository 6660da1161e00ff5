/*
 * Robolectric tests that check the camera link's low-level pieces against fixed text or a local
 * server. They cover StringParser's three line formats and SyncMessageManager turning state text
 * into a Message. They also cover HttpProxy's results for good, missing and malformed replies, and
 * DownLoadFileUtils' 72-byte request frame and its handling of a dropped TCP link. The HTTP test
 * runs a JDK HttpServer on a free port at host(). The download test listens on port 8080 at host()
 * with its last octet replaced by 2, points G.dv.ip there and restores it afterwards.
 */
package com.selnelor.dv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.SyncMessageManager;
import com.selnelor.dv.live.SyncStateMessage;
import com.selnelor.dv.live.SyncStateMessageStr;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The rules the camera link rests on: parsers, HttpProxy's results, the TCP frame. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /** What HttpProxy.getCameraCurrentInfor builds when the camera did not answer. */
    private static final String NO_ANSWER =
            "{\"mode\":\"null\";\"state\":\"null\";\"event\":\"null\";\"pasttime\":\"null\"}";

    /**
     * getMap keeps each value only up to its first space, so "cam one" gives "cam". getMap2 keeps
     * the whole quoted value. Both count the empty value, which makes 3. getKeyValueMap skips the
     * line without "=" and trims around it, which gives 2 pairs.
     */
    @Test
    public void parsersReadTheirFormats() {
        String text = "var name=\"cam one\";\r\nvar item=\"Resolution,Time Set\";\r\nvar empty=\"\";\r\n";
        Map<String, String> map = new TreeMap<>();
        assertEquals(3, StringParser.getMap(text, map));
        assertEquals("cam", map.get("name"));
        assertEquals("Resolution", map.get("item"));
        assertEquals("", map.get("empty"));

        map.clear();
        assertEquals(3, StringParser.getMap2(text, map));
        assertEquals("cam one", map.get("name"));
        assertEquals("Resolution,Time Set", map.get("item"));

        map.clear();
        assertEquals(2, StringParser.getKeyValueMap("a=1\r\nnot a pair\r\nb = x y\r\n", map));
        assertEquals("1", map.get("a"));
        assertEquals("x y", map.get("b"));
    }

    /**
     * The numeric parser needs four integer fields. The string parser keeps mode as text. Both
     * return null for the no-answer text whose fields are "null". The numeric parser also returns
     * null for a text mode, the string parser for text that is not in that form, and the numeric
     * parser for null input.
     */
    @Test
    public void syncMessagesParseGoodTextAndRejectBadText() {
        Message msg = SyncMessageManager.parseSyncMessage(
                "{\"mode\":\"22\";\"state\":\"1\";\"event\":\"17\";\"pasttime\":\"-1\"}");
        assertEquals(0, msg.what);
        SyncStateMessage s = (SyncStateMessage) msg.obj;
        assertArrayEquals(new int[]{22, 1, 17, -1}, new int[]{s.mode, s.state, s.event, s.pasttime});

        msg = SyncMessageManager.parseSyncMessageStr(
                "{\"mode\":\"VideoLapse\";\"state\":\"20\";\"event\":\"0\";\"pasttime\":\"7\"}");
        SyncStateMessageStr t = (SyncStateMessageStr) msg.obj;
        assertEquals("VideoLapse", t.mode);
        assertArrayEquals(new int[]{20, 0, 7}, new int[]{t.state, t.event, t.pasttime});

        assertNull(SyncMessageManager.parseSyncMessage(NO_ANSWER));
        assertNull(SyncMessageManager.parseSyncMessageStr(NO_ANSWER));
        assertNull(SyncMessageManager.parseSyncMessage(
                "{\"mode\":\"NormalVideo\";\"state\":\"1\";\"event\":\"0\";\"pasttime\":\"0\"}"));
        assertNull(SyncMessageManager.parseSyncMessageStr("mode=NormalVideo"));
        assertNull(SyncMessageManager.parseSyncMessage(null));
    }

    /**
     * Only /ok.cgi answers 200 with a body; every other path gets 404, and the length -1 means no
     * body is sent.
     */
    @Test
    public void httpProxyResultRules() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(CameraTestSupport.host(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "n=-5\r\nm=7\r\nbad=x\r\nenable=1\r\n".getBytes(StandardCharsets.UTF_8);
            boolean known = exchange.getRequestURI().getPath().equals("/ok.cgi");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            if (known) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://" + CameraTestSupport.host() + ":" + server.getAddress().getPort() + "/";
            String ok = base + "ok.cgi";
            String unknown = base + "unknown.cgi";
            // Requests that fail give -1 from the int and map calls and null from the string and
            // device-info calls.
            assertEquals(0, HttpProxy.doForSuccess(ok));
            assertEquals(-1, HttpProxy.doForSuccess(unknown));
            assertNull(HttpProxy.doForStringByKey(unknown, "m"));
            assertNull(HttpProxy.doForStringByKey(ok, "absent"));
            assertNull(HttpProxy.doForGetDeviceInfor(unknown));
            assertEquals(-1, HttpProxy.doForMap(unknown, new TreeMap<>()));
            assertEquals(7, HttpProxy.doForIntByKey(ok, "m"));
            // A negative value (-5) and a non-number ("x") both come back as -1, the same as a
            // failed request.
            assertEquals(-1, HttpProxy.doForIntByKey(ok, "n"));
            assertEquals(-1, HttpProxy.doForIntByKey(ok, "bad"));
            assertEquals(Boolean.TRUE, HttpProxy.doForBoolean(ok));

            // getallinfo.cgi gets a 404 here. The call therefore broadcasts NO_ANSWER in its
            // "data" extra, and the test checks the last broadcast sent.
            CameraParmeras.BaseUrl = base; // no getallinfo.cgi there: the current state is unknown
            HttpProxy.getCameraCurrentInfor(RuntimeEnvironment.getApplication(), 2);
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(NO_ANSWER, sent.get(sent.size() - 1).getStringExtra("data"));
        } finally {
            server.stop(0);
        }
        // replaceMode maps the camera's mode numbers to CameraParmeras names and returns "" for a
        // number it does not map, such as 99.
        assertEquals(CameraParmeras.NormalPhoto, HttpProxy.replaceMode(0));
        assertEquals(CameraParmeras.VideoLapse, HttpProxy.replaceMode(22));
        assertEquals(CameraParmeras.Burst, HttpProxy.replaceMode(10));
        assertEquals(CameraParmeras.PhotoLapse, HttpProxy.replaceMode(11));
        assertEquals("", HttpProxy.replaceMode(99));
    }

    @Test
    public void downloadSendsTheFrameReadsTheLengthUnsignedAndEndsWhenTheLinkDrops() throws Exception {
        String h = CameraTestSupport.host();
        String fileServer = h.substring(0, h.lastIndexOf('.')) + ".2";
        byte[] request = new byte[72];
        String oldIp = G.dv.ip;
        // A backlog of 1 is enough for one download at a time. The 10 s accept timeout makes the
        // test fail instead of hang if no connection comes.
        try (ServerSocket ss = new ServerSocket(8080, 1, InetAddress.getByName(fileServer))) {
            ss.setSoTimeout(10000);
            G.dv.ip = fileServer;
            File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4");
            out.delete();
            // The broadcast count before either download. The final assertion shows that no
            // download added a broadcast.
            int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
            // Thread.getAllStackTraces lists only live threads. The download counts as ended once
            // no live thread's class name starts with DownLoadFileUtils' class name.
            BooleanSupplier downloadEnded = () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getClass().getName().startsWith(DownLoadFileUtils.class.getName()));
            DownLoadFileUtils.getInstance(RuntimeEnvironment.getApplication())
                    .createConnection("http://" + fileServer + "/mnt/sd/a.mp4", out.getPath());
            // The server side reads the 72-byte request, replies with a header and 4 data bytes,
            // and then resets the connection.
            try (Socket s = ss.accept()) {
                s.setSoTimeout(5000);
                new DataInputStream(s.getInputStream()).readFully(request);
                byte[] header = new byte[72];
                // length 0x80000004: negative when read signed
                header[4] = 4;
                // Bytes 4 to 7 hold the length low byte first, so 4 and 0x80 make 0x80000004. Read
                // unsigned, that is 2147483652, so the download keeps waiting for data after
                // "ABCD" until the link drops.
                header[7] = (byte) 0x80;
                OutputStream os = s.getOutputStream();
                os.write(header);
                os.write("ABCD".getBytes(StandardCharsets.US_ASCII));
                os.flush();
                // The 4 bytes must reach the file before the reset, or the closing assertion could
                // not tell a dropped link apart from lost data.
                CameraTestSupport.waitFor(() -> out.length() == 4, 5000);
                // Linger time 0 makes the close send a reset instead of a normal end of stream.
                s.setSoLinger(true, 0); // the link drops: the close resets it
            }
            // The download thread must end on the reset, and the bytes already written stay in the
            // file.
            CameraTestSupport.waitFor(downloadEnded, 5000);
            assertEquals("ABCD", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));

            // the link drops before the reply header: no download either
            DownLoadFileUtils.getInstance(RuntimeEnvironment.getApplication())
                    .createConnection("http://" + fileServer + "/mnt/sd/b.mp4", out.getPath());
            // This time the request is read and the link is reset before any reply header is sent.
            try (Socket s = ss.accept()) {
                new DataInputStream(s.getInputStream()).readFully(new byte[72]);
                s.setSoLinger(true, 0);
            }
            CameraTestSupport.waitFor(downloadEnded, 5000);
            // neither unfinished download is handed to the media scanner
            assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        } finally {
            // Restores the address for other tests even when an assertion fails.
            G.dv.ip = oldIp;
        }
        // The expected request has byte 4 as the path length, 12, and the path from offset 8
        // without the URL's leading slash. Every other byte is 0. It is compared with the frame
        // captured from the first download.
        byte[] frame = new byte[72];
        frame[4] = 12;
        System.arraycopy("mnt/sd/a.mp4".getBytes(StandardCharsets.US_ASCII), 0, frame, 8, 12);
        assertArrayEquals(frame, request);
    }
}
