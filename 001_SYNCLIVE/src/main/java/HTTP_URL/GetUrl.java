/*
 * Holds the settings for one HTTP call (url, variable, format, and a branch id wrapped in an
 * ID_COMPANY_BRANCH element), or a raw XML reply, and reads single tag values out of XML text by
 * splitting strings.
 */
package HTTP_URL;

import java.net.HttpURLConnection;

public class GetUrl {

    String url, variable, format, ID_COMPANY_BRANCH;
    HttpURLConnection connection;
    String Xmlresponse;

    public GetUrl(String url, String variable, String format, String ID_COMPANY_BRANCH, HttpURLConnection connection) {
        this.url = url;
        this.variable = variable;
        this.format = format;
        this.ID_COMPANY_BRANCH = ("<ID_COMPANY_BRANCH>" + ID_COMPANY_BRANCH + "</ID_COMPANY_BRANCH>");
        this.connection = connection;
    }

    /**
     * Fills the settings from the URL, VARIABLE and FORMAT elements of arrivageXml; connection
     * stays null until setConnection is called.
     */
    public GetUrl(String arrivageXml, String ID_COMPANY) {
        url = getTagValue("URL", arrivageXml);
        variable = getTagValue("VARIABLE", arrivageXml);
        format = getTagValue("FORMAT", arrivageXml);
        ID_COMPANY_BRANCH = ("<ID_COMPANY_BRANCH>" + ID_COMPANY + "</ID_COMPANY_BRANCH>");

    }

    public GetUrl(String arrivageXml) {
        this.Xmlresponse = arrivageXml;

    }

    public String toString() {
        return url + "  \n " + variable + "  \n " + connection + "  \n " + format + "  \n " + ID_COMPANY_BRANCH;
    }

    public void setConnection(HttpURLConnection connection) {

        this.connection = connection;
    }

    /**
     * Returns the text between the first <tag> and the next </tag>, or "" when <tag> is absent;
     * for example tag "URL" in "<URL>a</URL><FORMAT>b</FORMAT>" gives "a". Any throwable is
     * printed and returned as "ERROR " plus its text, never thrown.
     */
    public static String getTagValue(String tag, String xmlData) {
        try {
            String[] tab = xmlData.split("<" + tag + ">");

            if (tab.length == 0) {
                return "";
            } else if (tab.length == 1) {
                return "";
            } else {
                tab = tab[1].split("</" + tag + ">");
                return tab.length == 0 ? "" : tab[0];
            }
        } catch (Throwable ex) {
            System.err.println(ex + " : ");
            return "ERROR " + ex;
        }
    }
}
