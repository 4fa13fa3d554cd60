/*
 * Connects over JDBC to a Derby server whose host and database name come from log.txt, then checks
 * that the names in SCRIPT_TABLE/variables.txt match the NOM_VARIABLE column of app.variables. The
 * constructor runs the steps in a fixed order. It reads both files into lists, takes the host and
 * database name from the log lines, builds the credential string, opens the connection and
 * statement, loads the database names, and compares the two lists when both have entries. The
 * lists, the connection, the statement and areSizeEqual are shared fields filled along that path.
 * File errors and mismatches clear the flag and show a dialog.
 */
package briveTec;

import HTTP_URL.ActivityLogger;
import HTTP_URL.Igicu;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Konnect {

    String server,
            dbName,
            derbyPwd,
            superBootpwd;
    Connection conn;
    Statement state;
    /**
     * Holds every line of log.txt in file order; the constructor reads indices 1, 2 and 12, so
     * fewer than thirteen lines makes get throw IndexOutOfBoundsException.
     */
    LinkedList<String> give = new LinkedList<>();
    LinkedList<String> varList = new LinkedList<>();
    /**
     * Blank lines of the variables file are stored too, so they count toward its size in
     * listCompare.
     */
    LinkedList<String> varFile = new LinkedList<>();
    ActivityLogger activityLogger = new ActivityLogger();
    /**
     * Starts true and is set false by the file-reading failures handled below, by a failed
     * connection or by a count mismatch in listCompare.
     */
    boolean areSizeEqual = true;

    public Konnect() {
        somaLogFile();
        somaVariablesFile();
        // somaLogFile must already have filled give; if log.txt was not found, its warning has
        // been shown and areSizeEqual cleared, so nothing more is done.
        if (give.isEmpty()) {
            return;
        }
        this.server = give.get(1);
        this.dbName = give.get(2);
        safariDesert();
        readKonnetion();
        fataVariablesZose();
        // Skipping the comparison when either list is empty covers the case where the query failed
        // and varList got nothing.
        if (!varFile.isEmpty() && !varList.isEmpty()) {
            listCompare();
        }
    }

    /**
     * Reads log.txt, resolved against the working directory, line by line into give; a missing
     * file clears areSizeEqual and shows a warning.
     */
    final void somaLogFile() {
        String ligne;
        // Objet File
        File productFile = new File("log.txt");
        ligne = null;
        try (
                 BufferedReader entree = new BufferedReader(new FileReader(productFile))) {
            try {
                // Lecture de la premiere ligne
                ligne = entree.readLine();
            } catch (IOException e) {
                // Traitement de l'exception
                System.out.println(e);
            }
            // Tant que la ligne n'est pas null
            while (ligne != null) {
                // on add the line
                give.add(ligne);
                try {
                    // Lecture de la ligne suivante
                    ligne = entree.readLine();
                } catch (IOException e) {
                    areSizeEqual = false;
                    activityLogger.logSevere("CHECK LOG FILE..." + e.getMessage());
                    JOptionPane.showMessageDialog(null, "QUESTION ",
                            "CHECK LOG FILE", JOptionPane.PLAIN_MESSAGE);
                    ligne = null;
                }
            }
        } catch (FileNotFoundException ex) {
            areSizeEqual = false;
            activityLogger.logSevere("CHECK LOG FILE..." + ex.getMessage());
            JOptionPane.showMessageDialog(null, "LOG FILE NOT FOUND ",
                    "CHECK LOG FILE", JOptionPane.WARNING_MESSAGE);
        } catch (IOException ex) {
            activityLogger.logSevere("LOG FILE IOException..." + ex.getMessage());
            Logger.getLogger(Konnect.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reading pattern as somaLogFile, but into varFile; unlike somaLogFile, an IOException
     * reaching the outer catch (such as on closing the reader) also clears areSizeEqual.
     */
    final void somaVariablesFile() {
        String ligne;
        // Objet File
        File productFile = new File("SCRIPT_TABLE/variables.txt");
        ligne = null;
        try (
                 BufferedReader entree = new BufferedReader(new FileReader(productFile))) {
            try {
                // Lecture de la premiere ligne
                ligne = entree.readLine();
            } catch (IOException e) {
                // Traitement de l'exception
                System.out.println(e);
            }
            // Tant que la ligne n'est pas null
            while (ligne != null) {
                // on add the line
                varFile.add(ligne);
                try {
                    // Lecture de la ligne suivante
                    ligne = entree.readLine();
                } catch (IOException e) {
                    areSizeEqual = false;
                    activityLogger.logSevere("CHECK VARIABLES FILE..." + e.getMessage());
                    JOptionPane.showMessageDialog(null, "QUESTION ",
                            "CHECK VARIABLES FILE", JOptionPane.PLAIN_MESSAGE);
                    ligne = null;
                }
            }
        } catch (FileNotFoundException ex) {
            areSizeEqual = false;
            activityLogger.logSevere("CHECK VARIABLES FILE..." + ex.getMessage());
            JOptionPane.showMessageDialog(null, "VARIABLES SETTINGS FILE NOT FOUND ",
                    "CHECK VARIABLES FILE", JOptionPane.WARNING_MESSAGE);
        } catch (IOException ex) {
            areSizeEqual = false;
            activityLogger.logSevere("VARIABLES FILE IOException..." + ex.getMessage());
            Logger.getLogger(Konnect.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Decrypts the database credentials stored on line 13 of the log file
    public final void safariDesert() {
        String keyLine, urufunguzo, dComasseValue;
        dComasseValue = "ABCDEFGHIJKLMNOP";
        keyLine = give.get(12);
        urufunguzo = "<ENCRYPTION_KEY>";
        // The result is placed verbatim in the JDBC URL between the create=false; attribute and
        // superBootpwd.
        this.derbyPwd = Igicu.GuhishuraAmagambo(keyLine, urufunguzo, dComasseValue);
        this.superBootpwd = ";bootPassword=<BOOT_PASSWORD>";
        System.out.println(" connected");
        activityLogger.logInfo("KONNECTED SUCCESSFUL!!!!");
    }

    final void readKonnetion() {
        try {
            String url = "jdbc:derby://" + server + ":1527/" + dbName + ";create=false;" + derbyPwd + superBootpwd;
            this.conn = DriverManager.getConnection(url);
            this.state = conn.createStatement();
        } catch (SQLException ex) {
            // On failure a log entry is written, areSizeEqual is cleared, and conn and state
            // remain null.
            areSizeEqual = false;
            activityLogger.logSevere("FAIL TO KONNECT...");
        }

    }

    /**
     * Collects each NOM_VARIABLE value of app.variables into varList in result order, keeping
     * duplicates; an SQL NULL is added as a Java null.
     */
    final void fataVariablesZose() {
        if (state == null) {
            return;
        }
        try {
            String sql = "select * from app.variables";
            ResultSet results = state.executeQuery(sql);
            while (results.next()) {
                String nom = results.getString("NOM_VARIABLE");
                varList.add(nom);
            }
        } catch (SQLException ex) {
            activityLogger.logSevere("FAILED..." + ex.getMessage());
        }
    }

    /**
     * Names are checked only when the counts match. For example, a file with A, B and a blank line
     * against a table with A, C and D has 3 entries each, so B is reported and the blank line is
     * skipped. With a file of 4 lines and a table of 3 rows, only the two counts are shown.
     */
    final void listCompare() {
        LinkedList<String> missingVariables = new LinkedList<>();
        if (varFile.size() == varList.size()) {

            for (String variable : varFile) {
                if (!variable.isEmpty() && !varList.contains(variable)) {
                    missingVariables.add(variable);
                }
            }

            if (!missingVariables.isEmpty()) {
                StringBuilder displayData = new StringBuilder();
                for (String item : missingVariables) {
                    displayData.append(item).append("\n");
                }
                // A read-only, word-wrapped text area inside a 400x300 scroll pane keeps a long
                // list of names scrollable within the dialog.
                JTextArea textArea = new JTextArea(displayData.toString());
                textArea.setEditable(false);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
                JScrollPane scrollPane = new JScrollPane(textArea);
                scrollPane.setPreferredSize(new Dimension(400, 300));
                JOptionPane.showMessageDialog(null, scrollPane, "MISSING SETTINGS VARIABLES", JOptionPane.WARNING_MESSAGE);
            }

        } else {
            areSizeEqual = false;
            JOptionPane.showMessageDialog(null, "File(count):" + varFile.size() + "\n" + "Db(count):" + varList.size(), "MISSING SETTINGS VARIABLES", JOptionPane.WARNING_MESSAGE);
        }
    }

}
