/*
 * Tests Ishyiga_structure_ime's invoice post, its web post helpers and its mail sending, and
 * Igicu's tag readers and decryption, against local services started once by StandIns.live. The
 * invoice test captures standard output to read what main printed. The post tests compare exact
 * reply text, including leading spaces and a trailing newline.
 */
package HTTP_URL;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Start;

class IshyigaStructureImeTest {

    /**
     * Local HTTPS address that the post tests send to.
     */
    static final String URL = "https://localhost:8443/api/data.php";

    /**
     * Runs once before every test of the class, so the services are up for each of them.
     */
    @BeforeAll
    static void start() throws Exception {
        StandIns.live();
    }

    @Test
    void mainPostsTheInvoiceToTheGateway() {
        // Standard output is swapped for a buffer and restored in finally, even when main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Ishyiga_structure_ime.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("\"total_Amount\": \"3219\""), printed.toString());
        assertTrue(printed.toString().contains("\"items\": 2"));
    }

    @Test
    void postsKeepOrDropTheFirstLine() throws Exception {
        // testWeb's reply begins with three spaces and no service banner, whereas test21_40 keeps
        // the banner, and koherezaSecure keeps the final newline.
        assertEquals("   <status>true</status><TAG></TAG><ID_CLIENT></ID_CLIENT><UMUKOZI></UMUKOZI><received>0</received><HOST>localhost:8443</HOST>",
                Ishyiga_structure_ime.testWeb(URL, "a&b"));
        assertTrue(Ishyiga_structure_ime.test21_40(URL, "x").startsWith("   ISHYIGA LIVE    <status>"));
        assertTrue(Ishyiga_structure_ime.koherezaSecure(URL, "x").endsWith("</HOST>\n"));
        // An address the server has nothing for makes koherezaSecure return null.
        assertNull(Ishyiga_structure_ime.koherezaSecure("https://localhost:8443/releases/none", "x"));
    }

    @Test
    void sendsTheMail() throws Exception {
        Ishyiga_structure_ime.send_email("boss@shop.example", "Stock is low", "ALERT");
        List<MimeMessage> mails = List.of(Start.mail.getReceivedMessages());
        // The getters of MimeMessage throw checked exceptions, hence the try inside the lambda;
        // any message with the matching subject and first recipient passes.
        assertTrue(mails.stream().anyMatch(m -> {
            try {
                return m.getSubject().equals("ALERT") && m.getAllRecipients()[0].toString().equals("boss@shop.example");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    void igicuReadsTagsAndTheCredentialsLine() throws Exception {
        assertEquals(3, Igicu.getTagValueInteger("n", "<n>3</n>"));
        assertEquals(0, Igicu.getTagValueInteger("n", "<n>x</n>"));
        assertEquals("", Igicu.getTagValue("m", "<n>3</n>"));
        // Index 12 is the thirteenth line of log.txt, the encrypted credentials line.
        String line13 = java.nio.file.Files.readAllLines(java.nio.file.Path.of("log.txt")).get(12);
        assertEquals("user=sa;password=DB_PASSWORD_PLACEHOLDER", Igicu.GuhishuraAmagambo(line13, "<ENCRYPTION_KEY>", "ABCDEFGHIJKLMNOP"));
        // Under a different key of the same length decryption fails, and GuhishuraAmagambo returns
        // an empty string instead of throwing.
        assertEquals("", Igicu.GuhishuraAmagambo(line13, "<OTHER___KEY____>", "ABCDEFGHIJKLMNOP"));
    }
}
