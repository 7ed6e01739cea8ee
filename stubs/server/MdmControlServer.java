/*
 * Stand-in for the MDM control server, which cannot be had here: a small HTTP server on
 * 127.0.0.1:81 (mdm.example and citycode.example map there) that serves what the MDM client
 * framework calls:
 * - MobilePlatformBridge.asmx/PlatformBase: the form POST (RtNo, Account, DevID, AppID, Appver,
 *   Params, header WSHeader). Params is decrypted with the key shared through AppKey.xml; a
 *   success is answered as EncodeResult encrypted for the client, a failure as a plain Fail code.
 * - the SOAP "Call" gateway and the old form gateway (RouteName, UserAccount, AppName, AppInfo,
 *   Parameters) on any other path, answered in plain XML.
 * - GetCityNumBridge.asmx/GetCityNum: the city number of the caller's network.
 * - /download/: the APK of a release published with publish().
 * Every reply is computed from the request and the state earlier requests left; each request is
 * recorded for reading back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MdmControlServer {

    public static final int PORT = 81;
    /** Key with which AppKey.xml carries the two keys (the client's ReportBodyUtil.mKey). */
    private static final String FILE_KEY = "mobileplatform@#$t";
    private static final String SUCCESS = "Suc-A-001-0001";
    /** City number of the networks this server is local to (loopback and private addresses). */
    private static final int LOCAL_CITY = 898;

    private final String requestType;
    private final String responseType;
    private final String requestKey;
    private final String responseKey;

    private HttpServer http;
    private int lastId;
    private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
    private final Map<String, String> deviceInfo = new HashMap<String, String>();
    private final Map<String, String> appTokens = new HashMap<String, String>();
    private final Map<String, String> accountBinds = new HashMap<String, String>();
    private final Set<String> visitRecords = new HashSet<String>();
    private final Set<String> moduleRecords = new HashSet<String>();
    private final Map<String, String[]> releases = new HashMap<String, String[]>();
    private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();

    /** Reads the shared key file (src/main/assets/AppKey.xml). */
    public MdmControlServer(File keyFile) throws Exception {
        String xml = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8);
        requestType = value(xml, "reqEncrpytType");
        responseType = value(xml, "respEncrpytType");
        requestKey = crypt(Cipher.DECRYPT_MODE, "AES", FILE_KEY, value(xml, "publicKey1"));
        responseKey = crypt(Cipher.DECRYPT_MODE, "AES", FILE_KEY, value(xml, "privateKey1"));
    }

    public MdmControlServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Publishes a release of an app: clients below version are told to update, and those below
     * minVersion must (verUpgradeId 3; otherwise 2). The APK is served under /download/.
     */
    public synchronized void publish(String appId, String version, String minVersion,
                                     String descCN, String descEN, byte[] apk) {
        String file = appId + "-" + version + ".apk";
        releases.put(appId, new String[] {version, minVersion, descCN, descEN, file});
        downloads.put(file, apk);
    }

    /** The requests received so far: form fields, with Params decrypted, and "path". */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<Map<String, String>>(received);
    }

    /** Waits up to ten seconds for a request with this RtNo and returns the latest, or null. */
    public synchronized Map<String, String> await(String rtNo) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (rtNo.equals(received.get(i).get("RtNo"))) {
                    return received.get(i);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/download/")) {
            byte[] apk = downloads.get(path.substring("/download/".length()));
            if (apk == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
            }
            return;
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("path", path);
        String reply;
        if (path.endsWith("/GetCityNum")) {
            fields.put("RtNo", "GetCityNum");
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            int city = caller.isLoopbackAddress() || caller.isSiteLocalAddress() ? LOCAL_CITY : 0;
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><int xmlns=\"http://tempuri.org/\">" + city + "</int>";
        } else if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("text/xml")) {
            readSoap(body, fields);
            String result = answer(fields, plainOrDecrypted(fields.get("Params"), fields), false);
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                    + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                    + fields.get("method") + "Response xmlns=\"http://gateway.example/Base/WSGateT/\"><"
                    + fields.get("method") + "Result>" + escape(result) + "</" + fields.get("method")
                    + "Result></" + fields.get("method") + "Response></soap:Body></soap:Envelope>";
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            readForm(query != null ? query : new String(body, StandardCharsets.UTF_8), fields);
            String namespace = "http://tempuri.org/";
            String result;
            if (fields.containsKey("RouteName")) {
                fields.put("RtNo", fields.get("RouteName"));
                fields.put("Account", fields.get("UserAccount"));
                namespace = "http://ws.example/mobileX/WSGate/";
                result = answer(fields, plainOrDecrypted(fields.get("Parameters"), fields), false);
            } else {
                fields.put("WSHeader", exchange.getRequestHeaders().getFirst("WSHeader"));
                String params = fields.get("Params");
                try {
                    params = params == null || params.isEmpty() ? "" : crypt(Cipher.DECRYPT_MODE, requestType, requestKey, params);
                } catch (Exception e) {
                    params = null;
                }
                fields.put("Host", exchange.getRequestHeaders().getFirst("Host"));
                result = params == null ? fail("Fail-A-001-0002", "参数无法解密", "Params cannot be decrypted",
                        "请检查密钥文件", "Check the key file")
                        : answer(fields, params, true);
            }
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"" + namespace + "\">"
                    + escape(result) + "</string>";
        }
        received.add(fields);
        notifyAll();
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }

    /** Params of the gateways: plain XML, or encrypted with the request key. */
    private String plainOrDecrypted(String params, Map<String, String> fields) {
        try {
            params = params == null || params.isEmpty() || params.startsWith("<") ? params
                    : crypt(Cipher.DECRYPT_MODE, requestType, requestKey, params);
        } catch (Exception e) {
            params = "";
        }
        fields.put("Params", params);
        return params;
    }

    /** Answers one call; encrypted marks the form interface, whose answers are encrypted. */
    private String answer(Map<String, String> fields, String params, boolean encrypted) throws Exception {
        fields.put("Params", params);
        String rtNo = String.valueOf(fields.get("RtNo"));
        String devId = fields.get("DevID");
        String result;
        if (rtNo.equals("checkInfo")) {
            StringBuilder commands = new StringBuilder();
            if (!deviceInfo.containsKey(devId) || params.contains("<AppDownload>")) {
                commands.append("<QueryDev>UpdateDevInfo</QueryDev>");
            }
            String visit = "V" + ++lastId;
            visitRecords.add(visit);
            commands.append("<VisitRecordID>").append(visit).append("</VisitRecordID>");
            String[] release = releases.get(fields.get("AppID"));
            if (release != null && compareVersions(fields.get("Appver"), release[0]) < 0) {
                commands.append("<CheckVersion><verUpgradeId>")
                        .append(compareVersions(fields.get("Appver"), release[1]) < 0 ? 3 : 2)
                        .append("</verUpgradeId><verNumber>").append(escape(release[0]))
                        .append("</verNumber><verDesc_CN>").append(escape(release[2]))
                        .append("</verDesc_CN><verDesc_EN>").append(escape(release[3]))
                        .append("</verDesc_EN><verUrl>http://").append(fields.get("Host"))
                        .append("/download/").append(release[4]).append("</verUrl></CheckVersion>");
            }
            result = "<Commands>" + commands + "</Commands>";
        } else if (rtNo.equals("UpdateDevInfo")) {
            deviceInfo.put(devId, params);
            result = "<DevID>" + escape(devId) + "</DevID>";
        } else if (rtNo.equals("UpdateDeviceAppToken")) {
            appTokens.put(devId, value(params, "TokenValue"));
            result = "<TokenValue>" + escape(appTokens.get(devId)) + "</TokenValue>";
        } else if (rtNo.equals("ChangeDevAccountBind")) {
            accountBinds.put(value(params, "DeviceId"), value(params, "UseAccount"));
            result = "<UseAccount>" + escape(value(params, "UseAccount")) + "</UseAccount>";
        } else if (rtNo.equals("LoginRecord")) {
            result = "<LoginRecordID>L" + ++lastId + "</LoginRecordID>";
        } else if (rtNo.equals("AddVisitModuleRecord")) {
            String id = "M" + ++lastId;
            moduleRecords.add(id);
            result = "<VisitModuleRecordID>" + id + "</VisitModuleRecordID>";
        } else if (rtNo.equals("UpdateVisitTime") || rtNo.equals("UpdateModuleVisitTime")) {
            String label = rtNo.equals("UpdateVisitTime") ? "VisitRecordID" : "VisitModuleRecordID";
            String id = String.valueOf(value(params, label));
            if (!(rtNo.equals("UpdateVisitTime") ? visitRecords : moduleRecords).contains(id)) {
                return reply(encrypted, fail("Err-A-002-0001", "访问记录不存在", "Visit record not found",
                        label + "：" + id, label + ": " + id));
            }
            result = "<" + label + ">" + id + "</" + label + ">";
        } else {
            return fail("Fail-A-001-0003", "接口不存在", "Unknown interface", "RtNo：" + rtNo, "RtNo: " + rtNo);
        }
        return reply(encrypted, "<ResultCode>" + SUCCESS + "</ResultCode><Result>" + result + "</Result>");
    }

    private String reply(boolean encrypted, String xml) throws Exception {
        return encrypted ? "<EncodeResult>" + crypt(Cipher.ENCRYPT_MODE, responseType, responseKey, xml)
                + "</EncodeResult>" : xml;
    }

    private static String fail(String code, String messageCN, String messageEN, String detailCN, String detailEN) {
        return "<ResultCode>" + code + "</ResultCode><MessageCN>" + messageCN + "</MessageCN><MessageEN>"
                + messageEN + "</MessageEN><DetailCN>" + escape(detailCN) + "</DetailCN><DetailEN>"
                + escape(detailEN) + "</DetailEN>";
    }

    public static void readForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void readSoap(byte[] body, Map<String, String> fields) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element call = firstElement(firstElement(envelope));
        fields.put("method", call.getLocalName());
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                fields.put(n.getLocalName(), n.getTextContent());
            }
        }
    }

    private static Element firstElement(Element parent) {
        Node n = parent.getFirstChild();
        while (n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String value(String xml, String label) {
        Matcher m = Pattern.compile("<" + label + "\\s*>(.*?)</" + label + "\\s*>", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The client's ciphers: AES/ECB with the key padded to 32 characters, or 3DES/ECB. */
    private static String crypt(int mode, String type, String key, String text) throws Exception {
        boolean des = "3DES".equalsIgnoreCase(type);
        StringBuilder k = new StringBuilder(key);
        while (!des && k.length() < 32) {
            k.append('0');
        }
        byte[] keyBytes = k.toString().getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(des ? "DESede/ECB/PKCS5Padding" : "AES/ECB/PKCS5Padding");
        cipher.init(mode, des ? SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes))
                : new SecretKeySpec(keyBytes, 0, 32, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
