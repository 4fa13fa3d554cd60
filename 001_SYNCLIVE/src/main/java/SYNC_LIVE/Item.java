/*
 * Plain data holder for one product. Other code reads and writes the public fields directly, after
 * one of two constructors fills them.
 */
package SYNC_LIVE;

public class Item {
     public String CODE, NAME_PRODUCT, CODE_BAR, CODE_CLASSEMENT, ITEMS_CLASS, TAX_CODE,ITEM_INN_RWA_CODE,CATEGORY,NIKI_CODE;
     public String NIKI_DESCRIPTION;
    public int ID_PRODUCT;

    public double TVA_VALUE;

    /**
     * Each argument goes to the field of the same name, except the last one, NIKI_D, which is
     * stored in NIKI_DESCRIPTION.
     */
    public Item(int ID_PRODUCT,String CODE, String NAME_PRODUCT, String CODE_BAR, String CODE_CLASSEMENT, double TVA_VALUE, String ITEMS_CLASS, String TAX_CODE, String NIKI_CODE,String CATEGORY,String NIKI_D) {

        this.NIKI_CODE = NIKI_CODE;
        this.CATEGORY = CATEGORY;
        this.ID_PRODUCT = ID_PRODUCT;
        this.CODE = CODE;
        this.NAME_PRODUCT = NAME_PRODUCT;
        this.CODE_BAR = CODE_BAR;
        this.CODE_CLASSEMENT = CODE_CLASSEMENT;
        this.ITEMS_CLASS = ITEMS_CLASS;
        this.TAX_CODE = TAX_CODE;
        this.TVA_VALUE = TVA_VALUE;
        this.NIKI_DESCRIPTION=NIKI_D;

    }
    
    
    /**
     * Short form used by terura_item.buildItemo. CODE_BAR, CODE_CLASSEMENT, ITEMS_CLASS, TAX_CODE,
     * CATEGORY and NIKI_DESCRIPTION stay null.
     */
    public Item(int ID_PRODUCT,String CODE, String NAME_PRODUCT,  String NIKI_CODE, double TVA_VALUE) {

        this.ID_PRODUCT = ID_PRODUCT;
        this.CODE = CODE;
        this.NAME_PRODUCT = NAME_PRODUCT;
        this.NIKI_CODE = NIKI_CODE;
        this.TVA_VALUE = TVA_VALUE;

    }

}
