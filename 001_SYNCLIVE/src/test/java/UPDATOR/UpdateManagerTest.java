/*
 * Tests the update manager against the live service: it checks for versions newer than the
 * package's, downloads their artifacts into a folder for the day, backs up and checksums the
 * database, applies the update, records approval and fills the manual form. Each test builds its
 * package with pkg. Where a manager is needed, manager builds one without running its constructor.
 * start must run before any test, so the service is up and the static logger is set.
 */
package UPDATOR;

import static org.junit.jupiter.api.Assertions.*;

import HTTP_URL.StandIns;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.LiveService;

class UpdateManagerTest {

    static LiveService live;

    @BeforeAll
    static void start() throws Exception {
        live = StandIns.live();
        // The logger is static, so setting it once here serves every manager these tests build.
        IshyigaUpdateManager.piu_logger = new ISHYIGA_LOGGING();
    }

    /** The package of main, with the settings its constructor copies onto it. */
    static IshyigaPackage pkg(String version) {
        // The version argument is what checkUpdate compares. With "8.0.3", both 8.0.4 and 8.0.5
        // are newer, so two updates come back. With "8.0.5", none do.
        return new IshyigaPackage("POS CMD", "vine", version, "10.14.2.0", 1, "2020-10-01 13:30:23",
                System.getProperty("user.dir"), "127.0.0.1", ";user=sa;password=DB_PASSWORD_PLACEHOLDER", "APP", null);
    }

    /** The manager without its window, which needs a display. */
    static IshyigaUpdateManager manager(IshyigaPackage ishyiga) throws Exception {
        // allocateInstance creates the object without running any constructor, so no window is
        // built and every field keeps its default value.
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        IshyigaUpdateManager piu = (IshyigaUpdateManager) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(IshyigaUpdateManager.class);
        // Only ishyiga is set, so a test that uses another field must assign it first, as the
        // manual form test does with txtDBname.
        piu.ishyiga = ishyiga;
        return piu;
    }

    @Test
    void checksPullsBacksUpAndUpdates() throws Exception {
        IshyigaUpdateManager piu = manager(pkg("8.0.3"));
        assertTrue(piu.checkUpdate());
        piu.pullUpdates();
        assertEquals(2, piu.ishyiga.updates.size());
        // Downloads land under PIU\POS_CMD\<today>\<version>; the package name "POS CMD" appears
        // there with an underscore.
        String today = "PIU\\POS_CMD\\" + Constants.getTodayDate() + "\\";
        assertTrue(new File(today + "8.0.4", "release_note.txt").exists());
        assertTrue(new File(today + "8.0.5", "langues.zip").exists());

        // backup must come before checksumDb, which compares against it. connectDb must come
        // before checksumDb and doUpdate, which both use conn.
        piu.ishyiga.backup();
        assertTrue(piu.ishyiga.isDatabaseBacked() && piu.ishyiga.isLogFileBacked());
        piu.ishyiga.connectDb();
        assertTrue(piu.ishyiga.checksumDb());
        assertTrue(piu.ishyiga.doUpdate());

        // After the update, the database holds two LOYALTY variables and a CLIENT_POINTS table;
        // the SELECT throws if the table is missing.
        try (Statement st = piu.ishyiga.conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM VARIABLES WHERE NOM_VARIABLE LIKE 'LOYALTY%'")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
            st.executeQuery("SELECT * FROM CLIENT_POINTS").close();
        }
        assertTrue(new File("ishyiga.jar").exists());
        assertTrue(new File("langues/rw.properties").exists());
        assertTrue(new File("lib/printer.txt").exists());
        assertEquals("8.0.5", piu.ishyiga.version);
    }

    @Test
    void noNewerVersionLeavesTheServiceError() throws Exception {
        // 8.0.5 is the newest release, so the service answers with code NO_UPDATE and a message
        // naming 8.0.5, and the test finds both in updateCheck.error.
        IshyigaUpdateManager piu = manager(pkg("8.0.5"));
        assertFalse(piu.checkUpdate());
        assertEquals("NO_UPDATE", piu.ishyiga.updateCheck.error.errorCode);
        assertTrue(piu.ishyiga.updateCheck.error.errorMessage.contains("8.0.5"));
    }

    @Test
    void checksumFindsAChangeSinceTheBackup() throws Exception {
        IshyigaPackage ishyiga = pkg("8.0.3");
        ishyiga.backup();
        ishyiga.connectDb();
        try (Statement st = ishyiga.conn.createStatement()) {
            // A row added after the backup makes the checksum differ; the row is then deleted, so
            // the database is left as it was.
            st.executeUpdate("INSERT INTO PRODUCT VALUES (99, 'NEW', 'NEW', 0, NULL)");
            assertFalse(ishyiga.checksumDb());
            st.executeUpdate("DELETE FROM PRODUCT WHERE ID_PRODUCT = 99");
        }
    }

    @Test
    void approvalReachesTheService() throws Exception {
        assertTrue(manager(pkg("8.0.3")).sendApprovalStatus(true));
        // Approvals are recorded as client, name, version and step, so client 1 from pkg shows up
        // first.
        assertTrue(live.approvals.contains("1 POS CMD 8.0.3 ACCEPT UPDATE"));
    }

    @Test
    void manualFormReadsTheLogAndLacksTheSerial() throws Exception {
        // readLog gives the lines of log.txt, and the third line is the database name.
        assertEquals("vine", IshyigaUpdateManager.readLog().get(2));
        // No package is given here; txtDBname would be built by the constructor, so the test
        // supplies one.
        IshyigaUpdateManager piu = manager(null);
        piu.txtDBname = new JTextField();
        piu.comboselect("VSDC");
        assertEquals("SERIAL NOT FOUND", piu.txtDBname.getText());
    }
}
