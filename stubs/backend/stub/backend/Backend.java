// Backend stand-in (test source root): a small working server in place of the product's web
// service, which cannot be had. It answers the SOAP endpoint WEB_ROOT + "public/sfai.asmx"
// (actions WebCall / WebCallAsync / Consulting, one parameter sParam = "method=NNNN&k=v&...", reply
// = JSON text; several lines joined by "\r\n" get a JSON array of the replies in order) and the
// plain pages beside it. Each area file registers its methods and pages in install(); what the
// app saves is kept in the in-memory Store and answered from there.
package stub.backend;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Backend {
    /** The system property cn.lanroren.base.util.Constant.WEB_ROOT is read from. */
    public static final String WEB_ROOT_PROPERTY = "anyhealth.webroot";
    private static final List<String> ACTIONS = Arrays.asList("WebCall", "WebCallAsync", "Consulting");

    /** One backend method: gets the decoded parameters, returns a JSONObject, JSONArray or text. */
    public interface Call {
        Object answer(Map<String, String> params) throws Exception;
    }

    private static final Map<Integer, Call> methods = new ConcurrentHashMap<>();
    private static final Map<String, HttpHandler> pages = new ConcurrentHashMap<>();
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static Store store;
    private static HttpServer server;
    private static int port;

    /** Registers (or replaces) the handler of a method number. */
    public static void method(int number, Call call) {
        methods.put(number, call);
    }

    /** Registers a plain page at a path below WEB_ROOT, such as "DOWN/CheckNew.aspx". */
    public static void page(String path, HttpHandler handler) {
        pages.put(path, handler);
        if (server != null) {
            server.createContext("/" + path, handler);
        }
    }

    /**
     * Starts the server on a free loopback port (again on the same port after stop()) and sets
     * the WEB_ROOT property. Call it before any app class loads, e.g. in a static block or
     * @BeforeClass of the test; it does nothing when already running.
     */
    public static synchronized String start() throws IOException {
        if (server != null) {
            // another Robolectric sandbox may have pointed the WeChat API and the geocoder at its own stand-in
            System.setProperty(WeChatArea.PROPERTY, root() + "wx/");
            System.setProperty(GeocoderArea.PROPERTY, root() + "baidu/geocoder");
            return root();
        }
        if (store == null) {
            store = new Store();
            MediaArea.install();
            HealthDataArea.install();
            AssessmentArea.install();
            PurchaseArea.install();
            BodyCheckArea.install();
            DietArea.install();
            VipPlanArea.install();
            MeArea.install();
            FriendArea.install();
            DoctorArea.install();
            UpdateArea.install();
            AccountArea.install();
            DataArea.install();
            HomeArea.install();
            WalkArea.install();
            GameArea.install();
            WeChatArea.install();
            GeocoderArea.install();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/public/sfai.asmx", Backend::soap);
        for (Map.Entry<String, HttpHandler> e : pages.entrySet()) {
            server.createContext("/" + e.getKey(), e.getValue());
        }
        server.start();
        System.setProperty(WEB_ROOT_PROPERTY, root());
        System.setProperty(WeChatArea.PROPERTY, root() + "wx/");
        System.setProperty(GeocoderArea.PROPERTY, root() + "baidu/geocoder");
        if (!root().equals(cn.lanroren.base.util.Constant.WEB_ROOT)) {
            throw new IllegalStateException("Constant loaded before Backend.start(): " + cn.lanroren.base.util.Constant.WEB_ROOT);
        }
        return root();
    }

    /** Stops answering; start() brings the server back on the same port with the same store. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String root() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static Store store() {
        return store;
    }

    /** Every sParam line answered so far (its handler has run), oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /**
     * Runs the main looper until done is true (replies come on an io thread and are posted to
     * the main looper); fails after 10 seconds.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Parses "k=v&k2=v2", URL-decoding the values as the web service does. */
    public static Map<String, String> params(String line) {
        Map<String, String> p = new HashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // not encoded: kept as sent
            }
            p.put(key, value);
        }
        return p;
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("Result", false).put("Message", message);
    }

    /** Answers one sParam: one line gives one reply, several lines a JSON array of replies. */
    static String answer(String sParam) {
        List<String> lines = new ArrayList<>();
        for (String line : sParam.split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.size() == 1) {
            return String.valueOf(one(lines.get(0)));
        }
        JSONArray replies = new JSONArray();
        for (String line : lines) {
            replies.put(one(refer(line, replies)));
        }
        return replies.toString();
    }

    private static final Pattern REFERENCE = Pattern.compile("\\{\\$(\\d+)\\.([^}]*)\\}");

    /**
     * A batch line may take a value from an earlier reply: "{$0.Value[PGLB==4].LSID}" is field
     * LSID of the element of reply 0's Value whose PGLB is 4 (empty when there is none).
     */
    static String refer(String line, JSONArray replies) {
        Matcher m = REFERENCE.matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Object at = replies.opt(Integer.parseInt(m.group(1)));
            for (String part : m.group(2).split("\\.")) {
                int bracket = part.indexOf('[');
                String name = bracket < 0 ? part : part.substring(0, bracket);
                at = at instanceof JSONObject ? ((JSONObject) at).opt(name) : null;
                if (bracket >= 0 && at instanceof JSONArray) {
                    String[] test = part.substring(bracket + 1, part.length() - 1).split("==");
                    JSONArray array = (JSONArray) at;
                    at = null;
                    for (int i = 0; i < array.length() && at == null; i++) {
                        JSONObject o = array.optJSONObject(i);
                        if (o != null && test[1].equals(o.optString(test[0]))) {
                            at = o;
                        }
                    }
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(at == null ? "" : String.valueOf(at)));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * A successful object reply carries UpdateKey, a digest of its content; a request whose
     * sUpdateKey still matches gets ErrCode 4001 (unchanged) instead of the content.
     */
    private static Object one(String line) {
        Map<String, String> p = params(line);
        try {
            Call call = methods.get(Integer.parseInt(p.get("method")));
            if (call == null) {
                return fail("unknown method " + p.get("method"));
            }
            Object reply = call.answer(p);
            if (reply instanceof JSONObject && ((JSONObject) reply).optBoolean("Result")) {
                byte[] d = MessageDigest.getInstance("MD5").digest(reply.toString().getBytes(StandardCharsets.UTF_8));
                String key = String.format("%032x", new java.math.BigInteger(1, d));
                if (key.equals(p.get("sUpdateKey"))) {
                    return new JSONObject().put("Result", true).put("ErrCode", 4001);
                }
                ((JSONObject) reply).put("UpdateKey", key);
            }
            return reply;
        } catch (Exception e) {
            try {
                return fail(e.toString());
            } catch (Exception never) {
                throw new IllegalStateException(never);
            }
        } finally {
            calls.add(line);
        }
    }

    private static void soap(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getDocumentElement();
            Element call = firstElement(firstElement(env));
            String action = call.getLocalName();
            if (!ACTIONS.contains(action)) {
                throw new IllegalArgumentException("unknown action " + action);
            }
            String reply = answer(call.getElementsByTagNameNS("*", "sParam").item(0).getTextContent());
            body = "<" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + escape(reply)
                    + "</" + action + "Result></" + action + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        send(ex, status, "text/xml; charset=utf-8", out);
    }

    public static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty " + parent.getNodeName());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }
}
