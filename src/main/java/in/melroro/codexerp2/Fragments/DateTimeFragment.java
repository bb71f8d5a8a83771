/*
 * Shows a bottom sheet for picking a date and a time, with two buttons switching between a
 * DatePicker and a TimePicker and showing the current choice as their captions. It starts from the
 * date and time longs passed to newInstance and converts them with MyDate. Each picker change
 * rewrites the matching field and caption. The OK button hands both values as Calendars to the
 * ResultListener's OnSet and then dismisses the sheet.
 */
package in.melroro.codexerp2.Fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.melroro.codexerp2.R;
import in.melroro.codexerp2.base.MyActivity;
import in.melroro.codexerp2.base.MyApplication;
import in.melroro.codexerp2.base.MyDate;

import java.util.Calendar;

public class DateTimeFragment extends BottomSheetDialogFragment {

    /**
     * May be null; the OK button then does nothing and the sheet stays open.
     */
    private ResultListener result;

    MyActivity myActivity;
    MyApplication myApplication;

    /**
     * Current date and time as MyDate-encoded longs; seeded by newInstance, rewritten by the
     * picker listeners and read when OK is pressed.
     */
    long date;
    long time;
    Bundle initBundle=new Bundle();
    DatePicker dtpDate;
    TimePicker dtpTime;
    Button cmdSet,cmdDate,cmdTime;


    /**
     * The values live in plain fields rather than fragment arguments, so they exist only on this
     * instance.
     */
    public static DateTimeFragment newInstance(ResultListener result, long date, long time) {
        DateTimeFragment fragment=new DateTimeFragment();
        fragment.result=result;
        fragment.date=date;
        fragment.time=time;
        return fragment;
    }

    public abstract static class ResultListener {
        public abstract void OnSet(Calendar date,Calendar time);
        public abstract void OnCancel();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundleState) {


        final View sheetview= inflater.inflate(R.layout.date_layout,container,false);
        cmdSet=(Button)sheetview.findViewById(R.id.cmdOK);
        cmdDate=(Button)sheetview.findViewById(R.id.cmdDate);
        cmdTime=(Button)sheetview.findViewById(R.id.cmdTime);

        dtpDate=(DatePicker)sheetview.findViewById(R.id.dtpDate);
        dtpTime=(TimePicker)sheetview.findViewById(R.id.dtpTime);

        Calendar calendar= Calendar.getInstance();
        calendar=MyDate.longToDateCalender(date);
        cmdDate.setText(MyDate.getDateFormated(date,""));

        // The calendar now holds the time, which seeds the TimePicker's hour and minute below.
        calendar=MyDate.longToTimeCalendar(time);
        cmdTime.setText(MyDate.getTimeFormated(time,""));

        dtpTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        dtpTime.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // The sheet opens on the date picker; cmdDate and cmdTime switch between the two.
        dtpTime.setVisibility(View.GONE);
        dtpDate.setVisibility(View.VISIBLE);
        // Rebuilt from the date because the variable was reused for the time.
        calendar=MyDate.longToDateCalender(date);
        // From API 26 the date is set with updateDate and a separate listener setter; older levels
        // set both through init.
        if(Build.VERSION.SDK_INT>=26) {
            dtpDate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dtpDate.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    // Reads the picker rather than the callback arguments; only year, month and
                    // day are set, and the rest of the Calendar keeps the current moment.
                    Calendar calendar= Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    date = MyDate.calenderDateToLong(calendar);
                    cmdDate.setText(MyDate.getDateFormated(date,""));
                }
            });
        }else{
            dtpDate.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    Calendar calendar= Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    date = MyDate.calenderDateToLong(calendar);
                    cmdDate.setText(MyDate.getDateFormated(date,""));
                }
            });
        }
        dtpTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                Calendar calendar= Calendar.getInstance();
                Log.d("DT...",timePicker.toString());
                // getHour and getMinute are used from API 26; older levels use getCurrentHour and
                // getCurrentMinute.
                if(Build.VERSION.SDK_INT>=26) {
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    calendar.set(Calendar.MINUTE, timePicker.getMinute());
                }else{
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }
                Log.d("DT-",calendar.toString());
                time =MyDate.calendarTimeToLong(calendar);
                Log.d("DT+",String.valueOf(time));
                cmdTime.setText(MyDate.getTimeFormated(time,""));
            }
        });
        cmdSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(result==null) return ;
                // Converts the stored longs back into two separate Calendars, one for the date and
                // one for the time.
                result.OnSet(MyDate.longToDateCalender(date),MyDate.longToTimeCalendar(time));

                closeSheet();
            }
        });
        // The two caption buttons switch which picker is visible; neither changes the stored
        // values.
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

        return sheetview;
    }


    public void closeSheet() {

        dismiss();

    }
}
