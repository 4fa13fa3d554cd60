/*
 * Holds one transaction's id, two response strings, a message and a type. Objects sort by rrn_id.
 */
package SYNC_LIVE;

public class Twara_transaction implements Comparable {

    public int rrn_id;
    public String BC_response;
    public String BK_response;
    public String message;

    public String type;

    public Twara_transaction(int rrn_id, String BC_response, String BK_response, String message, String type) {
        this.rrn_id = rrn_id;
        this.BC_response = BC_response;
        this.BK_response = BK_response;
        this.message = message;
        this.type = type;
    }

    /**
     * Ascending by rrn_id through subtraction, so 5 against 9 gives -4. Comparing with any
     * non-Twara_transaction throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        Twara_transaction twara = (Twara_transaction) o;
        return (this.rrn_id - twara.rrn_id);
    }

}
