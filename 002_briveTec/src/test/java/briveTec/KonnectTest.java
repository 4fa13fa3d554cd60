/*
 * Tests that Konnect compares the variable names in variables.txt with those in the database named
 * in log.txt. Equal lists set areSizeEqual, an extra database row opens its mismatch dialog, and a
 * failed connection leaves an empty list and no match.
 */
package briveTec;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Start;

class KonnectTest {

    @BeforeAll
    static void start() throws Exception {
        // Start.all starts the services and rebuilds the database from vine.sql only once per JVM.
        // Here the parent folder holds the key and database.
        Start.all(new File(".."), new File("../../../stubs/releases"), new File("vine.sql"));
    }

    @Test
    void theSampleVariablesMatchTheDatabase() {
        Konnect konnect = new Konnect();
        assertEquals(konnect.varFile, konnect.varList);
        assertTrue(konnect.areSizeEqual);
    }

    @Test
    void aVariableTheFileLacksIsReported() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:derby://localhost:1527/vine;user=sa;password=DB_PASSWORD_PLACEHOLDER")) {
            // An extra row gives the database a variable the file lacks; it is deleted afterwards
            // to keep later tests matching.
            c.createStatement().executeUpdate("INSERT INTO APP.VARIABLES VALUES ('LOYALTY_RATE', '2')");
            // the mismatch dialog cannot open here
            assertThrows(HeadlessException.class, Konnect::new);
            c.createStatement().executeUpdate("DELETE FROM APP.VARIABLES WHERE NOM_VARIABLE = 'LOYALTY_RATE'");
        }
    }

    @Test
    void aFailedConnectionIsReported() throws Exception {
        Path log = Path.of("log.txt");
        List<String> lines = Files.readAllLines(log);
        List<String> otherDatabase = new ArrayList<>(lines);
        // The third line of log.txt names the database; nodb does not exist, so Konnect cannot
        // connect.
        otherDatabase.set(2, "nodb");
        Files.write(log, otherDatabase);
        try {
            Konnect konnect = new Konnect();
            assertFalse(konnect.areSizeEqual);
            assertTrue(konnect.varList.isEmpty());
        } finally {
            // The original log.txt is written back even if the assertions fail.
            Files.write(log, lines);
        }
    }
}
