/*
 * Opens the connection to a package's Derby database on its server.
 */
package UPDATOR;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbHandler {

    /**
     * derbyPwd holds the connection attributes, such as ";user=sa;password=...".
     */
    public static Connection connect(String server, String db_name, String derbyPwd) throws SQLException {
        return DriverManager.getConnection("jdbc:derby://" + server + ":1527/" + db_name + derbyPwd);
    }
}
