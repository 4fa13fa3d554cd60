/*
 * Sends a request to a list of servers, trying each one in turn until one of them answers. The
 * list is read from urutambi.xml once, when the class is first used, and stays fixed for the rest
 * of the run. bandwa wraps the tag, client id, key, token, payload and user in an XML envelope and
 * walks the list from a given index. HTTPS URLs go through koherezaSECURE; plain HTTP URLs go
 * through koherezaNOTSECURE_B only when track is true. The first non-empty response is returned,
 * or null once every server has been tried.
 */
package ZENVENIX;

import HTTP_URL.Igicu;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;

public class pushZenvenix {

    /**
     * Filled by the static initializer, so a missing or empty links file is noticed the first time
     * the class is touched.
     */
    public static String[] lesServeur = lesServer();
    /**
     * Set only when bandwa catches a HeadlessException; nothing in this class clears it.
     */
    public static String error = "";

    /**
     * index is where the search starts: 0 tries every server in order, and a value at or past the
     * end of the list returns null without sending anything.
     */
    public static String bandwa(
            int index,
            String TAG,
            String ID_CLIENT,
            String TOBESENT,
            String TOKEN,
            int proxyPort,
            String proxyIp,
            boolean track,
            String USER,
            String URUFUNGUZO
    ) {

        // 60 seconds to connect and 60 seconds of read inactivity per server, so a run of servers
        // that do not answer can take minutes before null comes back.
        final int timeOutMillis = 60000;
        final int readTimeOutMillis = 60000;
        String serverResponse = "";

        try {
            // The loop ends only by returning a response or by moving past the last server.
            while (index < lesServeur.length) {
                String url = lesServeur[index];

                if (track) {
                    System.out.println(index + " ....START...  " + url);
                    System.out.println("http.proxyHost" + proxyIp);
                    System.out.println("http.proxyPort" + proxyPort);
                }

                // Incremented before the send, so the next pass moves on to the next server
                // whatever this one returns.
                ++index;
                // Each value goes between its tags as it stands, with no escaping; for example TAG
                // "T" becomes "<TAG>T</TAG>".
                String tagoMago = "<request>  <header> <TAG>" + TAG + "</TAG> <ID_CLIENT>" + ID_CLIENT + "</ID_CLIENT> <URUFUNGUZO>" + URUFUNGUZO + "</URUFUNGUZO><TOKEN>" + TOKEN + "</TOKEN> <TOBESENT>" + TOBESENT + "</TOBESENT> <UMUKOZI>" + USER + "</UMUKOZI> </header> </request> ";

                // The transport is chosen by the substring "https:" anywhere in the URL.
                if (url.contains("https:")) {
                    if (track) {
                        System.out.println(" ....koherezaSECURE...  " + url);
                    }

                    serverResponse = koherezaSECURE(url, tagoMago, proxyPort, proxyIp, timeOutMillis, readTimeOutMillis);
                    if (serverResponse != null && !serverResponse.isEmpty()) {
                        return serverResponse;
                    } else {
                        System.out.println("FAILED TO GET RESPONSE RETURN RESPONSE NULL");
                    }

                } else if (track && !url.isEmpty()) {
                    if (!url.contains("https:")) {
                        System.out.println(" ....koherezaNotSECURE...  " + url);
                        serverResponse = koherezaNOTSECURE_B(url, tagoMago, proxyPort, proxyIp, timeOutMillis, readTimeOutMillis);
                        if (serverResponse != null && !serverResponse.isEmpty()) {
                            return serverResponse;
                        } else {
                            System.out.println("FAILED TO GET RESPONSE RETURN RESPONSE NULL");
                        }
                    }
                }
            }

        } catch (HeadlessException ex) {
            System.out.println(ex);
            error = "ERROR WHILE COMMUNICATING ISHYIGA SERVERS: " + ex;

            ++index;
            if (index < lesServeur.length) {
                bandwa(index, TAG, ID_CLIENT, TOBESENT, TOKEN, proxyPort, proxyIp, track, USER, URUFUNGUZO);
            }
        }
        return null;

    }

