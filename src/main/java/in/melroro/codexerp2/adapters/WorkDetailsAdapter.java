/*
 * Lists timed work entries from the "work_details" table of a DataTransaction through an
 * ArrayAdapter. Each row shows start, end and duration, with From, To, Duration and Close
 * controls. fillData copies each record into a Data object in dataList, and getView copies the
 * bound Data fields into a ViewHolder, which formats its own row. A row whose status is 1 is a
 * running clock whose end is the current date and time. A Timer therefore fires every second and
 * posts a refresh onto the Handler's thread, which rewrites every inflated row and reports the
 * summed minutes through WorkHoursChanged. setData and deleteData edit rows and also report the
 * new total, and endUpdateTimer stops the refresh.
 */
package in.melroro.codexerp2.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WorkDetailsAdapter extends ArrayAdapter<String> {
    static final String TAG="WE.Adpater";

    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, so posted refreshes
     * touch the views on that thread and not on the Timer's own thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Background timer created by the constructor; only endUpdateTimer cancels it.
     */
    private Timer tmr;
    private Runnable updateRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {

            // Locked because getView adds holders to this same list.
            synchronized (lstHolders) {
                Log.d(TAG, "Run....");
                Iterator<ViewHolder> iter = lstHolders.iterator();
                while (iter.hasNext()) {
                    ViewHolder holder = iter.next();
                    holder.updateTime();
                    // With a listener set, WorkHoursChanged fires on each pass of this loop, so it
                    // fires once per inflated holder on every tick.
                    if (itemClickListener != null) {
                        itemClickListener.WorkHoursChanged(getTotalWorkMinutes());
                    }
                }
            }


        }
    };

    /**
     * -1 means the last fillData found no row with status 1; otherwise it holds the index of the
     * last such row.
     */
    private int livePosition = -1;

    MyApplication app= null;


    /**
     * Null until the first fillData; getCount reports 0 meanwhile, so no rows are requested from
     * getView before data exists.
     */
    public List<Data> dataList;

    /**
     * ItemClicked gets the row position and the view id of the control tapped (cmdFrom, cmdTo,
     * cmdClose or cmdDuration). WorkHoursChanged gets the total minutes across all rows.
     */
    public abstract  static class ItemClickListener {
        public abstract void ItemClicked(int position,int action);

        public abstract void WorkHoursChanged(long total_minutes);
    }

    ItemClickListener itemClickListener;

    /**
     * Read by every click handler at click time, and read at inflation to enable or disable
     * cmdClose.
     */
    private boolean isEditable=false;

    private final LayoutInflater layoutInflater;
    private final int layoutResource;

    public void setItemClickListener(ItemClickListener _itemClickListener) {
        itemClickListener=_itemClickListener;
    }

    /**
     * The refresh timer starts as soon as the adapter exists, before any data is loaded. Until
     * getView has created holders, each tick finds an empty list and does nothing.
     */
    public WorkDetailsAdapter(final Context context, final int layoutResource) {
        super(context, layoutResource);

        this.layoutResource = layoutResource;
        this.layoutInflater = LayoutInflater.from(context);

        startUpdateTimer();
    }

    /**
     * Replaces all rows: the list is cleared and rebuilt in record order from work_details, then
     * redrawn. The editable flag is stored even when data is null. The listener must already be
     * set, since it is called here without a null check.
     */
    public void fillData(DataTransaction data, boolean editable)
    {
        isEditable=editable;
        if (data==null)
            return;
        data.getJSONString();

        if (dataList==null)
        {
            dataList = new ArrayList<Data>();
        }

        dataList.clear();
        livePosition=-1;
        for (int i =0;i < data.getRecordCount("work_details");i++) {
            Data item = new Data();
            item.startdate = data.getDataLong("work_details", i, "startdate");
            item.starttime = data.getDataLong("work_details", i, "starttime");
            item.enddate = data.getDataLong("work_details", i, "enddate");
            item.endtime = data.getDataLong("work_details", i, "endtime");
            item.status = data.getDataLong("work_details", i, "status");
            if (item.status==1)
                livePosition=i;
            dataList.add(item);
        }

        notifyDataSetChanged();
        itemClickListener.WorkHoursChanged(getTotalWorkMinutes());
    }



    private void startUpdateTimer() {
        tmr = new Timer();
        // First run after 1000 ms, then every 1000 ms. The task only posts the runnable, so no
        // view is touched from the Timer thread.
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);

            }
        }, 1000, 1000);
    }

    /**
     * Stops the refresh timer and its thread. The screen that built the adapter calls this when it
     * is destroyed.
     */
    public void endUpdateTimer() {
        tmr.cancel();
        mHandler.removeCallbacks(updateRemainingTimeRunnable);
        // Also clears any refresh that is queued but has not run yet, so no row is updated after
        // this call.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        updateRemainingTimeRunnable=null;

    }

    public void setApplication(MyApplication _app)
    {
        app=_app;
    }

    /**
     * Each ViewHolder created by getView is added here and none is removed, so every tick
     * refreshes every row view ever inflated, including views recycled for other positions.
     */
    private List<ViewHolder> lstHolders = new ArrayList<ViewHolder>();

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        Log.d(TAG,"GetView");
        final ViewHolder holder;
        // The click listeners are attached only here, when the view is inflated. Each one reports
        // the position the holder is bound to now, which a recycled view takes from a later call.
        if (view == null) {
            view = layoutInflater.inflate(layoutResource, viewGroup, false);
            holder = new ViewHolder();
            holder.cmdFrom = (TextView) view.findViewById(R.id.cmdFrom);
            holder.cmdFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "From clicked");
                    if (itemClickListener!=null && isEditable) {
                        itemClickListener.ItemClicked(holder.position,R.id.cmdFrom);
                    }
                }
            });

            holder.cmdTo = (TextView) view.findViewById(R.id.cmdTo);
            holder.cmdTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "cmdTo clicked");
                    if (itemClickListener!=null && isEditable) {
                        itemClickListener.ItemClicked(holder.position,R.id.cmdTo);
                    }
                }
            });

            holder.cmdClose = (ImageButton)view.findViewById(R.id.cmdClose);

            // The enabled state is fixed when the view is inflated. A later fillData with a
            // different editable flag changes only the click checks, not this button's state.
            if (isEditable)
                holder.cmdClose.setEnabled(true);
            else
                holder.cmdClose.setEnabled(false);

            holder.cmdClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "cmdClose clicked");
                    if (itemClickListener!=null && isEditable) {
                        itemClickListener.ItemClicked(holder.position,R.id.cmdClose);
                    }
                }
            });

            holder.cmdDuration = (TextView) view.findViewById(R.id.cmdDuration);
            holder.cmdDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "cmdDuration clicked");
                    if (itemClickListener!=null && isEditable) {
                        itemClickListener.ItemClicked(holder.position,R.id.cmdDuration);
                    }
                }
            });


            view.setTag(holder);

            // A holder is registered for the timer only once, at inflation; a reused view's holder
            // is already in the list.
            synchronized (lstHolders) {
                lstHolders.add(holder);
            }


        } else {
            holder = (ViewHolder) view.getTag();

        }

        // The holder keeps its own copy of the row's values, so the timer can redraw it from those
        // copies. Changes made through setData reach it only after notifyDataSetChanged leads to a
        // new getView.
        holder.position=position;
        holder.startdate=dataList.get(position).startdate;
        holder.enddate=dataList.get(position).enddate;
        holder.starttime=dataList.get(position).starttime;
        holder.endtime=dataList.get(position).endtime;
        holder.status=dataList.get(position).status;
        holder.updateTime();

        return view;
    }

    /**
     * Formats one row from the values getView copied into it; its date and time rules match those
     * in Data.
     */
    static class ViewHolder {
        private TextView cmdFrom;
        private TextView cmdTo;
        private TextView cmdDuration;
        private ImageButton cmdClose;
        private int position;

        private long startdate;
        private long enddate;
        private long starttime;
        private long endtime;
        private long status;



        public String getFrom() {
            return MyDate.getDateFormated(startdate,"")+ " - " + MyDate.getTimeFormated(starttime,"");
        }


        /**
         * Recomputed on every call, so a running row's To text advances with each timer tick.
         */
        public String getTo() {

            Log.d(TAG,"status:"+String.valueOf(status));
            if (status==1) //current running clock
            {
                return MyDate.getDateFormated(MyDate.getCurrentDate(),"")
                        +" - "
                        +MyDate.getTimeFormated(MyDate.getCurrentTime(),"");
            }
            else
            {
                return MyDate.getDateFormated(enddate,"")+ " - " + MyDate.getTimeFormated(endtime,"");
            }
        }

        /**
         * Splits the minutes into whole hours and the remainder: 135 minutes gives "2 hrs.15
         * min.", with no space after "hrs.".
         */
        public String getDurationMinutesString() {
            long total_minutes=getDurationMinutes();
            long total_hours=total_minutes/60;
            total_minutes=total_minutes % 60;

            return String.valueOf(total_hours) + " hrs."
                    + String.valueOf(total_minutes) + " min." ;
        }

        /**
         * Builds each end point from two stored longs: the date calendar supplies the day, and the
         * time calendar supplies hour, minute and second. The absolute difference is divided by
         * 60000 with truncation. Start 09:00 and end 17:30 on one day give 510, a 90-second span
         * gives 1, and an end before the start still gives a positive count.
         */
        public long getDurationMinutes() {
            Calendar from = Calendar.getInstance();
            Calendar tmp;

            tmp = MyDate.longToDateCalender(startdate);


            from=MyDate.longToTimeCalendar(starttime);

            tmp.set(Calendar.HOUR_OF_DAY,from.get(Calendar.HOUR_OF_DAY));
            tmp.set(Calendar.MINUTE,from.get(Calendar.MINUTE));
            tmp.set(Calendar.SECOND,from.get(Calendar.SECOND));

            from = tmp;

            Calendar to;

            long todate=enddate;
            long totime=endtime;

            // A running row measures up to the current date and time, so its duration grows on
            // each tick.
            if (status==1)
            {
                todate=MyDate.getCurrentDate();
                totime=MyDate.getCurrentTime();
            }
            to=MyDate.longToDateCalender(todate);
            tmp=MyDate.longToTimeCalendar((totime));

            to.set(Calendar.HOUR_OF_DAY,tmp.get(Calendar.HOUR_OF_DAY));
            to.set(Calendar.MINUTE,tmp.get(Calendar.MINUTE));
            to.set(Calendar.SECOND,tmp.get(Calendar.SECOND));



            return Math.abs(from.getTime().getTime() - to.getTime().getTime()) /60000;
        }

        /**
         * Called from getView and from each timer tick; it rewrites all three texts from the
         * holder's fields.
         */
        public void updateTime() {

            Log.d(TAG, "Startdate : " + String.valueOf(startdate));
            Log.d(TAG, "Enddate : " + String.valueOf(enddate));


            cmdFrom.setText(getFrom());
            cmdTo.setText(getTo());

            cmdDuration.setText(getDurationMinutesString());
       }
    }

    @Override
    public int getCount() {
        if ( dataList == null) {
            return 0;
        }
        else
            return dataList.size();

    }

    @Override
    public long getItemId(int position) {
        if ( dataList == null) {
            return 0;
        }
        return 1;
    }


    /**
     * Sums getDurationMinutes over the Data objects, not the holders, so rows that are not on
     * screen count too, and a running row adds its minutes up to now. dataList must be non-null
     * here.
     */
    public long getTotalWorkMinutes()
    {
        long total=0;
        for (int i=0; i< dataList.size();i++)
            total=total + dataList.get(i).getDurationMinutes();

        return total;
    }

    /**
     * Returns null when no data is loaded or the position is outside 0..size-1. With three rows, 3
     * and -1 both give null, and with an empty list every position does.
     */
    public Data getData(int position)
    {
        if ( dataList == null) {
            return null;
        }

        if ((position<0) || (position> (dataList.size()-1))) {
             return null;
        }
        else
            return dataList.get(position);
    }

    /**
     * Copies the five fields into the Data already at that position rather than storing item
     * itself, then redraws and reports the new total. Only a negative position returns false; a
     * position at or past the size reaches List.get and throws IndexOutOfBoundsException.
     */
    public boolean setData(Data item, int position)
    {
        if ( dataList == null) {
            return false;
        }

        if (position<0)
        {
            return false;
        }
        dataList.get(position).startdate=item.startdate;
        dataList.get(position).starttime=item.starttime;
        dataList.get(position).enddate=item.enddate;
        dataList.get(position).endtime=item.endtime;
        dataList.get(position).status=item.status;

        notifyDataSetChanged();

        itemClickListener.WorkHoursChanged(getTotalWorkMinutes());
        return true;
    }

    /**
     * Removing a row shifts later rows down by one, so the positions held by holders match the
     * list again only after the redraw that notifyDataSetChanged triggers. The bounds rule and the
     * listener requirement are the same as in setData.
     */
    public boolean deleteData(int position)
    {
        if ( dataList == null) {
            return false;
        }

        if (position<0)
        {
            return false;
        }

        dataList.remove(position);

        notifyDataSetChanged();

        itemClickListener.WorkHoursChanged(getTotalWorkMinutes());
        return true;
    }

    /**
     * One work_details record; its methods treat status 1 as a running clock whose end is now, the
     * same rule ViewHolder uses.
     */
    public class Data {
        public long enddate;
        public long endtime;
        public long startdate;
        public long starttime;
        public long status;

        public void  Data()
        {
        }

        /**
         * Gives the effective end date: today while status is 1, otherwise the stored enddate;
         * getEndTime follows the same rule for the time.
         */
        public long getEndDate()
        {
           if (status==1) //current running clock
           {
              return MyDate.getCurrentDate();
           }
           else
           {
              return enddate;
           }
        }

        public long getEndTime()
        {
           if (status==1) //current running clock
           {
              return MyDate.getCurrentTime();
           }
           else
           {
              return endtime;
           }
        }



        public String getFrom() {
             return MyDate.getDateFormated(startdate,"")+ " - " + MyDate.getTimeFormated(starttime,"");
        }


        public String getTo() {

            if (status==1) //current running clock
          {
                return MyDate.getDateFormated(MyDate.getCurrentDate(),"")
                        +" - "
                        +MyDate.getTimeFormated(MyDate.getCurrentTime(),"");
            }
            else
            {
                return MyDate.getDateFormated(enddate,"")+ " - " + MyDate.getTimeFormated(endtime,"");
            }
        }

        /**
         * Same hours-and-minutes split as the holder; for example 60 minutes gives "1 hrs.0 min.".
         */
        public String getDurationMinutesString() {
            long total_minutes=getDurationMinutes();
            long total_hours=total_minutes/60;
            total_minutes=total_minutes % 60;

            return String.valueOf(total_hours) + " hrs."
                    + String.valueOf(total_minutes) + " min." ;
        }

        /**
         * Same computation as ViewHolder.getDurationMinutes but from this object's fields;
         * getTotalWorkMinutes sums this value for its total.
         */
        public long getDurationMinutes() {
            Calendar from = Calendar.getInstance();
            Calendar tmp;

            tmp = MyDate.longToDateCalender(startdate);

            from=MyDate.longToTimeCalendar(starttime);


            tmp.set(Calendar.HOUR_OF_DAY,from.get(Calendar.HOUR_OF_DAY));
            tmp.set(Calendar.MINUTE,from.get(Calendar.MINUTE));
            tmp.set(Calendar.SECOND,from.get(Calendar.SECOND));
            from = tmp;

            Calendar to;

            long todate=enddate;
            long totime=endtime;

           if (status==1  )
           {
              todate=MyDate.getCurrentDate();
              totime=MyDate.getCurrentTime();
           }
           to=MyDate.longToDateCalender(todate);
           tmp=MyDate.longToTimeCalendar((totime));

           to.set(Calendar.HOUR_OF_DAY,tmp.get(Calendar.HOUR_OF_DAY));
           to.set(Calendar.MINUTE,tmp.get(Calendar.MINUTE));
           to.set(Calendar.SECOND,tmp.get(Calendar.SECOND));


            return Math.abs(from.getTime().getTime() - to.getTime().getTime()) /60000;
        }
    }
}
