/*
 * Tests how CheckUpdateResponse reads the update service's XML: a false status keeps no updates
 * even when the reply lists some, while a true status keeps each update in order with its own
 * tags, the raw updates XML and a display text with day/month/year release dates.
 */
package UPDATOR;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CheckUpdateResponseTest {

    @Test
    void statusFalseKeepsNoUpdates() {
        CheckUpdateResponse r = new CheckUpdateResponse("<status>false</status><message>none</message><updates><update>x</update></updates>");
        assertFalse(r.isUpdated());
        assertEquals("none", r.getMessage());
        assertEquals(0, r.getCountUpdates());
        assertTrue(r.getUpdates().isEmpty());
    }

    @Test
    void severalUpdatesKeepTheirOrderAndDates() {
        String updates = "<update><version>8.0.4</version><created_at>2020-11-20 09:30:00</created_at><tables>t</tables></update>"
                + "<update><version>8.0.5</version><created_at>2021-01-10 02:15:00</created_at></update>";
        CheckUpdateResponse r = new CheckUpdateResponse("<status>true</status><release_count>2</release_count><updates>" + updates + "</updates>");
        assertEquals(2, r.getCountUpdates());
        assertEquals("8.0.5", r.getUpdates().get(1).getIshyiga_version());
        assertTrue(r.getUpdates().get(0).hasScriptTableCreate());
        assertFalse(r.getUpdates().get(1).hasScriptTableCreate());
        // getUpdatesXml returns exactly what lies between the updates tags.
        assertEquals(updates, r.getUpdatesXml());
        // The created_at value 2021-01-10 02:15:00 is displayed as 10/01/2021.
        assertTrue(r.getToPaneDisplay().contains("release date: 10/01/2021"));
    }
}
