/*
 * A screen for choosing a date and a time, which come in and go back out as long values converted
 * through MyDate. onCreate shows the starting values on two buttons and in the pickers, and each
 * picker change rewrites the date or time field and its button label. The two buttons switch which
 * picker is visible. Set passes both values to the ResultListener as Calendars, returns them in
 * the result Intent under "date" and "time", and closes the screen.
 */
package in.melroro.codexerp2.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import in.melroro.codexerp2.R;

import java.util.Calendar;

public class DateTimeActivity extends MyActivity {

    Button cmdSet;
    Button cmdDate;
    Button cmdTime;
    DatePicker dtpDate;
    TimePicker dtpTime;

    MyActivity myActivity;
    MyApplication myApplication;

    Bundle initBundle  = new Bundle();
    long date;
    long time;

    private ResultListener result;

    public abstract static class ResultListener {
        public abstract void OnSet(Calendar date, Calendar time);
        public abstract void OnCancel();
    }

    /**
     * onCreate reads the date and time fields stored here as its starting values.
     */
    public static DateTimeActivity newInstance(ResultListener result,long date,long time) {
        DateTimeActivity activity = new DateTimeActivity();
        activity.result = result;
        activity.date = date;
        activity.time = time;
        return activity;
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().setTitle("Date");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception ex){}
        setContentView(R.layout.main_layout);
        cmdSet = (Button) findViewById(R.id.cmdOK);
        cmdDate= (Button) findViewById(R.id.cmdDate);
        cmdTime= (Button) findViewById(R.id.cmdTime);
        dtpDate= (DatePicker) findViewById(R.id.dtpDate);
        dtpTime= (TimePicker) findViewById(R.id.dtpTime);

        Calendar date_c = MyDate.longToDateCalender(date);
        cmdDate.setText(MyDate.getDateFormated(date,""));

        Calendar time_c= MyDate.longToTimeCalendar(time);
        cmdTime.setText(MyDate.getTimeFormated(time,""));

        // Only the hour and minute of the time value reach the time picker.
        dtpTime.setCurrentHour(time_c.get(Calendar.HOUR_OF_DAY));
        dtpTime.setCurrentMinute(time_c.get(Calendar.MINUTE));

        // The date picker shows first; cmdDate and cmdTime swap which picker is visible.
        dtpTime.setVisibility(View.GONE);
        dtpDate.setVisibility(View.VISIBLE);



        // setOnDateChangedListener exists on DatePicker only from API 26. Older versions set the
        // starting date and listener together through init.
        if(Build.VERSION.SDK_INT >= 26) {
            dtpDate.updateDate(date_c.get(Calendar.YEAR),date_c.get(Calendar.MONTH),date_c.get(Calendar.DAY_OF_MONTH));
            dtpDate.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    // Only year, month and day come from the picker; the other fields keep what
                    // Calendar.getInstance() held.
                    Calendar temp_cal = Calendar.getInstance();
                    temp_cal.set(Calendar.YEAR, datePicker.getYear());
                    temp_cal.set(Calendar.MONTH, datePicker.getMonth());
                    temp_cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    date = MyDate.calenderDateToLong(temp_cal);
                    cmdDate.setText(MyDate.getDateFormated(date, ""));

                }
            });
        }
        else
        {
            dtpDate.init(date_c.get(Calendar.YEAR),date_c.get(Calendar.MONTH),date_c.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                    Calendar temp_cal = Calendar.getInstance();
                    temp_cal.set(Calendar.YEAR, datePicker.getYear());
                    temp_cal.set(Calendar.MONTH, datePicker.getMonth());
                    temp_cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    date = MyDate.calenderDateToLong(temp_cal);
                    cmdDate.setText(MyDate.getDateFormated(date, ""));
                }
            });
        }



        dtpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Hour and minute come from the picker over the current moment, and
                // MyDate.calendarTimeToLong stores the result in time.
                Calendar temp_cal = Calendar.getInstance();
                temp_cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                temp_cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                time = MyDate.calendarTimeToLong(temp_cal);
                cmdTime.setText(MyDate.getTimeFormated(time,""));
            }
        });

        cmdSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, Set does nothing and the screen stays open.
                if (result == null) return;
	                result.OnSet(MyDate.longToDateCalender(date),MyDate.longToTimeCalendar(time));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("date",date);
                    returnIntent.putExtra("time",time);
                    // The code is RESULT_FIRST_USER rather than RESULT_OK, so a caller reading
                    // this Intent has to check for that code.
                    setResult(RESULT_FIRST_USER, returnIntent);
	                finish();
            }
        });


        cmdDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dtpDate.setVisibility(View.VISIBLE);
                dtpTime.setVisibility(View.GONE);

            }
        });
        cmdTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dtpDate.setVisibility(View.GONE);
                dtpTime.setVisibility(View.VISIBLE);
            }
        });



    }


    /**
     * Empty: this screen makes no use of data results.
     */
    @Override
    public void getDataResult(int AppDvId, DataTransaction result, boolean ok, String ext) {

    }


}
