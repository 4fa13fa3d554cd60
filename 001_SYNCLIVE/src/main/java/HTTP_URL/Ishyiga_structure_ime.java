/*
 * Sends text bodies by HTTP POST and returns the server's reply as one string, and sends alert
 * mail over SMTP. testWeb, test21_40 and koherezaSecure follow one pattern: open a connection,
 * write the body as UTF-8 with every '&' turned into '_', then read the reply line by line and
 * join the lines. They differ in headers, in whether the first reply line is dropped, and in error
 * handling: the first two let exceptions reach the caller, while koherezaSecure logs them and
 * returns null when the reply cannot be read. main drives koherezaSecure with a sample JSON invoice.
 */
package HTTP_URL;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Has only static methods and no fields; the one state left behind between calls is the JVM-wide
 * default HTTPS socket factory that koherezaSecure sets.
 */
public class Ishyiga_structure_ime {

    /**
     * Posts valuetosend to url with user and password request headers, taken from the web.user
     * (default boss) and web.password settings, and returns the reply minus its first line.
     * Exceptions propagate; HttpURLConnection.getInputStream throws IOException when the server
     * answers with an error status, so nothing is returned then.
     */
    public static String testWeb(String url, String valuetosend) throws Exception {

        URL siteUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/xml");
        connection.setRequestProperty("Content-Type", "SDJUNSHDSD");
        connection.setRequestProperty("user", System.getProperty("web.user", "boss"));
        connection.setRequestProperty("password", System.getProperty("web.password", ""));
        connection.setDoOutput(true);
        connection.setDoInput(true);

        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            // '&' has no special meaning in a regex, so replaceAll turns every ampersand into an
            // underscore, e.g. "a&b&c" becomes "a_b_c".
            valuetosend = valuetosend.replaceAll("&", "_");
            byte[] data = valuetosend.getBytes("UTF-8");
            out.write(data);
            out.flush();
        }

