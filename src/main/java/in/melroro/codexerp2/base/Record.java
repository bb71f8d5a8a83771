/*
 * Builds a JSON object field by field, storing every value as a string; a JSON error is logged and
 * the field is skipped.
 */
package in.melroro.codexerp2.base;

import android.util.Log;

import org.json.JSONObject;

public class Record {
    private JSONObject record=new JSONObject();

    public void clear(){
        // A new object is created, so any JSONObject already returned by getRecord or added to a
        // Table keeps the old fields.
        record=new JSONObject();
    }

    public JSONObject getRecord(){
        return record;
    }

    /**
     * Replaces any existing value for field.
     */
    public void updateField(String field,String data){
        try {
            record.remove(field);
            record.put(field,data);
        }
        catch (Exception ex){
            Log.d("xxx","Record.setData"+ex.getMessage());
        }
    }
    public void addField(String field,String data){
        try {
            record.put(field, data);
        }
        catch (Exception ex){
            Log.d("xxx","Record.setData"+ex.getMessage());
        }
    }
    public void addField(String field,long data){
        try {
            // Numbers are stored as their text: 5 becomes "5", 2.5 becomes "2.5" and 1e20 becomes
            // "1.0E20".
            record.put(field, String.valueOf(data));
        }
        catch (Exception ex){
            Log.d("xxx","Record.setData"+ex.getMessage());
        }
    }
    public void addField(String field,double data){
        try {
            record.put(field, String.valueOf(data));
        }
        catch (Exception ex){
            Log.d("xxx","Record.setData"+ex.getMessage());
        }
    }

}
