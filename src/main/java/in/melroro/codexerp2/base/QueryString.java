/*
 * Collects name/value pairs in a public map. addQS returns the same object so calls chain, and
 * repeating a name replaces its value.
 */
package in.melroro.codexerp2.base;

import java.util.HashMap;
import java.util.Map;

public class QueryString {
    String name;
    String value;
    public Map<String, String> map;

    public QueryString(){
        map=new HashMap<String, String>();
    }
    public QueryString addQS(String name,String value){
        map.put(name,value);
        return this;
    }

}