    /**
     * Checks the index before delegating; URUFUNGUZO and USER come in swapped order here and are
     * passed on in bandwa's order.
     */
    public static String swicthServer(

            int index,
            String TAG,
            String ID_CLIENT,
            String TOBESENT,
            String TOKEN,
            int proxyPort,
            String proxyIp,
            boolean track,
            String URUFUNGUZO,
            String USER,
            boolean urihe //OPTIONAL
    ) {
        if (lesServeur.length > index) {
            if (track) {
                System.out.println(index + "  index used   " + lesServeur[index]);
            }
            return bandwa(index, TAG, ID_CLIENT, TOBESENT, TOKEN, proxyPort, proxyIp, track, USER, URUFUNGUZO);
        } else {
            if (track) {
                System.err.println(lesServeur.length + "  index out of bounds   " + index);
            }
        }
        return null;
    }

    /**
     * Reads server tags from an XML string built into the code instead of a file; the string is
     * never empty, so the first branch is not taken.
     */
    public static String[] lesServerMelcomLocal() {

        String xml = "<url_1>https://server1.example/api/test/getag.php</url_1>\n<url_20>https://server2.example/client/api/test/getag.php</url_20>\n<url_30>https://server3.example/api/test/getag.php</url_30>\n<url_40>https://server4.example</url_40>\n<url_50>https://server2.example/circle</url_50>\n<main_page_bwe>https://server5.example</main_page_bwe>\n<url_nyab_1>https://server1.example/api/circleZenvenix/getagTest.php</url_nyab_1>";
        if (xml.equals("")) {
            return new String[]{"https://server1.example/api/circleZenvenix/getagTest.php"};
        } else {
            // The five tags asked for are url_nyab_1, url_nyab_2, url_3, url_4 and url_5, and of
            // these only url_nyab_1 appears in the embedded string.
            return new String[]{Igicu.getTagValue("url_nyab_1", xml), Igicu.getTagValue("url_nyab_2", xml), Igicu.getTagValue("url_3", xml), Igicu.getTagValue("url_4", xml), Igicu.getTagValue("url_5", xml)};
        }
    }

