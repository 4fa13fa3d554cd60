/*
 * Forwards a branch's command and payload to Igicu.kohereza, passing the command before the branch
 * id, and returns its reply, or null after printing any exception.
 */
package MIVOLIA;

import HTTP_URL.Igicu;

public class CommISHYIGA {

    public static String KoherezaKuIgicu(String ID_COMPANY_BRANCH, String CMD,
            String valueToSend) {
        try {
            return Igicu.kohereza(CMD, ID_COMPANY_BRANCH, valueToSend);
        } catch (Exception ex) {

            System.err.println(" KoherezaReceipt " + ex);

            return null;
        }

    }

}
