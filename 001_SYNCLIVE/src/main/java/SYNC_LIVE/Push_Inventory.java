/*
 * Turns one inventoryManage stock line into an XML-style STOCK fragment, with one child tag per
 * line of text. The single static method keeps no state.
 */
package SYNC_LIVE;

public class Push_Inventory {
      /**
       * Values are joined as they are. Numbers use Java's default text, so a PRIX of 1500 gives
       * <PRIX>1500.0</PRIX>, and a null String field prints as null. FRSS is written as SUPPLIER
       * and FAB as FABRICANT. BON, ID_LOTS, MOTIF, EMPLOYE and QTY_OUT are left out.
       */
      public static String addStock(inventoryManage line){
	 String stockline = "<STOCK>" + "\n"
                            + "<CODE>"+line.CODE+"</CODE>"+"\n"
                            + "<NIKI_CODE>"+line.NIKI_CODE+"</NIKI_CODE>"+"\n"
                            + "<ITEM_NAME>"+line.ITEM_NAME+"</ITEM_NAME>"+"\n"
                            + "<QUANTITE>"+line.QUANTITE+"</QUANTITE>"+"\n"
                            + "<PRIX>"+line.PRIX+"</PRIX>"+"\n"
                            + "<PRIX_DE_REVIENT>"+line.PRIX_DE_REVIENT+"</PRIX_DE_REVIENT>"+"\n"
                            + "<LOT>"+line.LOT+"</LOT>"+"\n"
                            + "<DATE_EXP>"+line.DATE_EXP+"</DATE_EXP>"+"\n"
                            + "<DEPOT>"+line.DEPOT+"</DEPOT>"+"\n"
                            + "<SUPPLIER>"+line.FRSS+"</SUPPLIER>"+"\n"
                            + "<FABRICANT>"+line.FAB+"</FABRICANT>"+"\n"
                            + "</STOCK>"+"\n";
        
        return stockline;
    }
       
}
