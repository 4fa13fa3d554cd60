/*
 * Builds a notification panel from a title and a message, then checks that the shared static image
 * label has an icon and the message label shows the message.
 */
package ZENVENIX;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IshyigaNotificationPanelTest {

    @Test
    void panelShowsTheImageAndMessages() {
        IshyigaNotificationPanel panel = new IshyigaNotificationPanel("niki", "kaos");
        assertNotNull(IshyigaNotificationPanel.imgLabel.getIcon());
        assertEquals("kaos", panel.kaosMsgLabel.getText());
    }
}
