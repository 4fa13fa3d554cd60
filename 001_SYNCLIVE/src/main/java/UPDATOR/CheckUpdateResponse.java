/*
 * Parses an update-check reply through Igicu tag lookups into a message, an updated flag, a
 * release count and a list of IshyigaUpdate entries. The second constructor instead builds a
 * result that carries an ErrorHandler and a flag. getUpdatesXml and getToPaneDisplay turn the list
 * back into XML or into display text.
 */
package UPDATOR;

import HTTP_URL.Igicu;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;

public final class CheckUpdateResponse {

    /**
     * Nothing in this class assigns status, so toString shows null for it.
     */
    private String status;
    private String message;
    private boolean updated;
    public ErrorHandler error;
    private LinkedList<IshyigaUpdate> updates = new LinkedList<>();
    private int countUpdates;

    /**
     * Order matters here: the updated flag must be set before getUpdatesLive runs, because that
     * method returns an empty list unless isUpdated() is true. The status tag counts only when it
     * is exactly "true".
     */
    public CheckUpdateResponse(String check_update_response_xml) {
        this.message = Igicu.getTagValue("message", check_update_response_xml);
        this.setUpdated(Igicu.getTagValue("status", check_update_response_xml).equals("true"));
        countUpdates=Igicu.getTagValueInteger("release_count",check_update_response_xml);
        updates = getUpdatesLive(Igicu.getTagValue("updates", check_update_response_xml));
    }

    public int getCountUpdates() {
        return countUpdates;
    }

    public void setCountUpdates(int countUpdates) {
        this.countUpdates = countUpdates;
    }

   
    /**
     * On this path message stays null, countUpdates stays 0 and updates stays an empty list.
     */
    public CheckUpdateResponse(ErrorHandler error, boolean updated) {
        this.error = error;
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "<b>CheckUpdateResponse</b><br>"
                + "<b>status:</b>" + status + "<br>"
                + "<b>message:</b>" + message + "<br>"
                + "<b>updated:</b>" + this.updated + "<br>"
                + "<b>error:</b>" + this.error;
    }

    public LinkedList<IshyigaUpdate> getUpdates() {
        return updates;
    }

    public void setUpdates(LinkedList<IshyigaUpdate> updates) {
        this.updates = updates;
    }

    /**
     * Splits the text on "</update>". For example, "<update>A</update><update>B</update>" gives
     * the chunks "<update>A" and "<update>B", because String.split drops trailing empty strings.
     * Each chunk becomes one IshyigaUpdate with an empty second argument.
     */
    private  LinkedList<IshyigaUpdate> getUpdatesLive(String list) {
        LinkedList<IshyigaUpdate> ls = new LinkedList<>();
        if(isUpdated()){
          String[] sp=  list.split("</update>");
          for (String s:sp){
             IshyigaUpdate ishyigaUpdate = new IshyigaUpdate(s, "");
              ls.add(ishyigaUpdate);
          }
         System.out.println();
        }     
        return ls;
    }
    
    /**
     * Joins getUpdateXml2 of each update in list order. An empty list gives "".
     */
    String getUpdatesXml(){
        String xml="";
        for(IshyigaUpdate update:getUpdates()){
          xml=xml+update.getUpdateXml2();
        }
        return xml;
    }

     /**
      * Reformats each created_at from yyyy-MM-dd hh:mm:ss to dd/MM/yyyy and adds it after the
      * version. A ParseException is swallowed, so the loop stops and the text built so far is
      * returned.
      */
     String getToPaneDisplay() {
        String display="";
        
        try{
            
        for(IshyigaUpdate update:getUpdates()){    
            
            Date dd = Constants.DATE_FORMAT_TO_PARSE.parse(update.getCreated_at());
            String daterelease = Constants.DATE_FORMAT_PARSE.format(dd);
            
            display=display+" \n - Version: "+update.getIshyiga_version()+"\n      release date: "+daterelease   + "\n      "; 
        }
        
        }catch(ParseException e){
		}
        
        return display;
    }

}
