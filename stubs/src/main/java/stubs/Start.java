/*
 * Starts the STAND-INS of the outside services on this machine, for running and testing the
 * programs; not part of the programs:
 * - the live service and invoice gateway of LiveService, on ports 8443 and 8444 (the two URLs of
 *   urutambi.xml) and 443 (the gateway's host name, pointed at this machine by the hosts file);
 * - GreenMail, the real mail server package, as the SMTPS server on port 465;
 * - the Derby network server (the real one) on port 1527, with the sample database vine made
 *   afresh from sample/vine.sql at each start.
 * Arguments: the folder for the key, the database and the log (default stubs/target), the
 * releases folder (default stubs/releases) and the SQL script (default sample/vine.sql).
 */
package stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.tools.ij;

public class Start {

    public static LiveService live;
    public static GreenMail mail;
    public static final Map<Integer, HttpsServer> servers = new HashMap<>();

    public static void main(String[] args) throws Exception {
        all(new File(args.length > 0 ? args[0] : "stubs/target"), new File(args.length > 1 ? args[1] : "stubs/releases"),
                new File(args.length > 2 ? args[2] : "sample/vine.sql"));
        System.out.println("stand-ins ready: live service https://localhost:8443 and :8444, gateway :443, SMTPS :465, Derby :1527");
        Thread.currentThread().join();
    }

    /** Starts everything once per JVM and returns the live service. */
    public static synchronized LiveService all(File work, File releases, File script) throws Exception {
        if (live != null) {
            return live;
        }
        File keystore = LiveService.keystore(new File(work, "stub.jks"));
        database(new File(work, "derby"), script);
        live = new LiveService(releases, keystore);
        for (int port : new int[]{8443, 8444, 443}) {
            servers.put(port, live.start(port));
        }
        System.setProperty("greenmail.tls.keystore.file", keystore.getPath());
        System.setProperty("greenmail.tls.keystore.password", LiveService.PASSWORD);
        // any sender and password log in, as the program's account cannot be had here
        mail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        return live;
    }

    static void database(File home, File script) throws Exception {
        File vine = new File(home, "vine");
        if (vine.exists()) {
            try (Stream<Path> old = Files.walk(vine.toPath())) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        home.mkdirs();
        System.setProperty("derby.system.home", home.getAbsolutePath());
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("127.0.0.1"), 1527);
        server.start(new PrintWriter(System.out, true));
        for (int i = 0; ; i++) {
            try {
                server.ping();
                break;
            } catch (Exception notYet) {
                if (i > 50) {
                    throw notYet;
                }
                Thread.sleep(200);
            }
        }
        try (Connection conn = DriverManager.getConnection("jdbc:derby:vine;create=true");
                InputStream sql = new FileInputStream(script)) {
            ij.runScript(conn, sql, "UTF-8", System.out, "UTF-8");
        }
    }
}
