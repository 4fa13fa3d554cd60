/*
 * Checks a remote update service for new versions of a package, downloads each version's files
 * into dated folders under PIU, and (in main) backs up the database and applies the update after a
 * confirmation dialog. The package-taking constructors copy the connection settings onto the
 * shared IshyigaPackage. The caller then runs checkUpdate, isUpdated and pullUpdates, and main
 * goes on to backup, connectDb, checksumDb and doUpdate in that order. The no-argument constructor
 * instead opens a Swing form whose fields are filled by position from the lines of log.txt. Static
 * state (logger, proxy settings, logFile) is shared by every instance, and the last constructor to
 * run overwrites it.
 */
package UPDATOR;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * One object acts as the window, as the listener for the package combo and the connect button, and
 * as the listener for the background worker's progress events.
 */
public class IshyigaUpdateManager extends JFrame implements PropertyChangeListener, ActionListener {

    /**
     * Passed as the source name on every piu_logger.Log call.
     */
    public static String className = IshyigaUpdateManager.class.getName();
    public static final String versionIshyiga = "1.0.0";
    public IshyigaPackage ishyiga;

    /**
     * Assigned only by the proxy constructor; because they are static, the most recently
     * constructed manager sets them for all instances, and proxyPort stays 0 if that constructor
     * never runs.
     */
    public static String proxyIp = null;
    public static int proxyPort;
    /**
     * Folder paths use backslash separators and are relative to the working directory, so PIU is
     * created wherever the program is started.
     */
    public static final String PIU_ROOT_FOLDER = "PIU";
    public static final String PIU_BACKUP_FOLDER = PIU_ROOT_FOLDER + "\\BACKUP";
    /**
     * Replaced by each constructor; createPIUDir logs through it, so it must be assigned before
     * that call.
     */
    public static ISHYIGA_LOGGING piu_logger;
    /**
     * Set by runUpdate; propertyChange reads its progress, and events arrive only after runUpdate
     * has registered the listener.
     */
    public AutoUpdate updator;

    /**
     * Lines of log.txt in file order; the form reads them by index: 1 is the server, 2 the
     * database name, 10 the proxy IP and 11 the proxy port.
     */
    public static ArrayList<String> logFile;
    static Font police;
    JLabel lblPackageName, lblDBname, lblVersion, lblLastUpdate, lblPackagePath, lblServerIp, lblDerbyPwd, lblProxyIp, lblProxyPort, lbldbSchema;

    JTextField txtPackageName, txtDBname, txtVersion, txtLastUpdate, txtPackagePath, txtServerIp, txtDerbyPwd, txtProxyIp, txtProxyPort, txtdbSchema;
    JComboBox cmdPackages;
    JButton btnGetUpdate, connect;
    /**
     * Both are set by comboselect; isVSDC decides what the CONNECT button does.
     */
    private String serial;
    private boolean isVSDC;

    /**
     * Writes server, password and schema straight onto the given package object, so the caller's
     * IshyigaPackage is changed as well.
     */
    public IshyigaUpdateManager(IshyigaPackage ishyiga, String server, String derbyPwd, String proxyIp, int proxyPort, String icon, String defaultSchema) {
        // Created first because createPIUDir reports a failure through piu_logger.
        piu_logger = new ISHYIGA_LOGGING();
        this.ishyiga = ishyiga;
        piu_logger.Log("" + ishyiga, Level.INFO, className);
        createPIUDir();
        IshyigaUpdateManager.proxyIp = proxyIp;
        IshyigaUpdateManager.proxyPort = proxyPort;
        this.ishyiga.server = server;
        this.ishyiga.derbyPwd = derbyPwd;
        this.ishyiga.defaultSchema = defaultSchema;
    }

    /**
     * Same as the proxy constructor but leaves the static proxy fields as they were (null and 0 if
     * never set).
     */
    public IshyigaUpdateManager(IshyigaPackage ishyiga, String server, String derbyPwd, String icon, String defaultSchema) {
        piu_logger = new ISHYIGA_LOGGING();
        this.ishyiga = ishyiga;
        piu_logger.Log("<br>" + ishyiga, Level.INFO, className);
        createPIUDir();
        this.ishyiga.server = server;
        this.ishyiga.derbyPwd = derbyPwd;
        this.ishyiga.defaultSchema = defaultSchema;
    }

