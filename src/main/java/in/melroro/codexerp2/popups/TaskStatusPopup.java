/*
 * Builds the lookup request for a task-status popup. getParameters packs three things into one
 * record: the popup's current text, the fixed list type TASK.STATUS.LIST, and the workspace and
 * widget-type filters. It wraps that record in a table named parameter.list inside a
 * DataTransaction and returns it on a DataVehicleParameters. The two public fields are read only
 * when getParameters runs, so callers must set them beforehand.
 */
package in.melroro.codexerp2.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.DataVehicleParameters;
import in.melroro.codexerp2.base.MyPopup;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

public class TaskStatusPopup extends MyPopup {
    /**
     * Sent as the workspaceid field; it stays 0 unless a caller assigns it.
     */
    public  long workSpaceid;
    public  int widgettype;

    public TaskStatusPopup(Context context) {
        super(context);
        workSpaceid = 0;
        widgettype = 0;
    }

    public TaskStatusPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        workSpaceid = 0;
    }

    public TaskStatusPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        workSpaceid = 0;
    }

    @Override
    public DataVehicleParameters getParameters() {
        DataVehicleParameters popupParameter = new DataVehicleParameters();

        DataTransaction data = new DataTransaction();
        Table params = new Table();
        Record param = new Record();

        param.clear();
        // Logs both filter values each time the parameters are built.
        Log.d("CONTINE TASKID111 :", String.valueOf(workSpaceid) + " " + String.valueOf(widgettype));
        param.addField("text", getText().toString());
        param.addField("type", "TASK.STATUS.LIST");
        param.addField("widgettype", String.valueOf(widgettype));
        param.addField("workspaceid", String.valueOf(workSpaceid));



        params.addRecord(param);
        data.addTable("parameter.list",params);

        // Store the Parameters
        popupParameter.data = data;

        // Finaly Return the Parameters
        return  popupParameter;
    }
}
