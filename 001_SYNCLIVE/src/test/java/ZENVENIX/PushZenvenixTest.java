package ZENVENIX;

import static org.junit.jupiter.api.Assertions.*;

import HTTP_URL.StandIns;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            pushZenvenix.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("<TAG>2ND_GEN_SEND_TRANSACTIONS</TAG><ID_CLIENT>YOUR_CLIENT_ID</ID_CLIENT>"), printed.toString());
        assertTrue(live.received.stream().anyMatch(r -> r.contains("<RRN_ID>1002</RRN_ID>")));
    }

    @Test
    void bandwaFailsOverToTheNextServer() throws Exception {
        Start.servers.remove(8443).stop(0);
        try {
            String reply = pushZenvenix.bandwa(0, "T", "C", "v", "K", 0, null, false, "U", "R");
            assertTrue(reply.contains("<HOST>localhost:8444</HOST>"), reply);
        } finally {
            Start.servers.put(8443, live.start(8443));
        }
        assertNull(pushZenvenix.bandwa(pushZenvenix.lesServeur.length, "T", "C", "v", "K", 0, null, false, "U", "R"));
    }
}
