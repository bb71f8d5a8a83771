package in.melroro.codexerp2.base;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fills a voucher type's print template with a voucher's values, one HTML piece per printed line.
 * The template is XML under &lt;printsettings&gt;:
 * &lt;line&gt; holds &lt;column source='table' data='field' title='label' width='%' align='L|C|R'
 * bold='Y' decimal='n' skipifblank='Y'/&gt; (a column with no source or data prints its title only);
 * &lt;multiline source='table' conditionon='field' condition='&gt;|&lt;|=' conditionvalue='v'
 * conditionvaluetype='NUMBER'&gt; repeats its lines for each record of the table that meets the
 * condition (a line with repeat='N' prints once); &lt;htmlcontent&gt; is copied as it stands.
 * Columns outside a multiline, or of another table, read record 0.
 */
public class HTMLPrint {

    public List<String> printHTMlContent = new ArrayList<>();

    public void prepareHTML(DataTransaction trn, String template) {
        printHTMlContent.clear();
        if (template == null || template.trim().equals("")) return;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(template))).getDocumentElement();
            addLines(root, trn, "", 0, true);
        } catch (Exception e) {
            Log.d("HTMLPrint", e.toString());
        }
    }

    void addLines(Element parent, DataTransaction trn, String source, int rec, boolean first) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element e = (Element) nodes.item(i);
            if (e.getTagName().equals("htmlcontent")) {
                printHTMlContent.add(e.getTextContent().trim());
            } else if (e.getTagName().equals("line")) {
                if (first || !e.getAttribute("repeat").equals("N")) printHTMlContent.add(line(e, trn, source, rec));
            } else if (e.getTagName().equals("multiline")) {
                String table = e.getAttribute("source");
                boolean firstrec = true;
                for (int r = 0; r < trn.getRecordCount(table); r++) {
                    if (!meets(e, trn.getData(table, r, e.getAttribute("conditionon")))) continue;
                    addLines(e, trn, table, r, firstrec);
                    firstrec = false;
                }
            }
        }
    }

    boolean meets(Element multiline, String value) {
        String condition = multiline.getAttribute("condition"), limit = multiline.getAttribute("conditionvalue");
        if (multiline.getAttribute("conditionon").equals("")) return true;
        int cmp = multiline.getAttribute("conditionvaluetype").equals("NUMBER")
                ? Double.compare(number(value), number(limit)) : value.compareTo(limit);
        return condition.equals(">") ? cmp > 0 : condition.equals("<") ? cmp < 0 : cmp == 0;
    }

    String line(Element line, DataTransaction trn, String source, int rec) {
        StringBuilder html = new StringBuilder("<table width='100%'" + (line.getAttribute("underline").equals("Y") ? " style='border-bottom:1px solid'" : "") + "><tr>");
        NodeList columns = line.getElementsByTagName("column");
        for (int i = 0; i < columns.getLength(); i++) {
            Element c = (Element) columns.item(i);
            String table = c.getAttribute("source"), field = c.getAttribute("data"), value = "";
            if (!table.equals("") && !field.equals("")) value = trn.getData(table, table.equals(source) ? rec : 0, field);
            if (c.getAttribute("skipifblank").equals("Y") && value.trim().equals("")) continue;
            if (!value.equals("") && !c.getAttribute("decimal").equals(""))
                value = String.format(Locale.US, "%." + c.getAttribute("decimal") + "f", number(value));
            String align = c.getAttribute("align").equals("R") ? "right" : c.getAttribute("align").equals("C") ? "center" : "left";
            String text = c.getAttribute("title") + value;
            html.append("<td width='").append(c.getAttribute("width")).append("%' align='").append(align).append("'>")
                    .append(c.getAttribute("bold").equals("Y") ? "<b>" + text + "</b>" : text).append("</td>");
        }
        return html.append("</tr></table>").toString();
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
