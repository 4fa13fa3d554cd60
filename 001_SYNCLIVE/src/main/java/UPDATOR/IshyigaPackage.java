/*
 * The package being updated: its name, database, versions, root folder and connection settings,
 * the reply of the update service and the versions pulled from it, and the window parts that show
 * the progress (text pane, two labelled progress bars, Update button). It talks to the update
 * service through Igicu.kohereza, backs up the database, the executable and log.txt under
 * PIU\BACKUP, compares the database with its backup and applies the pulled versions.
 */
package UPDATOR;

import HTTP_URL.Igicu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class IshyigaPackage {

    /**
     * Every piu_log entry written by this class names this as its source class.
     */
    private static final String className = IshyigaPackage.class.getName();

    /**
     * Public and mutable: doUpdate advances version as each version is applied in full.
     */
    public String name, db_name, version, version_app, lastUpdateTime, server, derbyPwd, defaultSchema;
    public int id;
    /**
     * Folder of the installed package, holding the executable, log.txt, langues, lib and
     * SCRIPT_TABLE; backup and doUpdate read and write relative to it.
     */
    private final String rootPackagePath;
    /**
     * Used for the checksum, the table scripts and the variables; connectDb replaces whatever
     * connection the constructor was given.
     */
    public Connection conn;

    /**
     * Null until checkUpdate runs, which is why isUpdated checks for null first.
     */
    public CheckUpdateResponse updateCheck;
    /**
     * Filled by getUpdateVersions in the order of the reply; backup and doUpdate walk it in that
     * order, and the approval dialog shows its size.
     */
    public LinkedList<IshyigaUpdate> updates = new LinkedList<>();
    public String getLiveUpdatesMessage = "";
    /**
     * Whether the service recorded the user's answer, as sendAprovalStatus reported it.
     */
    public boolean approvedLive;
    private String saveUpdatePath, saveUpdatePathDate;
    /**
     * Set by backup; checksumDb refuses to compare at all unless databaseBacked is true.
     */
    private boolean databaseBacked, exeBacked, logFileBacked;

    public JLabel lblProgress1 = new JLabel(" "), lblProgress2 = new JLabel(" ");
    /**
     * Both bars run from 0 to 100 and are shown by toTextPane next to their labels.
     */
    public JProgressBar progressLevel1 = new JProgressBar(0, 100), progressLevel2 = new JProgressBar(0, 100);
    public JButton btnUpdate = new JButton("UPDATE");
    /**
     * Private, so text reaches it only through setTextPane, which appends.
     */
    private final JTextPane textPane = new JTextPane();

    public IshyigaPackage(String name, String db_name, String version, String version_app, int id, String lastUpdateTime,
            String rootPackagePath, String server, String derbyPwd, String defaultSchema, Connection conn) {
        this.name = name;
        this.db_name = db_name;
        this.version = version;
        this.version_app = version_app;
        this.id = id;
        this.lastUpdateTime = lastUpdateTime;
        this.rootPackagePath = rootPackagePath;
        this.server = server;
        this.derbyPwd = derbyPwd;
        this.defaultSchema = defaultSchema;
        this.conn = conn;
        // The button starts disabled; once enabled, a click runs the whole approve, back up,
        // compare and update sequence.
        btnUpdate.setEnabled(false);
        btnUpdate.addActionListener(e -> approveAndUpdate());
    }

    @Override
    public String toString() {
        return "<b>" + name + "</b> " + version + " (" + version_app + ") db " + db_name + " at " + rootPackagePath;
    }

    /**
     * What the service is told about the package with every request.
     */
    private String toXml() {
        // The same four fields go with every request; sendAprovalStatus appends a step element
        // after them.
        return "<name>" + name + "</name><version>" + version + "</version><version_app>" + version_app
                + "</version_app><last_update>" + lastUpdateTime + "</last_update>";
    }

    /**
     * Keeps the service's answer in updateCheck; a negative answer or no answer leaves an error.
     */
    public void checkUpdate() {
        // The package id goes to the servers as the client id, with the package fields as payload.
        String reply = Igicu.kohereza(Constants.CHECK_UPDATE_TAG, "" + id, toXml());
        // No server answered: keep a NO_CONNECTION error and return before anything is logged.
        if (reply == null) {
            updateCheck = new CheckUpdateResponse(new ErrorHandler("NO_CONNECTION", "ISHYIGA LIVE DID NOT ANSWER"), false);
            return;
        }
        updateCheck = new CheckUpdateResponse(reply);
        // For a negative answer, pair the reply's code tag with its message so the cause can be
        // shown.
        if (!updateCheck.isUpdated()) {
            updateCheck.error = new ErrorHandler(Igicu.getTagValue("code", reply), updateCheck.getMessage());
        }
        IshyigaUpdateManager.piu_logger.Log("" + updateCheck, Level.INFO, className);
    }

    public boolean isUpdated() {
        // False before checkUpdate has run, after a lost connection, and when the service answered
        // negatively.
        return updateCheck != null && updateCheck.isUpdated();
    }

    public void getUpdateVersions() {
        String reply = Igicu.kohereza(Constants.GET_ALL_UPDATES_TAG, "" + id, toXml());
        // On no reply the list is emptied, so a later backup or doUpdate does not act on versions
        // from an earlier call.
        if (reply == null) {
            getLiveUpdatesMessage = "ISHYIGA LIVE DID NOT ANSWER";
            updates = new LinkedList<>();
            return;
        }
        CheckUpdateResponse all = new CheckUpdateResponse(reply);
        getLiveUpdatesMessage = all.getMessage();
        // A reply whose status is false gives an empty list here, as the response tests check.
        updates = all.getUpdates();
    }

    /**
     * Tells the service whether the user accepted the update; true when it recorded it.
     */
    public boolean sendAprovalStatus(boolean approved) {
        String step = approved ? Constants.STEP_1_ACCEPT_UPDATE : Constants.STEP_0_ACCEPT_UPDATE;
        String reply = Igicu.kohereza(Constants.SEND_APPROVAL_TAG, "" + id, toXml() + "<step>" + step + "</step>");
        // getTagValue yields an empty string for a missing tag, so a reply without a status counts
        // as not recorded instead of throwing.
        return reply != null && Igicu.getTagValue("status", reply).equals("true");
    }

    public void backup() {
        File backupDir = new File(IshyigaUpdateManager.PIU_BACKUP_FOLDER);
        Constants.makeFolder(backupDir.getPath());
        // A separate connection just for the backup, closed by try-with-resources; conn is not
        // touched.
        try (Connection backupConn = DbHandler.connect(server, db_name, derbyPwd)) {
            databaseBacked = Constants.backUpDatabase(backupConn, backupDir.getAbsolutePath());
        } catch (SQLException ex) {
            IshyigaUpdateManager.piu_logger.Log("backup() database<br>" + ex, Level.SEVERE, className);
            databaseBacked = false;
        }
        // exeBacked ends as the result of the last version that has an executable, and stays false
        // when none has one.
        exeBacked = false;
        for (IshyigaUpdate update : updates) {
            if (update.hasExecutable()) {
                String exe = update.artifact("exe").getName();
                // The package's current file with the artifact's name is copied, so the backup
                // holds the executable as it was before updating.
                exeBacked = Constants.copyFile(new File(rootPackagePath, exe), new File(backupDir, exe));
            }
        }
        // False when log.txt cannot be copied, for instance when it does not exist.
        logFileBacked = Constants.copyFile(new File(rootPackagePath, "log.txt"), new File(backupDir, "log.txt"));
    }

    public void connectDb() {
        try {
            conn = DbHandler.connect(server, db_name, derbyPwd);
            // With the schema set, unqualified names such as VARIABLES in addVariables and the
            // scripts resolve to defaultSchema; on failure conn keeps its previous value.
            conn.setSchema(defaultSchema);
        } catch (SQLException ex) {
            IshyigaUpdateManager.piu_logger.Log("connectDb()<br>" + ex, Level.SEVERE, className);
        }
    }

    /**
     * True when every table of the schema has the same rows in the database as in its backup.
     */
    public boolean checksumDb() {
        // Needs backup and then connectDb to have run first, as approveAndUpdate does; otherwise
        // the data counts as inconsistent.
        if (!databaseBacked || conn == null) {
            return false;
        }
        // The copy is looked for in the backup folder under the database's name and opened by that
        // absolute path on the same server.
        String copy = new File(IshyigaUpdateManager.PIU_BACKUP_FOLDER, db_name).getAbsolutePath();
        try (Connection backupConn = DbHandler.connect(server, copy, derbyPwd)) {
            Map<String, Long> live = tableSums(conn), backed = tableSums(backupConn);
            IshyigaUpdateManager.piu_logger.Log("checksumDb()<br>" + live + "<br>" + backed, Level.INFO, className);
            // TreeMap equality compares every table name with its sum, so a table missing from
            // either side also makes the result false.
            return live.equals(backed);
        } catch (SQLException ex) {
            IshyigaUpdateManager.piu_logger.Log("checksumDb()<br>" + ex, Level.SEVERE, className);
            return false;
        } finally {
            // Runs after success and failure alike, so the server closes the backup database each
            // time.
            try {
                DbHandler.connect(server, copy, derbyPwd + ";shutdown=true");
            } catch (SQLException shutdown) {
                // Derby answers a shutdown with an exception
            }
        }
    }

    /**
     * Maps each user table of defaultSchema to the sum of the hash codes of its rows, where a row
     * is its column values joined with a trailing bar; sorted keys keep the logged maps in a
     * stable order.
     */
    private Map<String, Long> tableSums(Connection c) throws SQLException {
        Map<String, Long> sums = new TreeMap<>();
        // TABLETYPE 'T' keeps only user tables, leaving views and system tables out of the
        // comparison.
        try (PreparedStatement tables = c.prepareStatement("SELECT T.TABLENAME FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S "
                + "WHERE T.SCHEMAID = S.SCHEMAID AND S.SCHEMANAME = ? AND T.TABLETYPE = 'T'")) {
            tables.setString(1, defaultSchema);
            ResultSet names = tables.executeQuery();
            while (names.next()) {
                String table = names.getString(1);
                try (Statement st = c.createStatement();
                        ResultSet rows = st.executeQuery("SELECT * FROM \"" + defaultSchema + "\".\"" + table + "\"")) {
                    int columns = rows.getMetaData().getColumnCount();
                    long sum = 0;
                    while (rows.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int i = 1; i <= columns; i++) {
                            // A SQL NULL comes back as null, which StringBuilder writes as null: a
                            // row holding 1 and NULL becomes 1|null|.
                            row.append(rows.getString(i)).append('|');
                        }
                        // Adding the hashes makes the sum independent of the order rows are
                        // returned in.
                        sum += row.toString().hashCode();
                    }
                    // A table with no rows gets 0.
                    sums.put(table, sum);
                }
            }
        }
        return sums;
    }

    /**
     * Applies the pulled versions in order; true when every step of every version succeeded.
     */
    public boolean doUpdate() {
        boolean all = true;
        for (IshyigaUpdate update : updates) {
            // Each version opens with a bold heading in the window.
            setTextPane("Updating to " + update.getIshyiga_version(), true, true, false, null, null, 14);
            if (update.hasScriptTableCreate()) {
                // The right side of &= is always evaluated, so after one failed step the remaining
                // steps and versions are still applied.
                all &= runScript(update.artifact("tables"));
            }
            if (update.hasVariables()) {
                all &= addVariables(update.artifact("variables"));
            }
            if (update.hasLangues()) {
                File langues = new File(update.getVersionSavePath(), "langues");
                // The copy into the package's langues folder only happens when unzipping extracted
                // at least one file.
                all &= Constants.unzipping(update.artifact("langues").getPath(), langues.getPath()) > 0
                        && Constants.copyDir(langues, new File(rootPackagePath, "langues"));
            }
            if (update.hasLibraries()) {
                all &= Constants.unzipping(update.artifact("libraries").getPath(), new File(rootPackagePath, "lib").getPath()) > 0;
            }
            if (update.hasExecutable()) {
                File exe = new File(rootPackagePath, update.artifact("exe").getName());
                // The old executable is deleted before the new one is copied over it.
                Constants.deleteFile(exe);
                all &= Constants.copyFile(update.artifact("exe"), exe);
            }
            // version advances only while every step so far has succeeded: if 8.0.4 applies and a
            // script of 8.0.5 fails, version stays 8.0.4 even though later versions still run.
            if (all) {
                version = update.getIshyiga_version();
            }
        }
        IshyigaUpdateManager.piu_logger.Log("doUpdate() " + all + " version " + version, Level.INFO, className);
        return all;
    }

    /**
     * Runs the statements of a table script, separated by semicolons.
     */
    private boolean runScript(File script) {
        try (Statement st = conn.createStatement()) {
            // Blank pieces, such as the text after the last semicolon, are skipped.
            for (String sql : Constants.readTxtFile(script).split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
            return true;
        } catch (SQLException ex) {
            IshyigaUpdateManager.piu_logger.Log("runScript() " + script + "<br>" + ex, Level.SEVERE, className);
            return false;
        }
    }

    /**
     * Adds each variable of the list that the database lacks, and keeps the list as the package's
     * SCRIPT_TABLE/variables.txt.
     */
    private boolean addVariables(File list) {
        // Both statements are prepared once and reused for every variable.
        try (PreparedStatement find = conn.prepareStatement("SELECT COUNT(*) FROM VARIABLES WHERE NOM_VARIABLE = ?");
                PreparedStatement add = conn.prepareStatement("INSERT INTO VARIABLES (NOM_VARIABLE) VALUES (?)")) {
            for (String variable : Constants.readTxtFileList(list)) {
                if (variable.isEmpty()) {
                    continue;
                }
                find.setString(1, variable);
                ResultSet found = find.executeQuery();
                // COUNT(*) always returns exactly one row, so the result is read without checking
                // next().
                found.next();
                // Inserting only when the count is zero also keeps a name listed twice from being
                // added twice.
                if (found.getInt(1) == 0) {
                    add.setString(1, variable);
                    add.executeUpdate();
                }
            }
            // Success also requires the list to be copied into the package after the inserts.
            return Constants.copyFile(list, new File(rootPackagePath, "SCRIPT_TABLE" + File.separator + "variables.txt"));
        } catch (SQLException ex) {
            IshyigaUpdateManager.piu_logger.Log("addVariables() " + list + "<br>" + ex, Level.SEVERE, className);
            return false;
        }
    }

    /**
     * Asks the user to approve, tells the service, then backs up, compares and updates as main
     * does.
     */
    private void approveAndUpdate() {
        int n = JOptionPane.showConfirmDialog(null, "ISHYIGA UPDATES\n" + updates.size() + " VERSIONS WILL BE UPDATED"
                + "\n\nBY CLICKING OK YOU ACCEPT TO UPDATE TO THE CURRENT VERSION", "CLIENT CONFIRMATION", JOptionPane.OK_CANCEL_OPTION);
        // Cancel and closing the dialog both count as a refusal.
        boolean approved = n == JOptionPane.OK_OPTION;
        // The answer is sent to the service whether the user accepted or not.
        approvedLive = sendAprovalStatus(approved);
        setTextPane("Approval sent: " + approved + " ~ recorded: " + approvedLive, false, true, false, null, null, 14);
        if (!approved) {
            return;
        }
        // The order matters: backup sets databaseBacked, connectDb opens conn, and checksumDb
        // needs both before doUpdate may change anything.
        backup();
        connectDb();
        if (!checksumDb()) {
            JOptionPane.showMessageDialog(null, "UPDATE ABORTED DUE TO DATA INCONSISTENCY BACKUP", "ABORT", JOptionPane.WARNING_MESSAGE);
        } else if (doUpdate()) {
            JOptionPane.showMessageDialog(null, "SUCCESSFULLY UPDATED", "SUCCESS", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, "FAILED TO UPDATE\nCHECK LOGS FOR MORE DETAILS", "FAIL", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void setTextPane(String text, boolean bold, boolean newLine, boolean italic, Color foreground, Color background, int size) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        StyleConstants.setFontSize(style, size);
        // A null colour leaves the pane's default for that attribute.
        if (foreground != null) {
            StyleConstants.setForeground(style, foreground);
        }
        if (background != null) {
            StyleConstants.setBackground(style, background);
        }
        StyledDocument doc = textPane.getStyledDocument();
        try {
            // Text is always appended at the end, after a line break or a space.
            doc.insertString(doc.getLength(), (newLine ? "\n" : " ") + text, style);
        } catch (BadLocationException ex) {
            System.err.println("setTextPane " + ex);
        }
    }

    /**
     * Shows the package's window: the progress, the text pane and the Update button.
     */
    public void toTextPane() {
        // Two rows, each a label followed by its progress bar.
        JPanel progress = new JPanel(new GridLayout(2, 2));
        progress.add(lblProgress1);
        progress.add(progressLevel1);
        progress.add(lblProgress2);
        progress.add(progressLevel2);
        // Each call opens a new window around the same widgets.
        JFrame frame = new JFrame(name + " " + version);
        frame.add(progress, BorderLayout.NORTH);
        frame.add(new JScrollPane(textPane), BorderLayout.CENTER);
        frame.add(btnUpdate, BorderLayout.SOUTH);
        frame.setSize(700, 500);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public String getRootPackagePath() {
        return rootPackagePath;
    }

    public String getSaveUpdatePathDate() {
        return saveUpdatePathDate;
    }

    public void setSaveUpdatePath(String saveUpdatePath) {
        this.saveUpdatePath = saveUpdatePath;
    }

    public void setSaveUpdatePathDate(String saveUpdatePathDate) {
        this.saveUpdatePathDate = saveUpdatePathDate;
    }

    public boolean isDatabaseBacked() {
        return databaseBacked;
    }

    public boolean isExeBacked() {
        return exeBacked;
    }

    public boolean isLogFileBacked() {
        return logFileBacked;
    }
}
