package briveTec;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.HeadlessException;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.Start;

class KonnectTest {

    @BeforeAll
    static void start() throws Exception {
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
            c.createStatement().executeUpdate("INSERT INTO APP.VARIABLES VALUES ('LOYALTY_RATE', '2')");
            // the mismatch dialog cannot open here
            assertThrows(HeadlessException.class, Konnect::new);
            c.createStatement().executeUpdate("DELETE FROM APP.VARIABLES WHERE NOM_VARIABLE = 'LOYALTY_RATE'");
        }
    }
}
