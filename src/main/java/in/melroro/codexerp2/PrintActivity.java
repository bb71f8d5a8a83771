/*
 * Shows HTML in a WebView and sends it to the system print service on request. onCreate makes the
 * toolbar the action bar with an up arrow titled Print. It then loads a built-in print-settings
 * string into the WebView, replaces it with the launching Intent's "content" extra, and wires the
 * Print button to createWebPrintJob. Printing needs API 21 or later and requests A5 paper; on
 * older versions the button has no effect. The toolbar arrow and the system back key both end in
 * the default back handling, which closes the screen.
 */
package in.melroro.codexerp2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.HTMLPrint;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;

public class PrintActivity extends MyActivity {
    WebView webDetails;
    Button cmdPrint;

    HTMLPrint htmlPrint = new HTMLPrint();
    Toolbar toolbar = null;
    ActionBar actionBar = null;

    @Override
    public void getDataResult(int transtag, DataTransaction dt, boolean success, String message) {

    }
    static final String TAG = "XML";

    MyApplication app;
    /**
     * Prints whatever the WebView holds at the moment of the call. After onCreate, that is the
     * Intent's content rather than the built-in template.
     */
    private void createWebPrintJob(WebView webView) {

        // WebView.createPrintDocumentAdapter(String) and the print framework exist only from
        // Lollipop, so older devices skip printing without any message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // targeting android 5 / Lolipop
            PrintManager printManager =
                    (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

            PrintDocumentAdapter printDocumentAdapter =
                    webView.createPrintDocumentAdapter("MyDocument");

            PrintAttributes.Builder printBuilder = new PrintAttributes.Builder();
            // Only the paper size is preset. The system print dialog still lets the user choose
            // the printer and other options. The string given to print names the job in the print
            // queue.
            printBuilder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
            printManager.print(" My Print Job", printDocumentAdapter, printBuilder.build());

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.print_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Once the toolbar is set as the support action bar, the getSupportActionBar call below
        // returns a bar that wraps it.
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's navigation (up arrow) button carries no id, so NO_ID
                    // identifies it. A click on any other view is only logged with its id.
                    if (v.getId() == View.NO_ID) {
                        onBackPressed();
                        Log.d("Main", "backspace");
                    } else {
                        Log.d("Main", "some button" + String.valueOf(v.getId()));
                    }
                }
            });
        }

        // Get a support ActionBar corresponding to this toolbar
        actionBar = getSupportActionBar();
        if (actionBar != null ) {
            Log.d("Main", "actionBar.....");
            actionBar.show();
        }
        try {
            // With no action bar, setTitle throws a NullPointerException. The empty catch absorbs
            // it, so the screen still opens, just without a title or up arrow.
            actionBar.setTitle("Print");
            actionBar.setDisplayHomeAsUpEnabled(true);


        } catch (Exception Ex) {

        }

        // The cast requires the manifest's application class to be MyApplication; otherwise it
        // throws ClassCastException.
        app = (MyApplication)getApplication();


        webDetails = (WebView) findViewById(R.id.webDetails);
        // This string is a print template written as XML. A settings element sets page width,
        // font, font size and margins. Each line element holds column elements that pair a title
        // with a field name from a source such as companydetails, tm or td. Columns also carry
        // width, alignment, decimals, bold and skipifblank options. Multiline blocks on td compare
        // final_amt with 0: greater than 0 for billed items, equal to 0 for the free-items list.
        // Htmlcontent blocks carry raw HTML horizontal rules between sections.
        String data = "<?xml version='1.0'?><printsettings> <settings pagewidth='100' pageheight='0' fontsize='2' font ='Courier New' output='html' printer='bill' leftmargin='20' rightmargin='20'> </settings> <line> <column source='companydetails'  title='' data='companyname' width='100' align='C' bold='N' fontsize='15' /> </line> <line> <column source='companydetails'  title='' data='address1' width='100' align='C' bold='N' /> </line> <line> <column source='companydetails'  title='' data='address2' width='100' align='C' bold='N' /> </line> <line> <column source='companydetails'  title='' data='address3' width='100' align='C' bold='N' /> </line> <line> <column source='companydetails'  title='GSTIN: ' data='gstin' width='100' align='L' bold='N' /> </line> <line> <column source='tm'  title='GST Invoice' data='' width='100' align='C' bold='Y' /> </line> <line> <column source='tm'  title='Bill No:' data='invoicenumber' width='100' align='L' bold='N' /> <column source='tm'  title='Date:' data='dot_formatted' width='50' align='L' bold='N' /> </line> <multiline source='tm'> <line> <column source='tm'  title='Purchaser: ' data='printpartyname' width='20' decimal='0' align='L' bold='N'  /> </line> <line> <column source='tm'  title='' data='partyaddress1' width='20' decimal='0' align='L' bold='N'  /> </line> <line> <column source='tm'  title='' data='partyaddress2' width='20' decimal='0' align='L' bold='N'  /> </line> <line> <column source='tm'  title='' data='partyaddress3' width='20' decimal='0' align='L' bold='N'  /> </line> <line> <column source='tm'  title='GSTIN: ' data='partygstin' width='20' decimal='0' align='L' bold='N'  /> \t</line> </multiline> <line> <column source=''  title='State :Kerala Code:32' data='' width='100' align='L' bold='N' /> </line> <htmlcontent> <![CDATA[        <table width='100%'>  <tr> <td> <hr noshade> </td></tr> </table> ]]> </htmlcontent> <multiline source='td' conditionon='final_amt' condition='>' conditionvalue='0' conditionvaluetype='NUMBER'> <line repeat='N' underline='Y'> " +
                "<column source=''  title='Item' data='' width='30' decimal='' align='L' bold='N' /> " +
                "<column source=''  title='Rate' data='' width='17' decimal='' align='R' bold='N' /> " +
                "<column source=''  title='Qty' data='' width='17' decimal='' align='R' bold='N' /> " +
                "<column source=''  title='Total' data='' width='18' decimal='' align='R' bold='N' /> </line> " +
                "<line> <column source='td'  title='' data='itemname' width='100' decimal='0' align='L' bold='Y'  /> </line> " +
                "<line> <column source='td'  title='' data='hsncode' width='20' decimal='0' align='L' bold='N'  /> " +
                "<column source='td'  title='' data='rate_net' width='20' decimal='2' align='R' bold='N' /> " +
                "<column source='td'  title='' data='qty' width='20' decimal='2' align='R' bold='N' /> " +
                "<column source='td'  title='' data='final_amt' width='20' decimal='2' align='R' bold='Y' /> </line> " +
                "<line underline='N'> <column source='td'  title='' data='gstname' width='20' decimal='0' align='L' bold='N' /> " +
                "<column source='td'  title='CGST: ' data='cgst' width='20' decimal='2' align='R' bold='N' /> " +
                "<column source='td'  title='SGST: ' data='sgst' width='20' decimal='2' align='R' bold='N' /> " +
                "<column source='td'  title='IGST: ' data='gst' width='20' decimal='2' align='R' bold='N' /> \t\t<column source='td'  title='CESS: ' data='cess_on_gst' width='20' decimal='2' align='R' bold='N' /> \t</line> </multiline> " +
                "<htmlcontent> <![CDATA[                 <table width='100%'>  <tr> <td> <hr noshade> </td></tr> </table> ]]> </htmlcontent> " +
                "<line> <column source='tm'  title='' data='discount_description' width='50' align='L' decimal='' fontsize='3' bold='N' skipifblank='Y' /> " +
                "<column source='tm'  title='' data='discountamount' width='50' align='R' decimal='2' fontsize='3' bold='N' skipifblank='Y'/> </line> " +
                "<line> <column source='tm'  title='Roundoff: ' data='additionalamount' width='100' align='R' decimal='2' fontsize='3' bold='N' skipifblank='Y' /> </line> " +
                "<line> <column source='tm'  title='Grand Total: ' data='finalamount' width='100' align='R' decimal='2' fontsize='5' bold='N' skipifblank='N' /> </line> <htmlcontent> <![CDATA[       <table width='100%'>  <tr> <td> <hr noshade> </td></tr> </table> ]]> </htmlcontent>" +
                " <multiline source='td' conditionon='final_amt' condition='=' conditionvalue='0' conditionvaluetype='NUMBER'>" +
                " <line repeat='N' underline='Y' >" +
                " <column source=''  title='Free Items' data='' width='30' align='L'/>" +
                " <column source=''  title='Qty' data='' width='35' align='R'/> " +
                "<column source=''  title='MRP' data='' width='35' align='R'/> " +
                "</line>" +
                " <line >" +
                " <column source='td'  title='' data='itemname' width='30' decimal='0' align='L' bold='N'  /> " +
                "<column source='td'  title='' data='qty' width='35' decimal='2' align='R' bold='N'  /> " +
                "<column source='td'  title='' data='mrp' width='35' decimal='2' align='R' bold='N' /> </line>" +
                " </multiline>" +
                " <line> <column source=''  title='' data='' width='100' align='L' decimal='' bold='N' /> </line> " +
                "<line> <column source=''  title='' data='' width='100' align='L' decimal='' bold='N' /> </line> " +
                "<line> <column source=''  title='Thank you, Visit Again' data='' width='100' align='C' decimal='0' bold='N' /> </line> " +
                "<line> <column source=''  title='Please check you bill before leaving the shop' data='' width='100' align='C' decimal='0' bold='N' /> </line>" +
                " <line> <column source=''  title='' data='' width='100' align='L' decimal='' bold='N' /> </line> " +
                "<line> <column source=''  title='' data='' width='100' align='L' decimal=''  bold='N' /> </line> " +
                "<line> <column source=''  title='' data='' width='100' align='L' decimal='' bold='N' /> </line> </printsettings>";
        // The template is loaded as text/html with a null base URL. The Intent's content, loaded a
        // few steps later, replaces it.
        webDetails.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        cmdPrint = (Button) findViewById(R.id.cmdPrint);
        // The WebView is read at tap time, so each press prints whatever was loaded last.
        cmdPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createWebPrintJob(webDetails);
            }
        });

        Log.d(TAG, "PRINT...");

        Intent intent = getIntent();
        // If the Intent lacks a "content" extra, getStringExtra returns null, and that null is
        // what gets passed as the page data.
        if (intent != null) {
            String content = intent.getStringExtra("content");
            webDetails.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            Log.d(TAG, "No intent");
        }
    }

    /**
     * Only delegates to the default back handling. Both the toolbar's up arrow and the system back
     * key arrive here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
