/*
 * Keeps records as an ordered JSON array. addRecord stores the record's current JSONObject, so
 * later field changes through that Record appear in the table, while a later Record.clear does
 * not.
 */
package in.melroro.codexerp2.base;

import org.json.JSONArray;

public class Table {
    public JSONArray table=new JSONArray();

    public Table(){
    }

    public JSONArray getTable(){
        return table;
    }

    public void clear(){
        table=new JSONArray();
    }

    public void addRecord(Record rec){
        table.put(rec.getRecord());
    }
    public void removeRecord(int recordNo){
        table.remove(recordNo);
    }

    /**
     * Shifts entries up and writes the record at recordNo. For example, with 3 entries and
     * recordNo 1, entry 2 moves to 3, entry 1 moves to 2, then index 1 is replaced. Any failure is
     * rethrown as a plain Exception carrying the original text.
     */
    public void insertRecord(int recordNo,Record rec)throws Exception{
        try {
            // Shift records after the insert position one place up
            for (int i = table.length(); i > recordNo; i--) {
                table.put(i, table.get(i - 1));
            }
            table.put(recordNo, rec.getRecord());
        }
        catch (Exception ex){
            throw new Exception(ex.toString());
        }
    }
    public int recordCount(){
        return table.length();
    }
}
