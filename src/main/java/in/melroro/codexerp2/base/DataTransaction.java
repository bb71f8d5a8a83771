/*
 * Keeps a whole payload in one org.json tree. The tree is an array whose first object holds an
 * optional "name" and a "tables" object, which maps each table name to an array of record objects.
 * Mutators start a fresh tree through clear() when data is null, and create "tables" or a table
 * array on first use. Getters walk the same path and return "", 0 or 0.0 when any link is missing.
 * Nearly every method catches its own exceptions and only logs them, so callers see defaults or an
 * unchanged tree rather than errors.
 */
package in.melroro.codexerp2.base;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTransaction {

    /**
     * Null until clear(), setData() or a mutator runs. setData() sets it back to null on bad
     * input, so every reader checks for null before using index 0.
     */
    public JSONArray data;

    /**
     * Gives data the same fresh shape as clear(): a one-element array holding an empty object.
     */
    public void DataTransaction() {
        try {
            data = new JSONArray();
            data.put(new JSONObject());

        } catch (Exception ex) {
            Log.d("xxx", "clear" + ex.getMessage());
        }
    }

    /**
     * Drops name and all tables but keeps an empty object at index 0, because every mutator reads
     * or writes that slot.
     */
    public void clear() {
        try {
            data = new JSONArray();
            data.put(new JSONObject());

        } catch (Exception ex) {
            Log.d("xxx", "clear" + ex.getMessage());
        }
    }

    /**
     * Overwrites any earlier "name" on the root object.
     */
    public void setName(String name) {
        try {
            if (data == null)
                clear();

            JSONObject temp = new JSONObject();

            data.getJSONObject(0).put("name", name);

        } catch (Exception ex) {
            Log.d("xxx", "addName" + ex.toString());
        }
    }

    /**
     * Stores table.getTable() under table_name, creating "tables" on the first call and replacing
     * a table of the same name. Readers fetch tables with getJSONArray, so the stored value has to
     * be a JSON array.
     */
    public void addTable(String table_name, Table table) {
        try {
            if (data == null)
                clear();

            JSONObject table_tmp = new JSONObject();

            if (!data.getJSONObject(0).has("tables")) {
                data.getJSONObject(0).put("tables", new JSONObject().put(table_name, table.getTable()));
            } else {
                data.getJSONObject(0).getJSONObject("tables").put(table_name, table.getTable());
            }

        } catch (Exception ex) {
            Log.d("xxx", "addTable" + ex.toString());
        }
    }

    /**
     * Puts source's array for table_name into this tree under the same name. If source has no
     * "tables" or no such table, the lookup throws, the catch only logs, and this tree is left as
     * it was.
     */
    public void copyTable(DataTransaction source, String table_name) {
        Log.d("DT", source.getJSONString());
        if (data == null)
            clear();
        if (source.data == null)
            source.clear();
        Log.d("DT", table_name);
        try {
            JSONArray table = source.data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name);

            Log.d("DT", table.toString());
            JSONObject table_tmp = new JSONObject();

            if (!data.getJSONObject(0).has("tables")) {
                data.getJSONObject(0).put("tables", new JSONObject().put(table_name, table));
            } else {
                data.getJSONObject(0).getJSONObject("tables").put(table_name, table);
            }
        } catch (Exception ex) {
            Log.d("DT", ex.getMessage());

        }
    }

    /**
     * On a parse error data becomes null and false is returned, so later getters give defaults and
     * mutators start over from clear().
     */
    public boolean setData(String temp) {
        try {
            data = new JSONArray(temp);
            return true;
        } catch (Exception ex) {

            Log.d("Filter", "JSON setData:" + ex.getMessage());
            data = null;
            return false;
        }

    }

    /**
     * A null data makes toString throw, and the catch turns that into "".
     */
    public String getJSONString() {
        try {
            return data.toString();

        } catch (Exception ex) {
            return "";
        }

    }

    public String getJSONString(String table_name) {

        if (data == null) return "";

        String temp = "";

        try {
            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).toString();
            return temp;

        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + table_name);
            return "";
        }
    }


    /**
     * Overwrites one field of an existing record with a string. It returns false and changes
     * nothing when data, the table or record rec_no is missing, so records must be added first
     * with addRecord.
     */
    public boolean updateData(String table_name, int rec_no, String field_name, String value) {

        if (data == null) return false;

        try {
            data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).put(field_name, value);

        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);
            return false;
        }


        return true;


    }

    /**
     * org.json's getString turns a stored number into text, so a field holding 5 reads as "5". Any
     * missing table, record or field gives "".
     */
    public String getData(String table_name, int rec_no, String field_name)    {

        if (data == null) return "";


        String temp = "";

        try {
            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).getString(field_name);

        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);
            temp = "";
        }

        return temp;
    }

    /**
     * Both a miss and text that Long.parseLong rejects, such as "12.5", return 0, so 0 cannot be
     * told apart from a real zero.
     */
    public long getDataLong(String table_name, int rec_no, String field_name) {

        if (data == null) return 0;


        String temp = "";
        long value = 0;
        try {

            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).getString(field_name);


        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);

            return 0;
        }
        try {
            value = Long.parseLong(temp);
        } catch (Exception ex) {
        }
        return value;
    }

    public double getDataDouble(String table_name, int rec_no, String field_name) {

        if (data == null) return 0;


        String temp = "";
        double value = 0;
        try {

            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).getString(field_name);


        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);

            return 0;
        }
        try {
            value = Double.parseDouble(temp);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * HALF_DOWN sends an exact tie toward zero: 1.25 with decimal 1 gives 1.2, and 2.5 with
     * decimal 0 gives 2.
     */
    public double getDataDouble(String table_name, int rec_no, String field_name,int decimal) {

        if (data == null) return 0;


        String temp = "";
        double value = 0;
        try {

            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).getString(field_name);


        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);

            return 0;
        }
        try {
            value = Double.parseDouble(temp);
        } catch (Exception ex) {
        }


        // new BigDecimal(double) keeps the exact binary value. A stored 2.675 is really just below
        // the tie, so at two places it becomes 2.67.
        BigDecimal bd = new BigDecimal(value);
        try {
            bd = bd.setScale(decimal, RoundingMode.HALF_DOWN);
            value = bd.doubleValue();
        }catch (Exception ex){ }

        return value;
    }

    /**
     * Text outside int range, such as "3000000000", fails Integer.parseInt and gives 0.
     */
    public int getDataInt(String table_name, int rec_no, String field_name) {

        if (data == null) return 0;


        String temp = "";
        int value = 0;
        try {

            temp = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).getJSONObject(rec_no).getString(field_name);


        } catch (Exception ex) {
            Log.d("xxx", "JSON getData" + ex.getMessage() + "table:" + table_name + " " + rec_no + " " + field_name);

            return 0;
        }
        try {
            value = Integer.parseInt(temp);
        } catch (Exception ex) {
        }
        return value;
    }

    public long getRecordCount(String table_name) {
        if (data == null) return 0;
        long count = 0;
        try {

            // optJSONObject gives null when "tables" is absent; the call on null then throws and
            // is caught, so the count stays 0.
            count = data.getJSONObject(0).optJSONObject("tables").getJSONArray(table_name).length();
        } catch (Exception ex) {
            Log.d("xxx", "JSON getRecordCount" + ex.getMessage());
        }
        Log.d("xxx", "JSON getRecordCount" + count);
        return count;
    }

    /**
     * When "tables" or the named table is absent, a new Table holding only rec is stored, so the
     * first record creates the table. Otherwise rec.getRecord() is appended.
     */
    public void addRecord(String table_name, Record rec) {
        try {
            if (data == null)
                clear();

            Log.d("vvvvvvv", "data. 4 ...........   " + data);
            JSONObject table_tmp = new JSONObject();

            if (!data.getJSONObject(0).has("tables")) {
                Table table = new Table();
                table.addRecord(rec);
                data.getJSONObject(0).put("tables", new JSONObject().put(table_name, table.getTable()));
            } else {
                if (data.getJSONObject(0).getJSONObject("tables").optJSONArray(table_name) == null) {
                    Table table = new Table();
                    table.addRecord(rec);
                    data.getJSONObject(0).getJSONObject("tables").put(table_name, table.getTable());
                } else {
                    data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).put(rec.getRecord());
                }
            }
        } catch (Exception ex) {
            Log.d("xxx", "addRecord" + ex.toString());
        }

    }

    /**
     * A missing table is created with rec as its only record, whatever index was given.
     */
    public void insertRecord(String table_name, int index, Record rec) {
        try {
            if (data == null)
                clear();

            Log.d("vvvvvvv", "data. 4 ...........   " + data);
            JSONObject table_tmp = new JSONObject();

            if (!data.getJSONObject(0).has("tables")) {
                Table table = new Table();
                table.addRecord(rec);
                data.getJSONObject(0).put("tables", new JSONObject().put(table_name, table.getTable()));
            } else {
                if (data.getJSONObject(0).getJSONObject("tables").optJSONArray(table_name) == null) {
                    Table table = new Table();
                    table.addRecord(rec);
                    data.getJSONObject(0).getJSONObject("tables").put(table_name, table.getTable());
                } else {
                    try {
                        // shift records after the insert position one place up
                        for (int i = data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).length(); i > index; i--) {
                            // Walks down from the end so each record is copied before its slot is
                            // overwritten. With [A,B,C] and index 1: i=3 writes C to slot 3 and
                            // i=2 writes B to slot 2, giving [A,B,B,C]; slot 1 then takes rec,
                            // giving [A,R,B,C].
                            data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).put(i, data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).get(i - 1));
                        }
                        // When index is at or past the length, the loop does nothing and Android's
                        // JSONArray pads any gap with nulls. A negative index throws; the
                        // exception is rethrown and then only logged.
                        data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).put(index, rec.getRecord());
                    } catch (Exception ex) {
                        throw new Exception(ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("xxx", "insertRecord" + ex.toString());
        }

    }

    /**
     * With no "tables" object this returns at once. A missing table makes getJSONArray throw, and
     * the catch only logs it.
     */
    public void deleteRecord(String table_name, int index) {
        try {
            if (data == null)
                clear();

            Log.d("vvvvvvv", "data. 4 ...........   " + data);
            JSONObject table_tmp = new JSONObject();

            if (!data.getJSONObject(0).has("tables")) {
                return;
            } else {
                if (data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name) == null) {
                    return;

                } else {
                    // remove shifts later records down one place, so any record index a caller
                    // holds moves after a delete.
                    data.getJSONObject(0).getJSONObject("tables").getJSONArray(table_name).remove(index);
                }
            }
        } catch (Exception ex) {
            Log.d("xxx", "deleteRecord" + ex.toString());
        }

    }

}
