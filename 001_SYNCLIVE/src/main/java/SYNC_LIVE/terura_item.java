/*
 * Loads every row of APP.PRODUCT into a shared static array indexed by ID_PRODUCT, so any Item can
 * be looked up by its id. Text columns go through cleanText before the Item is built.
 */
package SYNC_LIVE;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class terura_item {
	/**
	 * Slot i holds the product whose ID_PRODUCT is i, or null. Ids must lie in 0..999999; any
	 * other id throws ArrayIndexOutOfBoundsException, which buildItemo does not catch.
	 */
	public static Item[] lesItems = new Item[1000000];
     
    /**
     * A later run overwrites slots that have the same id and keeps slots for ids no longer
     * returned. A SQLException is only printed, which leaves the rows already stored in place.
     */
    public static void buildItemo(Statement stat){

            try {
                String sql="SELECT ID_PRODUCT,CODE,NAME_PRODUCT,TVA,NIKI_CODE FROM APP.PRODUCT ORDER BY "
                        + "ID_PRODUCT";
                

                System.out.println("Terura::"+sql);
                ResultSet out = stat.executeQuery(sql);
               
                while(out.next()){   

                    int ID_PRODUCT=out.getInt("ID_PRODUCT");
                    String NIKI_CODE=cleanText(out.getString("NIKI_CODE"));
                    String CODE=cleanText(out.getString("CODE"));
                    String NAME_PRODUCT=cleanText(out.getString("NAME_PRODUCT"));
                    double TVA_VALUE=out.getDouble("TVA");
                   
                    Item itemo = new Item(ID_PRODUCT,CODE, NAME_PRODUCT,NIKI_CODE , TVA_VALUE);

                    lesItems[ID_PRODUCT] = itemo;

                }
                out.close();
                
            } catch(SQLException e) {
                System.out.println(" ... exception  :" + e);
            }

    }

    /**
     * Null becomes "". Trace for "Café <B>'x'": removing the brackets gives "Café B'x'", swapping
     * quotes gives "Café B`x`", and the non-ASCII filter gives "Caf B`x`". The control character
     * is turned into a space before the filter runs, because the filter keeps everything in the
     * 0x00-0x7F range.
     */
    public static String cleanText(String txt){

        if (txt==null) return "";

        txt = txt.replaceAll("<","");
        txt = txt.replaceAll(">","");
        txt = txt.replaceAll("\u0019", " ");
        txt = txt.replaceAll("'","`");

         txt = txt.replaceAll("[^\\x00-\\x7F]", "");

        return txt;
    }

  
    
}
