/*
 * One <update> of the update service's reply: the version, when it was released, its cycle, and
 * the address of each artifact the version has. An artifact tag that is absent or empty means the
 * version does not have it. getLive... downloads an artifact into the version's folder.
 */
package UPDATOR;

import HTTP_URL.Igicu;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;

/**
 * Reads every field from the kept XML on each call, so a missing tag yields an empty string rather
 * than an error.
 */
public class IshyigaUpdate {

    /**
     * Text of one update as given to the constructor; every getter and artifact lookup reads tags
     * from it.
     */
    private final String updateXml;
    /**
     * Folder where artifact expects the downloaded files, and where doUpdate reads them from.
     */
    private String versionSavePath;

    public IshyigaUpdate(String updateXml, String versionSavePath) {
        this.updateXml = updateXml;
        this.versionSavePath = versionSavePath;
    }

    public String getIshyiga_version() {
        return Igicu.getTagValue("version", updateXml);
    }

    public String getCreated_at() {
        return Igicu.getTagValue("created_at", updateXml);
    }

    public String getCycle() {
        return Igicu.getTagValue("cycle", updateXml);
    }

    public String getUpdateXml2() {
        // The kept text with a closing update tag added after it.
        return updateXml + "</update>";
    }

    public String getVersionSavePath() {
        return versionSavePath;
    }

    public void setVersionSavePath(String versionSavePath) {
        this.versionSavePath = versionSavePath;
    }

    public boolean hasExecutable() {
        return has("exe");
    }

    public boolean hasReleaseNote_txt() {
        return has("release_txt");
    }

    public boolean hasReleaseNote_pdf() {
        return has("release_pdf");
    }

    public boolean hasScriptTableCreate() {
        return has("tables");
    }

    public boolean hasVariables() {
        return has("variables");
    }

    public boolean hasLangues() {
        return has("langues");
    }

    public boolean hasLibraries() {
        return has("libraries");
    }

    private boolean has(String tag) {
        // An artifact counts as present only when its tag has non-empty text.
        return !Igicu.getTagValue(tag, updateXml).isEmpty();
    }

    public boolean getLiveExecutable(String path) {
        return download("exe", path);
    }

    public boolean getLiveReleaseNoteTXT(String path) {
        return download("release_txt", path);
    }

    public boolean getLiveReleaseNotePDF(String path) {
        return download("release_pdf", path);
    }

    public boolean getLiveTables(String path) {
        return download("tables", path);
    }

    public boolean getLiveVariables(String path) {
        return download("variables", path);
    }

    public boolean getLiveLangue(String path) {
        return download("langues", path);
    }

    public boolean getLiveLibraries(String path) {
        return download("libraries", path);
    }

    /**
     * The downloaded file of an artifact, named as in its address.
     */
    File artifact(String tag) {
        // The file name is whatever follows the last slash of the address: an address ending in
        // /app.exe gives app.exe inside versionSavePath.
        String url = Igicu.getTagValue(tag, updateXml);
        return new File(versionSavePath, url.substring(url.lastIndexOf('/') + 1));
    }

    private boolean download(String tag, String path) {
        try {
            // Saved under the artifact's name in the given folder; doUpdate finds it only when
            // that folder is versionSavePath.
            File file = new File(path, artifact(tag).getName());
            // Connection and read time-outs of 60000 milliseconds each; an address that does not
            // parse fails as an IOException and is logged.
            FileUtils.copyURLToFile(new URL(Igicu.getTagValue(tag, updateXml)), file, 60000, 60000);
            // Success means the file exists afterwards.
            return file.exists();
        } catch (IOException ex) {
            IshyigaUpdateManager.piu_logger.Log("download " + tag + " FAIL<br>" + ex, Level.SEVERE, IshyigaUpdate.class.getName());
            return false;
        }
    }

    /**
     * Shows the downloaded release note, line by line, in the package's text pane.
     */
    public void logReleaseText(IshyigaPackage ishyiga) {
        // A version without a text note shows a single line saying so.
        if (!hasReleaseNote_txt()) {
            ishyiga.setTextPane("No release note", false, true, false, null, null, 14);
            return;
        }
        // Reads the file from versionSavePath, so the note must already have been downloaded
        // there; each line is shown in dark blue.
        for (String line : Constants.readTxtFileList(artifact("release_txt"))) {
            ishyiga.setTextPane(line, false, true, false, new Color(0, 0, 128), null, 14);
        }
    }
}
