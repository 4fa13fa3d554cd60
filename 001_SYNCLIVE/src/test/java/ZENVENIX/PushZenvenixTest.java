/*
 * Tests how transactions are sent to the live service: main posts a request and prints the reply,
 * bandwa moves along the server list when a server is down, and koherezaSECURE routes HTTPS
 * through a given proxy. start brings the services up first.
 */
package ZENVENIX;

import static org.junit.jupiter.api.Assertions.*;

import HTTP_URL.StandIns;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.LiveService;
import stubs.Start;

class PushZenvenixTest {

    static LiveService live;

    @BeforeAll
    static void start() throws Exception {
        live = StandIns.live();
    }

    @Test
    void mainSendsTheRequestFile() {
        // The output is captured so the printed reply can be checked. The finally block puts
        // System.out back even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            pushZenvenix.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The service echoes the tag and client id it received, so this checks which envelope main
        // sent.
        assertTrue(printed.toString().contains("<TAG>2ND_GEN_SEND_TRANSACTIONS</TAG><ID_CLIENT>YOUR_CLIENT_ID</ID_CLIENT>"), printed.toString());
        // received holds every posted body, so this checks that one of them carried RRN_ID 1002.
        assertTrue(live.received.stream().anyMatch(r -> r.contains("<RRN_ID>1002</RRN_ID>")));
    }

    @Test
    void bandwaFailsOverToTheNextServer() throws Exception {
        // With 8443 stopped, bandwa starting at index 0 must move on. The reply has to come from
        // 8444, which the service echoes in HOST.
        Start.servers.remove(8443).stop(0);
        try {
            String reply = pushZenvenix.bandwa(0, "T", "C", "v", "K", 0, null, false, "U", "R");
            assertTrue(reply.contains("<HOST>localhost:8444</HOST>"), reply);
        } finally {
            // 8443 is restarted so later tests find it running.
            Start.servers.put(8443, live.start(8443));
        }
        // An index at the end of lesServeur leaves no server to try, so bandwa returns null.
        assertNull(pushZenvenix.bandwa(pushZenvenix.lesServeur.length, "T", "C", "v", "K", 0, null, false, "U", "R"));
    }

    @Test
    void httpsGoesThroughTheGivenProxy() throws Exception {
        // Port 0 picks a free port. The timeout makes accept fail after ten seconds instead of
        // hanging.
        try (ServerSocket proxy = new ServerSocket(0)) {
            proxy.setSoTimeout(10000);
            // The call runs on another thread because it blocks until the proxy answers.
            CompletableFuture<String> reply = CompletableFuture.supplyAsync(() -> pushZenvenix.koherezaSECURE(
                    "https://server1.example/api", "x", proxy.getLocalPort(), "127.0.0.1", 5000, 5000));
            try (Socket client = proxy.accept()) {
                String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                // HTTPS through a proxy starts with a CONNECT to the target host on port 443.
                assertTrue(request.startsWith("CONNECT server1.example:443"), request);
            }
            // The proxy closes without answering, so the call gives null.
            assertNull(reply.get());
        } finally {
            // The proxy system properties are cleared so later connections in this JVM do not try
            // the closed proxy.
            for (String property : new String[]{"http.proxySet", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
                System.clearProperty(property);
            }
        }
    }
}