    /**
     * Form-only path: ishyiga is never assigned here, so the update methods that use it are meant
     * for the other constructors. logFile must be loaded before draw because getForm reads it.
     */
    IshyigaUpdateManager() {
        piu_logger = new ISHYIGA_LOGGING();
        createPIUDir();
        // If log.txt is missing, readLog ends the process, so draw is never reached.
        logFile = readLog();
        draw();
    }

    /**
     * Sizes the frame from the screen: for a 1920x1080 screen, width is 1344 and height 540.
     */
    private void draw() {
        System.out.println("starting manual update ... ");

        Container content = getContentPane();
        Dimension tool = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) (tool.width * .70);
        int height = (int) (tool.height * .50);
        System.out.println("width: " + width + " height: " + height);
        westPane(content, width, height);
        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
        setTitle("Ver:" + versionIshyiga);
        setLocationRelativeTo(null);
        setVisible(true);

    }

    /**
     * Takes 20 pixels off the width as a margin; the header strip is 40 pixels high and the form
     * gets the remaining height minus 130.
     */
    private void westPane(Container content, int width, int height) {
        width = width - 20;
        JPanel west = new JPanel();
        west.setPreferredSize(new Dimension(width, height - 10));

        police = new Font("Poor Richard", Font.BOLD, 24);
        JLabel text1 = new JLabel("ISHYIGA UPDATE");
        text1.setFont(police);

        JPanel paneN = new JPanel();
        paneN.setPreferredSize(new Dimension(width - 10, 40));
        paneN.add(text1, BorderLayout.CENTER);

        JPanel pnlUpdate = new JPanel();
        btnGetUpdate = new JButton("CHECK UPDATE");
        btnGetUpdate.setBackground(new Color(249, 204, 0));
        // The button is created disabled.
        btnGetUpdate.setEnabled(false);
        pnlUpdate.add(btnGetUpdate, BorderLayout.CENTER);

        west.add(paneN, BorderLayout.NORTH);
        // Panels are added in this order, form first and button row second, so the button sits
        // below the form.
        west.add(getForm(width, height), BorderLayout.SOUTH);
        west.add(pnlUpdate, BorderLayout.SOUTH);
        content.add(west, BorderLayout.WEST);

    }

    /**
     * Reads log.txt from the working directory, one list entry per line. A missing file shows a
     * dialog and calls System.exit(0). A read error prints a message and returns the lines read so
     * far.
     */
    public static ArrayList<String> readLog() {
        ArrayList<String> logValues = new ArrayList<>();
        File file = new File("log.txt");

        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String s = null;
                while ((s = br.readLine()) != null) {
                    logValues.add(s);

                }
            } catch (FileNotFoundException ex) {
                // Can still occur after the exists check, for example when the file cannot be
                // opened for reading.
                JOptionPane.showMessageDialog(null, "Could not locate log file\n" + ex);
            } catch (IOException ex) {
                System.err.println("ikibazo" + ex);
            }

        } else {
            JOptionPane.showMessageDialog(null, "Log file does not exist in the specified directory\n log.txt");
            System.exit(0);
        }

        return logValues;
    }

    /**
     * Builds a one-row, two-column grid; each column is a 4x2 label and field grid. For height 540
     * the form is 410 pixels high (540 - 130).
     */
    private JPanel getForm(int width, int height) {
        JPanel pnlForm = new JPanel();
        Dimension dim = new Dimension(width - 10, height - 130);
        pnlForm.setPreferredSize(dim);
        pnlForm.setMinimumSize(dim);
        pnlForm.setMaximumSize(dim);
        pnlForm.setBackground(new Color(249, 255, 227));

        pnlForm.setLayout(new GridLayout(1, 2));

        JPanel est = new JPanel(), ouest = new JPanel();

        lblPackageName = new JLabel("Package Name:");
        lblDBname = new JLabel("Database Name: ");
        lblVersion = new JLabel("Current Version:");
        lblLastUpdate = new JLabel("Last Update Time:");
        lblPackagePath = new JLabel("Root Package Path:");
        lblServerIp = new JLabel("Server: ");
        lblDerbyPwd = new JLabel("Derby password:");
        lblProxyIp = new JLabel("Proxy Ip:");
        lblProxyPort = new JLabel("Proxy Port:");
        lbldbSchema = new JLabel("Database schema:");

        txtPackageName = new JTextField();
        txtDBname = new JTextField();
        txtVersion = new JTextField();
        txtLastUpdate = new JTextField();
        txtPackagePath = new JTextField();
        txtServerIp = new JTextField();
        txtDerbyPwd = new JTextField();
        txtProxyIp = new JTextField();
        txtProxyPort = new JTextField();
        txtdbSchema = new JTextField();
        // The first entry, VSDC, is the selected item at start, which matches the explicit
        // comboselect("VSDC") call below.
        cmdPackages = new JComboBox(new String[]{"VSDC", "POS CMD", "POS CAISSE", "ERP CMD", "ERP CAISSE", "COMPTA"});

        // Prefills only when log.txt had lines; setFieldsCIS reads index 11, so it needs at least
        // 12 lines or get throws IndexOutOfBoundsException.
        if (logFile.size() > 0) {
            setFieldsCIS();
        }
        // Always shows the working directory and is read-only to the user.
        txtPackagePath.setText(System.getProperty("user.dir"));
        txtPackagePath.setEnabled(false);
        JPanel packagePnl = new JPanel();
        packagePnl.setLayout(new GridLayout(1, 2));
        connect = new JButton("CONNECT");
        connect.setBackground(Color.cyan);
        connect.addActionListener(this);

        cmdPackages.addActionListener(this);
        // No selection event fires at construction, so the initial VSDC state is set by a direct
        // call. It runs after the text fields exist because its error path writes to txtDBname.
        comboselect("VSDC");
        packagePnl.add(cmdPackages);
        packagePnl.add(connect);

        est.setLayout(new GridLayout(4, 2));
        ouest.setLayout(new GridLayout(4, 2));

        est.add(lblPackageName);
        est.add(packagePnl);
        est.add(lblDBname);
        est.add(txtDBname);
        est.add(lblServerIp);
        est.add(txtServerIp);
        est.add(lblPackagePath);
        est.add(txtPackagePath);

        ouest.add(lblVersion);
        ouest.add(txtVersion);
        ouest.add(lblLastUpdate);
        ouest.add(txtLastUpdate);
        ouest.add(lblProxyIp);
        ouest.add(txtProxyIp);
        ouest.add(lblProxyPort);
        ouest.add(txtProxyPort);

        pnlForm.add(est);
        pnlForm.add(ouest);

        return pnlForm;

    }

    /**
     * Copies server, database name, proxy IP and proxy port from fixed log lines (indexes 1, 2,
     * 10, 11) and locks those fields against editing.
     */
    void setFieldsCIS() {
        txtProxyIp.setText(logFile.get(10));
        txtProxyIp.setEnabled(false);
        txtProxyPort.setText(logFile.get(11));
        txtProxyPort.setEnabled(false);
        txtDBname.setText(logFile.get(2));
        txtDBname.setEnabled(false);
        txtServerIp.setText(logFile.get(1));
        txtServerIp.setEnabled(false);

    }

    /**
     * Delegates entirely to the package and returns its result.
     */
    public boolean sendApprovalStatus(boolean approved) {

        return ishyiga.sendAprovalStatus(approved);
    }

    /**
     * A SecurityException is logged and swallowed, so construction continues even if PIU could not
     * be made.
     */
    private void createPIUDir() {
        try {
            Constants.makeFolder(PIU_ROOT_FOLDER);
        } catch (SecurityException ex) {

            System.err.println("failed create PIU root directory check dir access \n" + ex);

            piu_logger.Log("failed create PIU root directory check dir access<br>" + ex, Level.SEVERE, className);
        }

    }

    public IshyigaPackage getIshyiga() {
        return ishyiga;
    }

    public void setIshyiga(IshyigaPackage ishyiga) {
        this.ishyiga = ishyiga;
    }

    /**
     * Resets label and first bar; getProgress1(0, 100) gives 0, while setMaxProg1 gives 100.
     */
    void setMinProg1(String txt) {
        ishyiga.lblProgress1.setText(txt);
        ishyiga.progressLevel1.setValue(getProgress1(0, 100));
    }

    void setMaxProg1(String txt) {
        ishyiga.lblProgress1.setText(txt);
        ishyiga.progressLevel1.setValue(getProgress1(100, 100));
    }

    /**
     * With a denominator of 100 the value passes through unchanged: a progres of 40 sets the bar
     * to 40.
     */
    public void setMinProg2(String txt, int progres) {
        ishyiga.lblProgress2.setText(txt);
        ishyiga.progressLevel2.setValue(getProgress1(progres, 100));
    }

    public void setMaxProg2(String txt) {
        ishyiga.lblProgress2.setText(txt);
        ishyiga.progressLevel2.setValue(getProgress1(100, 100));
    }

    /**
     * Blocks the calling thread. It fetches the update list into ishyiga.updates, echoes each
     * update, builds the folder tree and downloads each optional artifact per version, then prints
     * every release note. It needs a package whose server was set by a constructor.
     */
    public void pullUpdates() {
        piu_logger.Log("pullUpdates() START", Level.INFO, className);
        System.out.println(" pull ishyiga liva updates ");
        ishyiga.setTextPane("Pulling live updates . . . ", false, true, false, null, null, 14);
        setMinProg1("Pulling updates");
        // Fills ishyiga.updates; every later step in this method iterates that list.
        ishyiga.getUpdateVersions();

        setMaxProg1("Updates pulled");

        ishyiga.setTextPane(ishyiga.updates.size() + " updates available ", false, true, false, new Color(0, 115, 12), null, 14);
        // With no updates, nothing further happens, including the folder creation, the release
        // printing and the END log line.
        if (ishyiga.updates.isEmpty()) {
            return;
        }
        for (IshyigaUpdate update : ishyiga.updates) {
            try {
                // A created_at that fails to parse only drops that update's display line; the loop
                // continues.
                Date dd = Constants.DATE_FORMAT_TO_PARSE.parse(update.getCreated_at());
                ishyiga.setTextPane("Ver. " + update.getIshyiga_version() + " ~ " + update.getCycle() + " ~ " + Constants.DATE_FORMAT_PARSE.format(dd), false, true, false, new Color(109, 109, 109), null, 14);
            } catch (ParseException ex) {
                System.out.println("itesha mmutwe ee" + ex);
            }
        }
        System.out.println("ishyiga.updates.size() " + ishyiga.updates.size());
        if (ishyiga.updates.size() > 0) {

            // createSubFolders reports failure only on a SecurityException, so downloads proceed
            // even when makeFolder returned false.
            boolean createPIUFolder = createSubFolders();
            System.out.println("create PIU folders " + createPIUFolder);
            if (createPIUFolder) {
                System.out.println(" how many updates " + ishyiga.updates.size());
                for (IshyigaUpdate update : ishyiga.updates) {
                    // Per-version folder under the dated folder, with spaces turned into
                    // underscores, e.g. PIU\VSDC\<today>\8.0.3.
                    String versionSavePath = ishyiga.getSaveUpdatePathDate().replace(" ", "_") + "\\" + update.getIshyiga_version();
                    boolean versionFolderCreate = Constants.makeFolder(versionSavePath);
                    System.out.println(">> versionSavePath:");
                    ishyiga.setTextPane("\nVersion Save Path create " + versionSavePath + " ~ " + versionFolderCreate, false, true, false, null, null, 14);
                    // The update's save path is replaced only if the folder was made; otherwise
                    // the downloads below use whatever path the update already held.
                    if (versionFolderCreate) {
                        update.setVersionSavePath(versionSavePath);
                    }
                    piu_logger.Log("update()<br>getVersionSavePath()<br>" + update.getVersionSavePath(), Level.INFO, className);

                    // Every artifact block below follows the same pattern: bar 1 to 0, download
                    // into the version folder, bar to 100 with a success or fail label, and one
                    // status line. A failed download does not stop the later artifacts or
                    // versions.
                    if (update.hasExecutable()) {
                        setMinProg1("Downloading executable");
                        boolean downloadExe = update.getLiveExecutable(update.getVersionSavePath());
                        System.out.println("downloadExe " + downloadExe);
                        if (downloadExe) {
                            System.out.println("EXE nabimanuye " + downloadExe);
                            setMaxProg1("Executable downloaded");

                        } else {
                            System.out.println("EXE byamenetse " + downloadExe);
                            setMaxProg1("Executable download fail");
                        }
                        ishyiga.setTextPane("Exe downloaded " + downloadExe, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No exe download available ", false, false, false, null, null, 14);
                    }

                    if (update.hasReleaseNote_txt()) {
                        setMinProg1("Downloading releaze text");
                        boolean downloadReleaseTXT = update.getLiveReleaseNoteTXT(update.getVersionSavePath());
                        System.out.println("downloadReleaseTXT " + downloadReleaseTXT);
                        if (downloadReleaseTXT) {
                            System.out.println("RELEASE NOTE nabimanuye TXT " + downloadReleaseTXT);
                            setMaxProg1("Release text downloaded");
                        } else {
                            System.out.println("RELEASE NOTE byamenetse TXT " + downloadReleaseTXT);
                            setMaxProg1("Release text download fail");
                        }
                        ishyiga.setTextPane("Release downloaded txt " + downloadReleaseTXT, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No release txt available", false, false, false, null, null, 14);
                    }
                    if (update.hasReleaseNote_pdf()) {
                        setMinProg1("Downloading release PDF");
                        boolean downloadReleasePDF = update.getLiveReleaseNotePDF(update.getVersionSavePath());
                        System.out.println("downloadRelease " + downloadReleasePDF);
                        if (downloadReleasePDF) {
                            System.out.println("RELEASE NOTE nabimanuye PDF " + downloadReleasePDF);
                            setMaxProg1("Release PDF downloaded");
                        } else {
                            System.out.println("RELEASE NOTE byamenetse PDF " + downloadReleasePDF);
                            setMaxProg1("Release PDF download fail");
                        }
                        ishyiga.setTextPane("Release downloaded pdf " + downloadReleasePDF, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No release pdf available", false, false, false, null, null, 14);
                    }
                    if (update.hasScriptTableCreate()) {
                        setMinProg1("Downloading database tables");
                        boolean downloadTables = update.getLiveTables(update.getVersionSavePath());
                        System.out.println("downloadTables " + downloadTables);
                        if (downloadTables) {
                            System.out.println("TABLES nabimanuye " + downloadTables);
                            setMaxProg1("Database tables downloaded");
                        } else {
                            System.out.println("TABLES byamenetse " + downloadTables);
                            setMaxProg1("Database tables download fail");
                        }
                        ishyiga.setTextPane("Tables downloaded " + downloadTables, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No table create available ", false, false, false, null, null, 14);
                    }
                    if (update.hasVariables()) {
                        setMinProg1("Downloading variables");
                        boolean downloadVariables = update.getLiveVariables(update.getVersionSavePath());
                        System.out.println("downloadVariables " + downloadVariables);
                        if (downloadVariables) {
                            System.out.println("VARIABLES nabimanuye " + downloadVariables);
                            setMaxProg1("Variables downloaded");
                        } else {
                            System.out.println("VARIABLES byamenetse " + downloadVariables);
                            setMaxProg1("Variables download fail");
                        }
                        ishyiga.setTextPane("Variables downloaded " + downloadVariables, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No variables download available", false, false, false, null, null, 14);
                    }
                    if (update.hasLangues()) {
                        setMinProg1("Downloading Languages");
                        boolean downloadLangue = update.getLiveLangue(update.getVersionSavePath());
                        System.out.println("downloadLangue " + downloadLangue);
                        if (downloadLangue) {
                            System.out.println("LANGUES nabimanuye " + downloadLangue);
                            setMaxProg1("Languages downloaded");
                        } else {
                            System.out.println("LANGUES byamenetse " + downloadLangue);
                            setMaxProg1("Languages download fail");
                        }
                        ishyiga.setTextPane("Langues downloaded " + downloadLangue, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No langues download available ", false, false, false, null, null, 14);
                    }
                    if (update.hasLibraries()) {
                        setMinProg1("Downloading Libraries");
                        boolean downloadLibraries = update.getLiveLibraries(update.getVersionSavePath());
                        System.out.println("downloadLibraries " + downloadLibraries);
                        if (downloadLibraries) {
                            System.out.println("LIBRARIES nabimanuye " + downloadLibraries);
                            setMaxProg1("Libraries downloaded");
                        } else {
                            System.out.println("LANGUES byamenetse " + downloadLibraries);
                            setMaxProg1("Libraries download fail");
                        }
                        ishyiga.setTextPane("Libraries downloaded " + downloadLibraries, false, false, false, null, null, 14);
                    } else {
                        ishyiga.setTextPane("No libraries download available ", false, false, false, null, null, 14);
                    }

                }
            } else {
                System.out.println("PULL UPDATES IS ABORTED DUE TO FAIL CREATE DIRECTORIES FOR UPDATES");
                piu_logger.Log("PULL UPDATES IS ABORTED DUE TO FAIL CREATE DIRECTORIES FOR UPDATES", Level.INFO, className);
            }

        } else {
            System.out.println("no updates were fetched ");
            piu_logger.Log("no updates were fetched ", Level.INFO, className);
        }

        // Release text is logged for every fetched update, whether or not its downloads succeeded.
        ishyiga.setTextPane("\n", false, true, false, new Color(0, 115, 12), null, 14);
        for (IshyigaUpdate update : ishyiga.updates) {
            ishyiga.setTextPane("Release for " + update.getIshyiga_version(), false, true, false, null, null, 16);

            update.logReleaseText(ishyiga);
        }
        piu_logger.Log("pullUpdates() END", Level.INFO, className);

    }

    /**
     * Asks the package to run its check, then reports its result; main calls isUpdated again
     * afterwards, which reads the same package state.
     */
    public boolean checkUpdate() {
        ishyiga.checkUpdate();
        return isUpdated();
    }

    public boolean isUpdated() {
        return ishyiga.isUpdated();
    }

    /**
     * Makes PIU\<name> and PIU\<name>\<today>. Each path is stored on the package only when
     * makeFolder returns true, and the method returns true unless a SecurityException occurs.
     */
    private boolean createSubFolders() {
        piu_logger.Log("createSubFolders() START", Level.INFO, className);
        String packageUpdatePath = PIU_ROOT_FOLDER + "\\" + ishyiga.name;//PIU/VSDC
        boolean created = false;
        try {

            boolean folderCreated = Constants.makeFolder(packageUpdatePath);
            System.out.println("packageUpdatePath " + packageUpdatePath);
            System.out.println("folderCreated " + folderCreated);
            if (folderCreated) {
                ishyiga.setSaveUpdatePath(packageUpdatePath);
            }

            String packageUpdatePathDate = PIU_ROOT_FOLDER + "\\" + ishyiga.name + "\\" + Constants.getTodayDate();//PIU/VSDC/<today>
            folderCreated = Constants.makeFolder(packageUpdatePathDate);
            System.out.println("packageUpdatePathDate " + packageUpdatePathDate);
            System.out.println("folderCreated " + folderCreated);

            if (folderCreated) {
                ishyiga.setSaveUpdatePathDate(packageUpdatePathDate);
            }
            created = true;
        } catch (SecurityException ex) {
            String err = " habaye ikibazo muri create folders , check access";
            System.out.println(err + " \n" + ex);

            piu_logger.Log(err + "<br>" + ex, Level.SEVERE, className);
        }
        piu_logger.Log("createSubFolders() END", Level.INFO, className);
        return created;
    }

    /**
     * Mirrors the worker's progress value onto the first progress bar.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt
    ) {
        if ("progress".equals(evt.getPropertyName())) {
            int progress = updator.getProgress();
            ishyiga.progressLevel1.setIndeterminate(true);
            ishyiga.progressLevel1.setString(null);
            ishyiga.progressLevel1.setValue(progress);
        }
    }

    /**
     * Integer percentage, multiplied before dividing so fractions are not lost: 37 of 50 gives
     * 3700 / 50 = 74. A zose1 of 0 throws ArithmeticException; every call here passes 100.
     */
    private int getProgress1(int ahongeze, int zose1) {
        return (100 * ahongeze) / zose1;
    }

    /**
     * Any selection other than VSDC just clears isVSDC. For VSDC, failing to read the serial
     * leaves serial as it was and shows SERIAL NOT FOUND in the database field.
     */
    void comboselect(String selected) {
        if (selected.equals("VSDC")) {
            this.isVSDC = true;
            try {
                this.serial = Constants.getSerialNumber();
                if (this.serial.equals("SERIAL NOT FOUND")) {
                    this.serial = "NA";
                }
            } catch (IOException | InterruptedException ex) {
                txtDBname.setText("SERIAL NOT FOUND");
            }

        } else {
            this.isVSDC = false;
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events are told apart by comparing the source with the stored component references.
        if (e.getSource() == cmdPackages) {
            String selected = (String) cmdPackages.getSelectedItem();

            comboselect(selected);
        } else if (e.getSource() == connect) {
            if (isVSDC) {
                // VSDC unlocks the fields for editing; any other package refills and locks them
                // from log.txt.
                setVsdcFields("");
            } else {
                setFieldsCIS();
            }
        }
    }

    void setVsdcFields(String response) {
        txtProxyIp.setEnabled(true);
        txtProxyPort.setEnabled(true);
        txtDBname.setEnabled(true);
        txtServerIp.setText(logFile.get(1));
        txtServerIp.setEnabled(true);
    }

    /**
     * Runs on a SwingWorker background thread after runUpdate. It expects ishyiga.updates to be
     * filled already, for example by pullUpdates. If there are updates it enables the package's
     * update button and prompts for approval; otherwise it shows the service's message.
     */
    private class AutoUpdate extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            System.out.println(" tread start . . . ");
            ishyiga.setTextPane("ISHYIGA PACKAGE UPDATE\n", false, true, false, null, null, 18);
            ishyiga.toTextPane();
            if (ishyiga.updates.size() > 0) {
                ishyiga.btnUpdate.setEnabled(true);

                boolean dufiteAmarelease = false;
                for (IshyigaUpdate update : ishyiga.updates) {
                    boolean hasReleaseNote_TXT = update.hasReleaseNote_txt();
                    System.out.println(update.getIshyiga_version() + " --hasReleaseNote_TXT--" + hasReleaseNote_TXT);
                    if (hasReleaseNote_TXT) {
                        dufiteAmarelease = true;
                    }
                }
                piu_logger.Log("dufiteAmarelease " + dufiteAmarelease, Level.INFO, className);

                ishyiga.setTextPane("PLEASE CLICK UPDATE AND APPROVE TO PROCEED WITH UPDATE\n" + ishyiga.updates.size() + " VERSIONS WILL BE UPDATED", true, true, false, null, null, 14);

            } else {
                JOptionPane.showMessageDialog(null, "NO UPDATES WERE FETCHED FROM ISHYIGA LIVE\nMESSAGE: " + ishyiga.getLiveUpdatesMessage);
                ishyiga.setTextPane("No updates were fetched from ISHYIGA Live", false, true, false, new Color(255, 0, 0), null, 14);
            }
            System.out.println(" tread end . . . ");
            return null;
        }
    }

    /**
     * Each call makes a fresh worker, because a SwingWorker runs only once. The listener is
     * attached before execute so that no progress event is missed. The method returns at once.
     */
    public void runUpdate() {
        updator = new AutoUpdate();
        updator.addPropertyChangeListener(this);

        updator.execute();
    }

    /**
     * Command-line run with fixed sample package values. It goes from check to pull, then
     * confirmation, backup, checksum and update, and stops with a dialog at the first step that
     * finds nothing to do or fails.
     */
    public static void main(String args[]) {
        System.out.println("update ishyiga version tool . . .");
        // "manual" opens the manual update form instead
        if (args.length > 0 && args[0].equals("manual")) {
            new IshyigaUpdateManager();
            return;
        }

        String serverIp = "127.0.0.1";
        String mfID = "";
        String versionNo = "8.0.3";
        String versionNo_app = "10.14.2.0";
        int pkgID = 1;
        String lastUpdateTime = "2020-10-01 13:30:23";
        String pkgPath = System.getProperty("user.dir");
        String pkgName = "POS CMD";

        String derbyPwd = ";user=sa;password=DB_PASSWORD_PLACEHOLDER";
        String db_name = "vine";
        String defaultSchema = "APP";

        IshyigaUpdateManager piu;

        IshyigaPackage ishyiga = new IshyigaPackage(pkgName, db_name, versionNo, versionNo_app, pkgID, lastUpdateTime, pkgPath, "", "", "", null);
        // The five-argument constructor is used, so the static proxy settings stay unset; mfID
        // fills the icon argument.
        piu = new IshyigaUpdateManager(ishyiga, serverIp, derbyPwd, mfID, defaultSchema);
        piu.checkUpdate();
        if (piu.isUpdated()) {
            piu.pullUpdates();
            if (piu.ishyiga.updates.size() > 0) {

                boolean hasScriptsDoBackup = false;
                boolean clientApproved = false;
                boolean dufiteAmarelease = false;
                String releases = "";
                for (IshyigaUpdate update : piu.ishyiga.updates) {

                    // A version counts as having a release note if it has either the text or the
                    // PDF form.
                    boolean hasReleaseNote = (update.hasReleaseNote_txt() || update.hasReleaseNote_pdf());

                    System.out.println(update.getIshyiga_version() + " --hasReleaseNote--" + hasReleaseNote);
                    if (hasReleaseNote) {
                        dufiteAmarelease = true;
                        releases += update.getIshyiga_version() + " --Release note: " + hasReleaseNote + "\n";
                    }
                    // Set when any version carries table scripts, variables or language files.
                    if (update.hasScriptTableCreate() || update.hasVariables() || update.hasLangues()) {
                        hasScriptsDoBackup = true;
                    }

                }
                piu_logger.Log("dufiteAmarelease " + dufiteAmarelease, Level.INFO, className);
                if (dufiteAmarelease) {
                    System.out.println("show release to client \nPath for release: ");
                    int n = JOptionPane.showConfirmDialog(
                            null, "ISHYIGA UPDATES\n" + releases + "\n\nBY CLICKING OK YOU ACCEPT TO UPDATE TO THE CURRENT VERSION", "CLIENT CONFIRMATION", JOptionPane.OK_CANCEL_OPTION);

                    // Cancel or closing the dialog returns another value and leaves clientApproved
                    // false.
                    if (n == JOptionPane.OK_OPTION) {
                        clientApproved = true;
                    } else {
                        clientApproved = false;
                    }

                    System.out.println("clientApproved " + clientApproved);
                    piu_logger.Log("clientApproved " + clientApproved, Level.INFO, className);
                } else {
                    JOptionPane.showMessageDialog(null, "WE HAVE " + piu.ishyiga.updates.size() + " UPDATES BUT NO RELEASE NOTE", "ATTENTION", JOptionPane.INFORMATION_MESSAGE);
                }
                // A refused release-note confirmation stops here; without release notes the flow
                // goes on to backup.
                piu.ishyiga.approvedLive = clientApproved || !dufiteAmarelease;
                piu_logger.Log("piu.ishyiga.approvedLive " + piu.ishyiga.approvedLive, Level.INFO, className);
                if (piu.ishyiga.approvedLive) {
                    System.out.println(piu.ishyiga.getRootPackagePath());
                    // A null root path skips backup and update without any dialog.
                    if (piu.ishyiga.getRootPackagePath() != null) {

                        // ishyiga and piu.ishyiga are the same object, passed to the constructor
                        // above.
                        ishyiga.backup();

                        System.out.println("database backed " + piu.ishyiga.isDatabaseBacked());
                        System.out.println("exe backed " + piu.ishyiga.isExeBacked());
                        System.out.println("log backed " + piu.ishyiga.isLogFileBacked());

                        // The database connection is opened before checksumDb. Only a true result
                        // lets doUpdate run; false shows the abort dialog and leaves the
                        // installation unchanged.
                        ishyiga.connectDb();
                        boolean similarDb = ishyiga.checksumDb();

                        if (similarDb) {
                            JOptionPane.showMessageDialog(null, "THE DATABASE WAS BACKED SUCCESSFULLY\nUPDATE STARTING . . .", "BACKUP SUCCESS", JOptionPane.WARNING_MESSAGE);
                            boolean updated = ishyiga.doUpdate();
                            String updateStatus = "UPDATE SUCCESS";
                            if (!updated) {
                                updateStatus = "UPDATE FAIL";
                                JOptionPane.showMessageDialog(null, "FAILED TO UPDATE\nCHECK LOGS FOR MORE DETAILS", "FAIL", JOptionPane.WARNING_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(null, "SUCCESSFULLY UPDATED\n" + releases, "SUCCESS", JOptionPane.INFORMATION_MESSAGE);
                            }
                            piu_logger.Log("updateStatus: " + updateStatus, Level.INFO, className);
                        } else {
                            JOptionPane.showMessageDialog(null, "UPDATE ABORTED DUE TO DATA INCONSISTENCY BACKUP\nTHE DATABASE WAS NOT BACKED SUCCESSFULLY", "ABORT", JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }

            } else {
                JOptionPane.showMessageDialog(null, "NO UPDATES WERE FETCHED FROM ISHYIGA LIVE");
            }

        } else {
            // Reached when isUpdated is false; shows the error code and message stored by the
            // update check.
            JOptionPane.showMessageDialog(null, piu.ishyiga.updateCheck.error.errorCode + "\n" + piu.ishyiga.updateCheck.error.errorMessage);
        }

    }

}
