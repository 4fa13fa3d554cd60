/*
 * Short example of Konnect: run from a folder holding log.txt and SCRIPT_TABLE/variables.txt, with
 * the Derby server of log.txt running. Prints both lists and whether they match; a mismatch also
 * shows Konnect's dialog.
 */
package briveTec;

public class KonnectExample {

    public static void main(String[] args) {
        Konnect konnect = new Konnect();
        System.out.println("variables.txt: " + konnect.varFile);
        System.out.println("database:      " + konnect.varList);
        System.out.println(konnect.areSizeEqual ? "MATCH" : "MISMATCH");
        System.exit(0);
    }
}
