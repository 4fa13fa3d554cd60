/*
 * Carries one stock movement in default-access fields that one of two constructors fills.
 * Push_Inventory reads these fields when building a STOCK fragment.
 */
package SYNC_LIVE;

public class inventoryManage{
     
    /**
     * Default access means only classes in SYNC_LIVE can read these fields.
     */
    String CODE, LOT, DATE_EXP, DEPOT, BON, FRSS, FAB,ITEM_NAME,NIKI_CODE,ID_LOTS,MOTIF,EMPLOYE;
    int QUANTITE, QTY_OUT, ID_MVT_SORTIE;
    double PRIX, PRIX_DE_REVIENT;

    /**
     * This form fills the cost, FRSS, FAB and NIKI_CODE fields that Push_Inventory.addStock reads.
     * ID_LOTS, MOTIF, EMPLOYE, QTY_OUT and ID_MVT_SORTIE keep their defaults, null or 0.
     */
    public inventoryManage( String CODE,String LOT, String DATE_EXP, String DEPOT, String BON,  int QUANTITE,  double PRIX, double PRIX_DE_REVIENT, String FRSS,String FAB,String ITEM_NAME,String nikiCode) {

        this.CODE = CODE;
        this.ITEM_NAME=ITEM_NAME;
        this.LOT=LOT;
        this.BON=BON;
        this.DATE_EXP=DATE_EXP;
         this.DEPOT=DEPOT;
          this.QUANTITE=QUANTITE;
          this.PRIX=PRIX;
          this.PRIX_DE_REVIENT=PRIX_DE_REVIENT;
          this.FRSS=FRSS;
          this.FAB=FAB;
          this.NIKI_CODE=nikiCode;

       
    }
    
     /**
      * This form sets the lot id, MOTIF, EMPLOYE, QTY_OUT and ID_MVT_SORTIE. FRSS, FAB, NIKI_CODE
      * and PRIX_DE_REVIENT stay null or 0.0, so addStock prints null or 0.0 for those tags.
      */
     public inventoryManage( String CODE, String LOT, String DATE_EXP, String DEPOT, String BON, String ITEM_NAME, String ID_LOTS, String MOTIF, String employe, int QUANTITE, int QTY_OUT, int ID_MVT_SORTIE, double PRIX) {
       this.CODE = CODE;
        this.LOT=LOT;
       this.DATE_EXP=DATE_EXP;
       this.DEPOT=DEPOT;
       this.BON=BON;
       this.ITEM_NAME=ITEM_NAME;
       this.ID_LOTS=ID_LOTS;
       this.MOTIF=MOTIF;
       this.EMPLOYE=employe;
        this.QUANTITE=QUANTITE;
       this.QTY_OUT=QTY_OUT;
       this.ID_MVT_SORTIE=ID_MVT_SORTIE;
       this.PRIX=PRIX;

    }

    

}
