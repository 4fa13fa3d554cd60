/*
 * Checks that CommISHYIGA.KoherezaKuIgicu sends a command with the branch as client, and that the
 * reply echoes the tag and client and reports 16 received.
 */
package MIVOLIA;

import static org.junit.jupiter.api.Assertions.*;

import HTTP_URL.StandIns;

import org.junit.jupiter.api.Test;

class CommISHYIGATest {

    @Test
    void sendsTheBranchCommand() throws Exception {
        StandIns.live();
        String reply = CommISHYIGA.KoherezaKuIgicu("42", "SYNC_STOCK", "<STOCK>7</STOCK>");
        assertTrue(reply.contains("<TAG>SYNC_STOCK</TAG><ID_CLIENT>42</ID_CLIENT>"), reply);
        assertTrue(reply.contains("<received>16</received>"), reply);
    }
}
