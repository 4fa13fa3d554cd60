/*
 * Tests the SYNC_LIVE helpers: loading products from the vine database into terura_item.lesItems,
 * cleaning text, writing a stock element for Push_Inventory, and ordering transactions. The
 * database test opens a Derby network connection after StandIns.live has started the server.
 */
package SYNC_LIVE;

import static org.junit.jupiter.api.Assertions.*;

import HTTP_URL.StandIns;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SyncLiveTest {

    @Test
    void buildItemoLoadsProductsCleaned() throws Exception {
        StandIns.live();
        try (Connection conn = DriverManager.getConnection("jdbc:derby://localhost:1527/vine;user=sa;password=x")) {
            terura_item.buildItemo(conn.createStatement());
        }
        // Indices follow the order in which buildItemo loads the rows; quotes in names come back
        // as backticks and a missing code as an empty string.
        assertEquals("INYANGE MILK 2% 500ML", terura_item.lesItems[2].NAME_PRODUCT);
        assertEquals("RICE `SUPER` 5KG", terura_item.lesItems[3].NAME_PRODUCT);
        assertEquals("", terura_item.lesItems[3].NIKI_CODE);
        assertEquals(0.18, terura_item.lesItems[1].TVA_VALUE);
    }

    @Test
    void cleanTextDropsTagsQuotesAndNonAscii() {
        // Non-ASCII letters and angle brackets are dropped, single quotes become backticks, and a
        // control character becomes a space.
        assertEquals("Caf B`x`", terura_item.cleanText("Café <B>'x'"));
        assertEquals("a b", terura_item.cleanText("a\u0019b"));
        assertEquals("", terura_item.cleanText(null));
    }

    @Test
    void addStockWritesTheStockLine() {
        String stock = Push_Inventory.addStock(new inventoryManage("C1", "L1", "2027-01-01", "D1", "B1", 5, 1500, 1200, "SUP", "FAB", "ITEM", "NK"));
        assertTrue(stock.startsWith("<STOCK>\n<CODE>C1</CODE>\n<NIKI_CODE>NK</NIKI_CODE>\n<ITEM_NAME>ITEM</ITEM_NAME>\n<QUANTITE>5</QUANTITE>\n<PRIX>1500.0</PRIX>"));
        assertTrue(stock.endsWith("<SUPPLIER>SUP</SUPPLIER>\n<FABRICANT>FAB</FABRICANT>\n</STOCK>\n"));
        // The thirteen-argument constructor leaves the code null, written as the text null, and
        // the cost at 0.0.
        String out = Push_Inventory.addStock(new inventoryManage("C2", "L", "D", "P", "B", "I", "1", "M", "E", 1, 1, 1, 9));
        assertTrue(out.contains("<NIKI_CODE>null</NIKI_CODE>") && out.contains("<PRIX_DE_REVIENT>0.0</PRIX_DE_REVIENT>"));
    }

    @Test
    void transactionsSortByRrn() {
        List<Twara_transaction> list = new ArrayList<>(List.of(new Twara_transaction(9, "", "", "", ""), new Twara_transaction(5, "", "", "", "")));
        Collections.sort(list);
        assertEquals(5, list.get(0).rrn_id);
        // compareTo returns the difference of the rrn_id values: 5 minus 9 gives -4.
        assertEquals(-4, list.get(0).compareTo(list.get(1)));
        // Comparing with anything that is not a transaction throws ClassCastException.
        assertThrows(ClassCastException.class, () -> list.get(0).compareTo("x"));
    }
}
