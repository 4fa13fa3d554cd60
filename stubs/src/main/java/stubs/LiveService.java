/*
 * STAND-IN for the outside services the programs post to, for running and testing them on this
 * machine; not part of the programs.
 * - The live service behind the URLs of urutambi.xml: it reads the envelope that
 *   ZENVENIX.pushZenvenix.bandwa posts (TAG, ID_CLIENT, URUFUNGUZO, TOKEN, TOBESENT, UMUKOZI),
 *   keeps it, and answers the update tags from the versions in a releases folder (one folder a
 *   version, holding some of the artifacts and a release.properties with created_at and cycle),
 *   records approvals, and answers any other tag with what it received. Replies start with a
 *   header line, which the programs drop.
 * - The artifacts of those versions, under /releases/.
 * - The invoice gateway: it answers the posted JSON invoice with its number, total and item count.
 * It is an HTTPS server with a self-signed certificate that keytool makes when none exists.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LiveService {

    public static final String PASSWORD = "changeit";
    public static final String INVOICE_PATH = "/invoice-financing/1.0.0/api/v1/invoice/submission";
    /** Artifact file name in a version folder, and the tag that announces it. */
    static final Map<String, String> ARTIFACTS = Map.of("ishyiga.jar", "exe", "release_note.txt", "release_txt",
            "release_note.pdf", "release_pdf", "tables.sql", "tables", "variables.txt", "variables",
            "langues.zip", "langues", "lib.zip", "libraries");

    private final File releases;
    private final SSLContext ssl;
    /** Every envelope and invoice received, and every approval recorded, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>(), approvals = new CopyOnWriteArrayList<>();

    public LiveService(File releases, File keystore) throws Exception {
        this.releases = releases;
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
    }

    /** Makes a self-signed key for the host names the programs use, unless the file exists. */
    public static File keystore(File file) throws Exception {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,dns:invoice-gateway.example,dns:smtp.gmail.com,ip:127.0.0.1",
                    "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        return file;
    }

    public HttpsServer start(int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::envelope);
        server.createContext("/releases/", this::artifact);
        server.createContext(INVOICE_PATH, this::invoice);
        server.start();
        return server;
    }

    static String tag(String tag, String xml) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private void envelope(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        String tag = tag("TAG", body), client = tag("ID_CLIENT", body), payload = tag("TOBESENT", body);
        String reply;
        switch (tag) {
            case "ICE_CHECK_UPDATE":
            case "ICE_GET_RELEASE":
                reply = releases(tag("version", payload), "https://" + ex.getRequestHeaders().getFirst("Host"));
                break;
            case "ICE_SEND_APPROVAL":
                String approval = client + " " + tag("name", payload) + " " + tag("version", payload) + " " + tag("step", payload);
                approvals.add(approval);
                reply = "<status>true</status><message>APPROVAL RECORDED: " + approval + "</message>";
                break;
            default:
                reply = "<status>true</status><TAG>" + tag + "</TAG><ID_CLIENT>" + client + "</ID_CLIENT><UMUKOZI>"
                        + tag("UMUKOZI", body) + "</UMUKOZI><received>" + payload.length() + "</received><HOST>"
                        + ex.getRequestHeaders().getFirst("Host") + "</HOST>";
        }
        send(ex, 200, "ISHYIGA LIVE " + tag + "\n" + reply);
    }

    private static int[] numbers(String version) {
        return Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    /** The versions newer than current, oldest first, or status false when there is none. */
    String releases(String current, String base) throws IOException {
        File[] newer = releases.listFiles(f -> f.isDirectory() && Arrays.compare(numbers(f.getName()), numbers(current)) > 0);
        if (newer == null || newer.length == 0) {
            return "<status>false</status><code>NO_UPDATE</code><message>NO VERSION NEWER THAN " + current + "</message>";
        }
        Arrays.sort(newer, Comparator.comparing(f -> numbers(f.getName()), Arrays::compare));
        StringBuilder updates = new StringBuilder();
        for (File version : newer) {
            Properties info = new Properties();
            try (InputStream in = new FileInputStream(new File(version, "release.properties"))) {
                info.load(in);
            }
            updates.append("<update><version>").append(version.getName()).append("</version><created_at>")
                    .append(info.getProperty("created_at")).append("</created_at><cycle>").append(info.getProperty("cycle")).append("</cycle>");
            for (Map.Entry<String, String> artifact : ARTIFACTS.entrySet()) {
                if (new File(version, artifact.getKey()).exists()) {
                    updates.append('<').append(artifact.getValue()).append('>').append(base).append("/releases/").append(version.getName())
                            .append('/').append(artifact.getKey()).append("</").append(artifact.getValue()).append('>');
                }
            }
            updates.append("</update>");
        }
        return "<status>true</status><message>" + newer.length + " NEW VERSIONS</message><release_count>" + newer.length
                + "</release_count><updates>" + updates + "</updates>";
    }

    private void artifact(HttpExchange ex) throws IOException {
        File file = new File(releases, ex.getRequestURI().getPath().substring("/releases/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(releases.getCanonicalPath() + File.separator)) {
            send(ex, 404, "NOT FOUND");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void invoice(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        Matcher num = Pattern.compile("\"num\":\\s*\"([^\"]*)\"").matcher(body);
        Matcher total = Pattern.compile("\"total_Amount\":\\s*\"([^\"]*)\"").matcher(body);
        long items = Pattern.compile("\"itmref\"").matcher(body).results().count();
        send(ex, 200, "INVOICE GATEWAY\n{\n\"status\": \"ACCEPTED\",\n\"invoice\": \"" + (num.find() ? num.group(1) : "")
                + "\",\n\"total_Amount\": \"" + (total.find() ? total.group(1) : "") + "\",\n\"items\": " + items + "\n}");
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
