/*
 * Supplies the four pages of a task screen to a ViewPager: task details, notes, log and work. The
 * constructor creates one fragment per page and gives each a listener whose setInitData packs the
 * adapter's DataTransaction into a Bundle as a JSON string under "data", using "" when there is no
 * data. getItem passes the current data to the matching fragment and hands the pager that same
 * instance each time. getPageTitle labels the tabs from the same Page constants. The adapter also
 * registers itself for page-change events, which it ignores.
 */
package in.melroro.codexerp2.adapters;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import in.melroro.codexerp2.Fragments.TaskSubPage_Details;
import in.melroro.codexerp2.Fragments.TaskSubPage_Log;
import in.melroro.codexerp2.Fragments.TaskSubPage_Notes;
import in.melroro.codexerp2.Fragments.TaskSubPage_Work;
import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.base.DataTransaction;

/**
 * FragmentStatePagerAdapter is deprecated in AndroidX; this annotation silences that warning.
 */
@SuppressWarnings("deprecation")
public class TaskPageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener  {
    ViewPager mViewPager;
    static final String tag = "#PageAdapter";

    TaskSubPage_Details taskSubPage_details = null;
    TaskSubPage_Notes taskSubPage_notes = null;
    TaskSubPage_Log taskSubPage_log = null;
    TaskSubPage_Work taskSubPage_work = null;

    DataTransaction data = null;

    public TaskPageAdapter(FragmentManager fragmentManager,
                           ViewPager viewPager,
                           DataTransaction dataList) {
        super(fragmentManager);
        mViewPager = viewPager;
        // Registers for the pager's scroll and selection callbacks; all three handlers below
        // return at once.
        mViewPager.addOnPageChangeListener(this);
        data = dataList;

        // Each fragment is built once here and reused, so getItem never creates a new page for
        // positions 0 to 3.
        taskSubPage_details = new TaskSubPage_Details();
        taskSubPage_notes = new TaskSubPage_Notes();
        taskSubPage_log = new TaskSubPage_Log();
        taskSubPage_work = new TaskSubPage_Work();

        // The listener reads the data field when it is called, not a copy taken here, and returns
        // the JSON text under "data", or "" for null; results handed back through getResultData
        // are ignored.
        taskSubPage_details.setDataListener(new MyPage.Listener() {
            @Override
            public Bundle setInitData() {
                Log.d(tag,"taskSubPage_details.setInitData......... 1");
                Bundle args = new Bundle();
                if (data == null) {
                    args.putString("data", "");
                } else {
                    args.putString("data", data.getJSONString());
                } // End if

                return args;
            }
            @Override
            public void getResultData(Bundle bundle) {
            }
        });

        taskSubPage_notes.setDataListener(new MyPage.Listener() {
            @Override
            public Bundle setInitData() {
                Log.d(tag,"taskSubPage_notes.setInitData......... 1");
                Bundle args = new Bundle();
                if (data == null) {
                    args.putString("data", "");
                } else {
                    args.putString("data", data.getJSONString());
                } // End if

                return args;
            }
            @Override
            public void getResultData(Bundle bundle) {
            }
        });

        taskSubPage_log.setDataListener(new MyPage.Listener() {
            @Override
            public Bundle setInitData() {
                Log.d(tag,"taskSubPage_log.setInitData......... 1");
                Bundle args = new Bundle();
                if (data == null) {
                    args.putString("data", "");
                } else {
                    args.putString("data", data.getJSONString());
                } // End if

                return args;
            }
            @Override
            public void getResultData(Bundle bundle) {
            }
        });

        taskSubPage_work.setDataListener(new MyPage.Listener() {
            @Override
            public Bundle setInitData() {
                Log.d(tag,"taskSubPage_work.setInitData......... 1");
                Bundle args = new Bundle();
                if (data == null) {
                    args.putString("data", "");
                } else {
                    args.putString("data", data.getJSONString());
                } // End if

                return args;
            }
            @Override
            public void getResultData(Bundle bundle) {
            }
        });

    }; // end adapter

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        return;
    }

    @Override
    public void onPageSelected(int i) {
        return;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        return;
    }

    /**
     * Page indexes; they are compile-time constants so they can serve as case labels in
     * getPageTitle, and they must stay in step with getCount.
     */
    public class Page {
        public static final int task_details = 0;
        public static final int note_list = 1;
        public static final int log_list = 2;
        public static final int work_list = 3;
    }

    /**
     * Pushes the current data into the fragment before returning it. Positions outside 0 to 3 get
     * an empty Fragment, although with getCount fixed at 4 the pager asks only for 0 to 3.
     */
    @Override
    public Fragment getItem(int position) {

        if (position == Page.task_details) {
            Log.d(tag, "position :" + position);
            taskSubPage_details.setData(data);
            return taskSubPage_details;
        } else if (position == Page.note_list) {
            Log.d(tag, "position :" + position);
            taskSubPage_notes.setData(data);
            return taskSubPage_notes;
        } else if (position == Page.log_list) {
            Log.d(tag, "position :" + position);
            taskSubPage_log.setData(data);
            return taskSubPage_log;
        } else if (position == Page.work_list) {
            Log.d(tag, "position :" + position);
            taskSubPage_work.setData(data);
            return taskSubPage_work;
        } else{
            Log.d(tag, "position :**" + position);
            return new Fragment();
        }
    }

    /**
     * One page per Page constant.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * An unknown position returns null, meaning no title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case Page.task_details:
                return "Task Details";
            case Page.note_list:
                return "Note";
            case Page.log_list:
                return "Log";
            case Page.work_list:
                return "Work Details";
            default:
                return null;
        }
    }
}
