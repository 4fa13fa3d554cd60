/*
 * Static helpers for the updater. They cover request tag names, folder creation, file and
 * directory copy and delete, reading text files, reading the machine serial through wmic,
 * unzipping, and Derby database backup. Most of them log through IshyigaUpdateManager.piu_logger,
 * which must be set up before they are called. Failures mostly come back as false, "" or an empty
 * list. makeFolder and makeSubFolder rethrow SecurityException, and getSerialNumber throws
 * IOException and InterruptedException.
 */
package UPDATOR;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class Constants {

    private static final String className = Constants.class.getName();
    public static final String CHECK_UPDATE_TAG = "ICE_CHECK_UPDATE";
    public static final String GET_ALL_UPDATES_TAG = "ICE_GET_RELEASE";
    public static final String SEND_APPROVAL_TAG="ICE_SEND_APPROVAL";
    
    
    public static final String STEP_0_ACCEPT_UPDATE="GET UPDATE";
    public static final String STEP_1_ACCEPT_UPDATE="ACCEPT UPDATE";

    

    /**
     * These formats are shared, mutable SimpleDateFormat objects, which are not synchronized, so
     * concurrent callers need outside locking. CheckUpdateResponse uses them to parse a release
     * time and print it as dd/MM/yyyy. hh is the 12-hour field.
     */
    public static SimpleDateFormat DATE_FORMAT_TO_PARSE = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public static SimpleDateFormat DATE_FORMAT_PARSE = new SimpleDateFormat("dd/MM/yyyy");


    /**
     * Replaces every < with TAG_S and every > with TAG_I, so "<a>" becomes "TAG_SaTAG_I". Null is
     * returned unchanged.
     */
    public static String clearXML(String INFO) {
        if (INFO != null) {
            INFO = INFO.replaceAll("<", "TAG_S");
            INFO = INFO.replaceAll(">", "TAG_I");
        }
        return INFO;
    }

    
    /**
     * mkdir creates only the last path level. Its result is not checked, so true and the CREATED
     * log mean only that no SecurityException was thrown.
     */
    public static boolean makeFolder(String dirName) throws SecurityException {
        try {

            //create new directory
            File dir = new File(String.valueOf(dirName));
            if (!dir.exists()) {
                dir.mkdir();
            }
            IshyigaUpdateManager.piu_logger.Log("makeFolder()<br>" + dirName + "-> CREATED", Level.INFO, className);
            return true;
        } catch (SecurityException t) {
            IshyigaUpdateManager.piu_logger.Log("makeFolder() SecurityException<br>" + dirName+"<br>"+t, Level.SEVERE, className);
            throw t;
        }

    }

    /**
     * Like makeFolder, but mkdirs also creates missing parent folders. It logs under the name
     * makeFolder.
     */
    static public boolean makeSubFolder(String dirName) throws SecurityException {
        try {

            //create new directory
            File dir = new File(String.valueOf(dirName));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            IshyigaUpdateManager.piu_logger.Log("makeFolder()<br>" + dirName + "-> CREATED", Level.INFO, className);
            return true;
        } catch (SecurityException t) {
            IshyigaUpdateManager.piu_logger.Log("makeFolder() SecurityException<br>" + dirName+"<br>"+t, Level.SEVERE, className);
            throw t;
        }

    }

    /**
     * Built from deprecated Date getters. getYear counts years from 1900, so 2000 + (y - 100)
     * equals 1900 + y. getMonth is 0-based, hence the +1. Month and day are zero-padded, so month
     * index 2 and day 7 give "-03-07".
     */
    static public String getTodayDate() {
        Date toDay = new Date();
        String year = "" + (2000 + (toDay.getYear() - 100));
        String month;
        if ((toDay.getMonth() + 1) < 10) {
            month = "0" + (toDay.getMonth() + 1);
        } else {
            month = "" + (toDay.getMonth() + 1);
        }
        String dd;
        if (toDay.getDate() < 10) {
            dd = "0" + (toDay.getDate());
        } else {
            dd = "" + (toDay.getDate());
        }
        return year + "-" + month + "-" + dd;
    }


    /**
     * Returns true only when the source exists and Files.copy finishes. An existing destination is
     * replaced. A missing source returns false without a log, and an IOException is logged and
     * also returns false.
     */
    public static boolean copyFile(File source, File destination) {
        System.out.println(" start copying file " + (new Date()));
        IshyigaUpdateManager.piu_logger.Log("start copying file  ", Level.INFO, className);
        try {
            boolean copied = false;
            //Check if source file exists.
            if (source.exists()) {
                Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                copied = true;
                System.out.println("COPY FILE DONE ..." + (new Date()));
                IshyigaUpdateManager.piu_logger.Log("COPY FILE DONE ... ", Level.INFO, className);
            } else {
                copied = false;

            }
            return copied;
        } catch (IOException e) {
            System.err.println("COPY FILE fail copyFile() " + e);
               IshyigaUpdateManager.piu_logger.Log("copyFile FAIL <br> " + e, Level.SEVERE, className);
        }
        return false;
    }

    /**
     * FileUtils.copyDirectory copies the whole tree into destination. A missing source or an
     * IOException returns false, and the IOException goes to java.util.logging instead of
     * piu_logger.
     */
    public static boolean copyDir(File source, File destination) {
        System.out.println(" start copying directory " + (new Date()));
        IshyigaUpdateManager.piu_logger.Log("start copying directory ", Level.INFO, className);
        boolean copied = false;
        //Check if source folder  exist.
        if (source.exists()) {
            try {
                FileUtils.copyDirectory(source, destination);
                copied = true;
                System.out.println("COPY DIRECTORY DONE ..." + (new Date()));
                IshyigaUpdateManager.piu_logger.Log("copyDir() DONE ... ", Level.INFO, className);
                return copied;
            } catch (IOException ex) {
                Logger.getLogger(Constants.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return copied;

    }

    /**
     * Returns the result of File.delete, or false when the file is missing or a SecurityException
     * occurs. A directory is removed only if it is empty.
     */
    public static boolean deleteFile(File oldExe) {
        boolean deleted = false;
        System.out.println(" START: deleteFile() " + (new Date()));
        boolean exist = oldExe.exists();
        System.out.println(" exist " + exist);
         IshyigaUpdateManager.piu_logger.Log("deleteFile() exist: "+exist, Level.INFO, className);
        try {
            if (exist) {
                deleted = oldExe.delete();
            }
             IshyigaUpdateManager.piu_logger.Log("deleteFile() deleted"+deleted, Level.INFO, className);
        } catch (SecurityException e) {
            System.err.println("SecurityException failed to delete file " + e);
            IshyigaUpdateManager.piu_logger.Log("deleteFile() SecurityException: <br>" +e, Level.SEVERE, className);
            deleted = false;
        }
        System.out.println(" END: deleteFile() " + (new Date()));
        return deleted;
    }

// Read file string line by line.
    public static String readTxtFile(File file) {
        // Lines are joined with their line breaks dropped, so "a\nb" becomes "ab". A missing file
        // gives "", and a read error returns whatever was read before it.
        String text = "";
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String s = null;
                while ((s = br.readLine()) != null) {
                    text += s;
                }
            } catch (FileNotFoundException ex) {
                System.err.println("readTxtFile() FileNotFoundException " + ex);
                IshyigaUpdateManager.piu_logger.Log("readTxtFile() FileNotFoundException<br> " +ex, Level.SEVERE, className);
            } catch (IOException ex) {
                System.err.println("readTxtFile() IOException" + ex);
                IshyigaUpdateManager.piu_logger.Log("readTxtFile() IOException<br> " +ex, Level.SEVERE, className);
            }

        }
        return text;
    }

    public static LinkedList<String> readTxtFileList(File file) {
        // Same reading as readTxtFile, but each line is kept as its own element. The list is empty
        // if the file is missing.
        LinkedList<String> lines = new LinkedList<>();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String s = null;
                while ((s = br.readLine()) != null) {

                    lines.add(s);
                }
            } catch (FileNotFoundException ex) {
                System.err.println("readTxtFile() FileNotFoundException " + ex);
                IshyigaUpdateManager.piu_logger.Log("readTxtFile() FileNotFoundException<br> " +ex, Level.SEVERE, className);
            } catch (IOException ex) {
                System.err.println("readTxtFile() IOException" + ex);
                IshyigaUpdateManager.piu_logger.Log("readTxtFile() IOException<br> " +ex, Level.SEVERE, className);
            }

        }
        return lines;
    }

    /**
     * Runs the Windows wmic command and skips its SerialNumber header line. If the first value
     * line from the BIOS query has 3 characters or fewer, the baseboard query is tried next.
     * Spaces are stripped from the result, so "AB12 34  " becomes "AB1234". Otherwise the method
     * returns "SERIAL NOT FOUND".
     */
    static public String getSerialNumber() throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder("wmic", "bios", "get", "serialnumber");
        Process process = pb.start();
        process.waitFor();
        //get the output of the command below
        String serialNumber = "";
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(process.getInputStream()))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                // A line made only of spaces passes this test and is taken. The length check that
                // follows then decides whether it is usable.
                if (line.length() >= 1 && !line.startsWith("SerialNumber")) {
                    serialNumber = line;
                    break; // because it should only loop once...
                }
            }
        }

        if (serialNumber.length() > 3) {
            return serialNumber.replaceAll(" ", "");
        } else {

            pb = new ProcessBuilder("wmic", "baseboard", "get", "serialnumber");
            process = pb.start();
            process.waitFor();
            //get the output of the command below
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    if (line.length() >= 1 && !line.startsWith("SerialNumber")) {
                        serialNumber = line;
                        break; // because it should only loop once...
                    }
                }
            }
        }
        if (serialNumber.length() > 3) {
            return serialNumber.replaceAll(" ", "");
        } else {
            return "SERIAL NOT FOUND";
        }
    }

    /**
     * Extracts every entry of the zip under libPath and returns how many regular files were
     * written. Directory entries and skipped entries are not counted. libPath is created with
     * mkdir, so its parent must already exist.
     */
    static public int unzipping(String zipPath, String libPath) {
        int countedFiles = 0;
        String name = "";
        ZipFile zipFile = null;
        try {
            System.out.println("Nyikuye muri " + zipPath);
            System.out.println("Ndayishyira muri " + libPath);
            File f = new File(libPath);
            if (!f.exists()) {
                f.mkdir();
            }
            // The trailing separator stops a sibling folder such as lib2 from passing the prefix
            // check meant for lib.
            String basePath = f.getCanonicalPath() + File.separator;
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry zipEntry = enu.nextElement();
                name = zipEntry.getName();
                long size = zipEntry.getSize();
                long compressedSize = zipEntry.getCompressedSize();
                // Entries larger than 100,000,000 bytes are only printed. They are still
                // extracted.
                if (size > 100000000) {
                    System.out.printf("name: %-20s | size: %6d | compressed size: %6d\n",
                            name, size, compressedSize);
                }
                File file = new File(libPath, name);
                // skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // Zip directory entries end in "/". They are created, not counted.
                if (name.endsWith("/")) {
                    file.mkdirs();
                    continue;
                }
                countedFiles++;

                // A zip may list a file before its folder, so the parent folders are created
                // first.
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream is = zipFile.getInputStream(zipEntry);
                        FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] bytes = new byte[1024];
                    int length;
                    // Copies in 1 KB chunks until read returns -1.
                    while ((length = is.read(bytes)) >= 0) {
                        fos.write(bytes, 0, length);
                    }
                }

            }
        } catch (IOException e) {
            // An IOException stops the extraction, and the count of files written so far is
            // returned.
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
        return countedFiles;
    }
    
    
    
     
     /**
      * Calls Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE procedure with backup_dir as the target. It
      * returns true only if execute completes. A SQLException is logged and gives false.
      */
     static public boolean backUpDatabase(Connection conn, String backup_dir) {

        boolean backed = false;
        try (CallableStatement cs
                    = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)")) {
            cs.setString(1, backup_dir);

            cs.execute();

            backed = true;
            System.out.println("backed up database to " + backup_dir);
             IshyigaUpdateManager.piu_logger.Log("backed up database to "+backup_dir, Level.FINE, className);

        } catch (SQLException ex) {
            Logger.getLogger(DbHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return backed;
    }

}