        String line, reply = "";
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()))) {
            // the first line of the response is skipped
            in.readLine();
            while ((line = in.readLine()) != null) {
                // Each kept line gets three leading spaces and no line break, so reply lines
                // "HDR", "A", "B" give "   A   B"; an empty or one-line reply gives "".
                reply += ("   " + line);

            }
        }
        return reply;
    }

    /**
     * Mails msg as UTF-8 text with subject subjectTxt to one receiver through Gmail's SMTP server
     * on port 465, logging in as the fixed sender with the smtp.password setting. Failures are
     * printed and swallowed, so the caller cannot tell whether the mail went out.
     */
    public static void send_email(String receiver, String msg, String subjectTxt) {
// Sender's email ID needs to be mentioned
        String from = "alerts@mail.example";
        final String password = System.getProperty("smtp.password", "");

        String host = "smtp.gmail.com";

        Properties properties = new Properties();
        properties.put("mail.smtp.host", host);
        properties.put("mail.smtp.port", "465");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.socketFactory.port", "465");
        // The SSL socket factory makes the SMTP connection use TLS from the first byte on port
        // 465.
        properties.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");

// Get the Session object.
        Session session = Session.getDefaultInstance(properties,
                new javax.mail.Authenticator() {
            // Supplies the sender credentials when the session logs in;
            // Session.getDefaultInstance hands out one JVM-wide session made on the first call, so
            // later calls reuse that first session's properties and authenticator.
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });

        // Any MessagingException below, including AddressException for a malformed receiver, is
        // caught and only printed.
        try {
            // Create a default MimeMessage object.
            MimeMessage message = new MimeMessage(session);

            // Set From: header field of the header.
            message.setFrom(new InternetAddress(from));

            // Set To: header field of the header.
            message.addRecipient(Message.RecipientType.TO,
                    new InternetAddress(receiver));

            // Set Subject: header field
            message.setSubject(subjectTxt);

            // Now set the actual message
            message.setText(msg, "UTF-8");

            // Send message
            Transport.send(message);

            // Reached only when Transport.send returned without throwing.
            System.out.println("Email alert sent successfully!");

        } catch (MessagingException mex) {
            mex.printStackTrace();
        }
    }

    /**
     * Same POST as testWeb but with a JSON content type, no user or password headers, and the
     * first reply line kept: lines "A" and "B" give "   A   B". Exceptions propagate to the
     * caller.
     */
    public static String test21_40(String url, String valuetosend) throws Exception {

        URL siteUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);

        connection.setDoInput(true);
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            valuetosend = valuetosend.replaceAll("&", "_");
            byte[] data = valuetosend.getBytes("UTF-8");
            out.write(data);
            out.flush();
        }

        String line, reply = "";
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()))) {
            while ((line = in.readLine()) != null) {

                reply += ("   " + line);

            }
        }
        return reply;
    }

    /**
     * Posts JSON to an HTTPS url over a TLS 1.2 context and returns the reply with its first line
     * dropped, each remaining line becoming three spaces, the text and a newline. Checked failures
     * are logged under Igicu's logger name, never thrown; a failed read of the reply, such as an
     * error status, gives null, and other failures give "".
     */
    public static String koherezaSecure(String url, String valuetosend) {

        String line, reply = "";

        try {
            SSLContext ssl_ctx = SSLContext.getInstance("TLSv1.2");
            // Null key and trust managers make init use the JVM's default ones, so server
            // certificates are checked against the default trust store.
            ssl_ctx.init(null, null, new SecureRandom());

            SSLSocketFactory SSL_FACTORY = ssl_ctx.getSocketFactory();
            // Replaces the default factory for every HttpsURLConnection opened afterwards anywhere
            // in the JVM, not just this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSL_FACTORY);

            URL siteUrl = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) siteUrl.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");

            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {

                valuetosend = valuetosend.replaceAll("&", "_");
                byte[] data = valuetosend.getBytes("UTF-8");
                out.write(data);
                out.flush();
            } catch (IOException ex) {
                // A failed write is only logged; the method still goes on to read the reply.
                Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
            }

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()))) {
                // the first line of the response is skipped
                in.readLine();
                while ((line = in.readLine()) != null) {
                    // Reply lines "H", "A", "B" give "   A\n   B\n"; unlike testWeb, each kept
                    // line ends with a newline.
                    reply += ("   " + line + '\n');
                }

            } catch (IOException ex) {
                Logger.getLogger(Igicu.class.getName()).log(Level.SEVERE, null, ex);
                reply = null;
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

        // Prints the result to standard error on every call, whether or not it succeeded.
        System.err.println("line2line2line2 " + reply);
        return reply;
    }

    /**
     * Sends one fixed sample invoice request to the gateway URL and prints the reply;
     * koherezaSecure throws no checked exceptions, so this catch only sees runtime ones such as
     * the ClassCastException from a non-HTTPS url.
     */
    public static void main(String[] args) {

        try {

            String toSend = "{\n"
                    + "    \"requestHeader\": {\n"
                    + "        \"featureCode\": \"201\",\n"
                    + "        \"featureName\": \"FinancialInquiries\",\n"
                    + "        \"serviceCode\": \"1005\",\n"
                    + "        \"serviceName\": \"Invoice\",\n"
                    + "        \"serviceSubCategory\": \"ACCOUNT\",\n"
                    + "        \"minorServiceVersion\": \"1.0\",\n"
                    + "        \"channelCode\": \"109\",\n"
                    + "        \"channelName\": \"ibank\",\n"
                    + "        \"routeCode\": \"001\",\n"
                    + "        \"timeStamp\": \"1697186208\",\n"
                    + "        \"serviceMode\": \"sync\",\n"
                    + "        \"subscribeEvents\": \"1\",\n"
                    + "        \"callBackURL\": \"http://host/receiptCallback.php\",\n"
                    + "        \"messageID\": \"Invoice-{{$randomBankAccount}}\"\n"
                    + "    },\n"
                    + "    \"requestPayload\": {\n"
                    + "        \"companies\": {\n"
                    + "            \"supplier_id\": \"1001\",\n"
                    + "            \"beneficiary_id\": \"1002\"\n"
                    + "        },\n"
                    + "        \"invoices\": {\n"
                    + "            \"computation_Type\": \"inclusive\",\n"
                    + "            \"flag\": \"invoice\",\n"
                    + "            \"sale_Type\": \"normal\",\n"
                    + "            \"user_Name\": \"sample_user\",\n"
                    + "            \"num\": \"ifr-{{$randomBankAccount}}\",\n"
                    + "            \"invoice_Date\": \"2020-07-15\",\n"
                    + "            \"currency\": \"ghs\",\n"
                    + "            \"exchange_Rate\": \"1\",\n"
                    + "            \"client_Tin\": \"c0022825405\",\n"
                    + "            \"client_Tin_Pin\": \"2222\",\n"
                    + "            \"client_Name\": \"sample_client\",\n"
                    + "            \"total_Vat\": \"159\",\n"
                    + "            \"total_Levy\": \"60\",\n"
                    + "            \"total_Amount\": \"3219\",\n"
                    + "            \"items_Counts\": \"2\",\n"
                    + "            \"voucher_Amount\": \"0\",\n"
                    + "            \"discount_Type\": \"general\",\n"
                    + "            \"discount_Amount\": \"0\",\n"
                    + "            \"file_Name\": \"\"\n"
                    + "        },\n"
                    + "        \"itemsList\": [\n"
                    + "            {\n"
                    + "                \"itmref\": \"mango01\",\n"
                    + "                \"itmdes\": \"mango juice\",\n"
                    + "                \"taxrate\": \"0\",\n"
                    + "                \"taxcode\": \"a\",\n"
                    + "                \"levy_Amount_A\": \"0\",\n"
                    + "                \"levy_Amount_B\": \"0\",\n"
                    + "                \"levy_Amount_C\": \"0\",\n"
                    + "                \"levy_Amount_D\": \"0\",\n"
                    + "                \"quantity\": \"20\",\n"
                    + "                \"unityprice\": \"100\",\n"
                    + "                \"itmdiscount\": \"0\",\n"
                    + "                \"batch\": \"\",\n"
                    + "                \"expire\": \"\",\n"
                    + "                \"item_Category\": \"juice\"\n"
                    + "            },\n"
                    + "            {\n"
                    + "                \"itmref\": \"1000p1322\",\n"
                    + "                \"itmdes\": \"inyage milk 2% 500ml\",\n"
                    + "                \"taxrate\": \"15\",\n"
                    + "                \"taxcode\": \"b\",\n"
                    + "                \"levy_Amount_A\": \"0\",\n"
                    + "                \"levy_Amount_B\": \"0\",\n"
                    + "                \"levy_Amount_C\": \"0\",\n"
                    + "                \"levy_Amount_D\": \"0\",\n"
                    + "                \"quantity\": \"1\",\n"
                    + "                \"unityprice\": \"1219\",\n"
                    + "                \"itmdiscount\": \"0\",\n"
                    + "                \"batch\": \"\",\n"
                    + "                \"expire\": \"\",\n"
                    + "                \"item_Category\": \"milk\"\n"
                    + "            }\n"
                    + "        ]\n"
                    + "    }\n"
                    + "}";

            String url = "https://invoice-gateway.example/invoice-financing/1.0.0/api/v1/invoice/submission";

            System.out.println(" res " + koherezaSecure(url, toSend));

        } catch (Exception ex) {
            Logger.getLogger(Ishyiga_structure_ime.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