    /**
     * Returns the five URL tags from urutambi.xml in the working directory, in a fixed order; an
     * empty file yields a single plain HTTP URL, and a missing or unreadable file yields a single
     * HTTPS URL.
     */
    public static String[] lesServer() {

        BufferedReader entree = null;
        try {

            File source = new File("urutambi.xml");
            String ligne = "", xml = "";

            entree = new BufferedReader(new FileReader(source));

            ligne = entree.readLine();

            while (ligne != null) {
                // Lines are joined with no separator, so tags must not depend on line breaks.
                xml += ligne;
                ligne = entree.readLine();
            }
            if (xml.equals("")) {
                return new String[]{"http://server5.example/web/client/api/circleZenvenix/getagTest.php"};
            } else {
                return new String[]{Igicu.getTagValue("url_nyab_1", xml), Igicu.getTagValue("url_nyab_2", xml), Igicu.getTagValue("url_3", xml), Igicu.getTagValue("url_4", xml), Igicu.getTagValue("url_5", xml)};
            }

        } catch (FileNotFoundException ex) {
            // Because lesServer runs during class initialization, this dialog holds up the first
            // use of pushZenvenix until the user dismisses it.
            JOptionPane.showConfirmDialog(null, "LINKS FILE !" + ex);
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (entree != null) {
                    entree.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Reached only after one of the exceptions above.
        return new String[]{"https://server3.example/api/test/getag.php"};
    }

    /**
     * Posts the text as UTF-8 over plain HTTP and returns the response lines joined with no
     * separators; it returns null if the failure happens before reading starts, or the part read
     * so far if it happens during reading.
     */
    public static String koherezaNOTSECURE_B(
            String url,
            String valuetosend,
            int proxyPort,
            String proxyIp,
            int timeOutMillis,
            int readTimeOutMillis) {
        String URLresponseServer = null;
        try {
            URL siteUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
            // Proxy settings are JVM-wide system properties, so they stay in effect for later
            // connections; a proxyIp of five characters or fewer, or null, leaves them unchanged.
            if (proxyIp != null && proxyIp.length() > 5) {
                System.setProperty("http.proxySet", "true");
                System.setProperty("http.proxyHost", proxyIp);
                System.setProperty("http.proxyPort", "" + proxyPort);
            }
            //build POST method
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeOutMillis);
            connection.setReadTimeout(readTimeOutMillis);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Send  Data
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // Sent as UTF-8, as koherezaSECURE does.
                out.write(valuetosend.getBytes("UTF-8"));
                out.flush();
            }
            String line = "";
            // Get The Response
            try ( BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                URLresponseServer = "";
                while ((line = in.readLine()) != null) {
                    URLresponseServer += line;
                }
            }

            return URLresponseServer;
        } catch (MalformedURLException ex) {
            System.err.println("MalformedURLException ERROR:..." + ex);
            Logger.getLogger(pushZenvenix.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            System.err.println("IOException ERROR:..." + ex);
            Logger.getLogger(pushZenvenix.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Throwable ex) {
            System.out.println("Throwable ERROR:..." + ex);
            Logger.getLogger(pushZenvenix.class.getName()).log(Level.SEVERE, null, ex);
        }
        return URLresponseServer;
    }

    /**
     * Posts the text over TLS 1.2 as UTF-8 and returns the response body without its first line;
     * it returns null if setup, the URL or the connection fails before the read stage.
     */
    public static String koherezaSECURE(String url, String valuetosend, int proxyPort, String proxyIp, int timeOutMillis, int readTimeOutMillis) {

        String URLresponseServer = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // null trust managers: the platform's default certificate checks apply
            sc.init(null, null, new SecureRandom());
            // Replaces the default socket factory for every HttpsURLConnection opened afterwards
            // in the JVM, not only this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            URL siteUrl = new URL(url);

            HttpsURLConnection connection = (HttpsURLConnection) siteUrl.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            if (proxyIp != null && proxyIp.length() > 5) {
                System.setProperty("http.proxySet", "true");
                System.setProperty("http.proxyHost", proxyIp);
                System.setProperty("http.proxyPort", "" + proxyPort);
                System.setProperty("https.proxyHost", proxyIp);
                System.setProperty("https.proxyPort", "" + proxyPort);
            }
            connection.setConnectTimeout(timeOutMillis);
            connection.setReadTimeout(readTimeOutMillis);
            connection.setRequestProperty("Content-Type", "YOUR_KEY_HERE");
            // Send  Data
            try ( DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                // The regex replaces every ampersand with an underscore, so "a&b" is sent as
                // "a_b".
                valuetosend = valuetosend.replaceAll("&", "_");
                byte[] data = valuetosend.getBytes("UTF-8");
                out.write(data);
                out.flush();
            } catch (IOException ex) {
                Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Get The Response; the first line is skipped
            try ( BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // The first line is read and thrown away, so the reply "HDR\nA\nB" gives "AB" and
                // a one-line reply gives "".
                String line = in.readLine();
                URLresponseServer = "";
                while ((line = in.readLine()) != null) {
                    URLresponseServer += line;
                }
            } catch (IOException ex) {
                Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (KeyManagementException ex) {
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedURLException ex) {
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
        }
        return URLresponseServer;
    }

    /**
     * Returns the file's lines joined with no separators, or "" if the file cannot be opened; a read
     * error ends the reading with the lines read so far.
     */
    public static String getFichier(String path) {
        String laListe = "";
        File source = new File(path);
        String ligne = null;
        try (BufferedReader entree = new BufferedReader(new FileReader(source))) {
            try {
                ligne = entree.readLine();
            } catch (IOException e) {
                System.out.println(e);
            }
            while (ligne != null) {
                laListe += ligne;
                try {
                    ligne = entree.readLine();
                } catch (IOException e) {
                    System.out.println(e);
                    ligne = null;
                }
            }
        } catch (FileNotFoundException ex) {
            System.out.println("ERROR1 : " + ex);
            Logger.getLogger(pushZenvenix.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            System.out.println(ex);
        }
        return laListe;
    }

    /**
     * Sends a local text file as the payload from server index 0 with tracking on, so plain HTTP
     * servers are tried too; the empty proxy IP leaves the proxy properties untouched.
     */
    public static void main(String[] args) {
           try {
        String TABLE = "request_data1";
        String laListe = getFichier(TABLE + ".txt");
        String TAG = "2ND_GEN_SEND_TRANSACTIONS";
        String ID_CLIENT = "YOUR_CLIENT_ID";
        String TOBESENT = laListe;
        String TOKEN = "YOUR_TOKEN_HERE";
        String URUFUNGUZO = "YOUR_KEY_HERE";
        
        String resultat = bandwa(0, TAG, ID_CLIENT, TOBESENT, TOKEN, 0, "", true, "OPERATOR", URUFUNGUZO);
        System.out.println("laListe" + resultat);
        
        

    }catch (Exception ex) {
            System.out.println("ZENVENIX.pushZenvenix.main() " + ex);
        }
    }

}
