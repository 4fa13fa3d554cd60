/*
 * The cloud side of the programs: tag lookups in the service's XML replies, commands sent to the
 * servers of urutambi.xml through pushZenvenix.bandwa, and the decryption of the credentials line
 * that the settings file keeps encrypted.
 */
package HTTP_URL;

import ZENVENIX.pushZenvenix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Igicu {

    public static String getTagValue(String tag, String xmlData) {
        return GetUrl.getTagValue(tag, xmlData);
    }

    /**
     * The tag's text as a number, or 0 when it is absent or not a whole number.
     */
    public static int getTagValueInteger(String tag, String xmlData) {
        try {
            return Integer.parseInt(getTagValue(tag, xmlData).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Sends CMD with the branch as client and the value as payload to the servers from the first
     * one on, and returns the first reply, or null when none answered.
     */
    public static String kohereza(String CMD, String ID_COMPANY_BRANCH, String valueToSend) {
        return pushZenvenix.bandwa(0, CMD, ID_COMPANY_BRANCH, valueToSend, "", 0, null, false, "", "");
    }

    /**
     * Decrypts Base64 text made with AES/CBC/PKCS5Padding under the given key and IV; on failure
     * the error is printed and "" returned.
     */
    public static String GuhishuraAmagambo(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            System.err.println("GuhishuraAmagambo " + ex);
            return "";
        }
    }
}
