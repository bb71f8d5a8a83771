/*
 * Backs a ViewPager in which each position holds a stack of MyPage fragments and shows only the
 * page on top. addPage inserts a new stack, addPageOnTop pushes onto an existing one, removePage
 * pops the top and drops the stack once it is empty, and ClosePage clears a whole stack unless its
 * askOnclose flag is set. The pager callbacks queue fragment adds and removes on one shared
 * transaction, which finishUpdate commits. Saved fragment state is kept per page UID across
 * destroy and re-create. Since getItemPosition returns POSITION_NONE, each notifyDataSetChanged
 * rebuilds every item from the current stack tops, and structural changes then tell the
 * FragmentChangeListener.
 */
package in.melroro.codexerp2.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import in.melroro.codexerp2.MyPage;
import in.melroro.codexerp2.base.DataTransaction;
import in.melroro.codexerp2.base.Record;
import in.melroro.codexerp2.base.Table;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPageAdapter extends PagerAdapter {
    private static final String TAG = "ad..";
    private final FragmentManager mFragmentManager;
    private final int mBehavior;
    /**
     * Keyed by page UID. destroyItem fills an entry while the page is added, instantiateItem
     * applies it before re-adding, and popping or closing a page deletes it.
     */
    private HashMap<String, Fragment.SavedState> savedState = new HashMap<>();



    /**
     * The fragment that was last made primary; its menu and visibility are switched off when
     * another fragment takes its place.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Opened on demand by instantiateItem, destroyItem and setPrimaryItem, then committed and
     * reset to null in finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;


    FragmentChangeListener fragmentChangeListener = null;

    /**
     * One stack per pager position, so list index equals the pager position.
     */
    private List<FL> list = new ArrayList<>();
    public int currentposition = 0;

    public void SetFragmentChangeListener(FragmentChangeListener changeListener) {
        fragmentChangeListener = changeListener;

    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface Behavior {
    }

    /**
     * Indicates that {@link Fragment#setUserVisibleHint(boolean)} will be called when
     * the current fragment changes.
     */
    @SuppressWarnings("deprecation")
    public static final int BEHAVIOR_SET_USER_VISIBLE_HINT = 0;

    /**
     * Indicates that only the current fragment is resumed; the others are capped at STARTED.
     */
    public static final int BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1;

    /**
     * mBehavior is always BEHAVIOR_SET_USER_VISIBLE_HINT here, so pages are shown and hidden
     * through setUserVisibleHint rather than max lifecycle.
     */
    public MainPageAdapter(FragmentManager fm) {
        mFragmentManager = fm;
        mBehavior = BEHAVIOR_SET_USER_VISIBLE_HINT;
    }

    public void addPage(MyPage page, String Title, int positiion, int askOnClose, boolean reload, boolean filter) {
        int s = list.size();
        // A position past the end is clamped: with 3 stacks, position 7 becomes 3 and the stack is
        // appended. A negative position is not clamped, and list.add throws.
        if (s < positiion) {
            positiion = s;
        }

        FL fl = new FL();
        fl.addPage(page, Title, askOnClose, reload, filter);
        list.add(positiion, fl);

        // The pager is refreshed before the listener runs, so the listener sees the new count.
        notifyDataSetChanged();

        if (fragmentChangeListener != null) {
            fragmentChangeListener.OnFragmentChanged(positiion);
        }


    }

    public void removePage(int position) {
        if (list.size() < position + 1) {
            return;
        }
        Log.d(TAG, "Remove" + String.valueOf(position));
        // Pops the top page and returns how many remain. With stack sizes [1,2], removePage(1)
        // leaves [1,1] and removePage(0) leaves [1]; every later position shifts left by one.
        int s = list.get(position).removePage();
        if (s <= 0) {
            list.remove(position);
        }
        Log.d(TAG, "Remove s " + String.valueOf(s));


        notifyDataSetChanged();


        if (fragmentChangeListener != null) {
            fragmentChangeListener.OnFragmentChanged(position);
        }


    }

    /**
     * A stack can be closed only when its askOnclose flag is clear; out-of-range positions report
     * false.
     */
    public boolean IsClosable(int position) {
        if (list.size() < position + 1) {
            return false;
        }

        return !list.get(position).askOnclose;
    }

    public void SetAskOnClose(int position, int askOnClose) {
        if (list.size() < position + 1) {
            return;
        }

        // Only 1 sets and 0 clears the flag; any other value leaves it unchanged.
        list.get(position).setAskOnclose(askOnClose);
    }

    public boolean ClosePage(int position) {
        if (list.size() < position + 1) {
            return false;
        }


        Log.d("closePage", String.valueOf(list.get(position).askOnclose));
        // While askOnclose is set, nothing is removed and the caller gets false to act on.
        if (list.get(position).askOnclose) {

            return false;
        } else {
            // Removes every page of the stack, not just the top, and then the slot itself.
            list.get(position).closePage();
            list.remove(position);
            notifyDataSetChanged();

            if (fragmentChangeListener != null) {
                fragmentChangeListener.OnFragmentChanged(position);
            }
            return true;
        }


    }

    public void addPageOnTop(MyPage page, String Title, int position, int askOnClose, boolean reload, boolean filter) {
        int s = list.size();
        Log.d("xxx", "addPageOnTop x " + String.valueOf(position));
        // An out-of-range position pushes nothing, but the listener and pager are still notified.
        // Any exception from the push is logged and swallowed.
        if (s > position) {
            try {
                list.get(position).addPage(page, Title, askOnClose, reload, filter);
                Log.d("xxx", "addPageOnTop b " + String.valueOf(position));
            } catch (Exception ex) {
                Log.d("xxx", "InsertFragment INS ERR" + String.valueOf(position) + ex.toString());
            }

        }
        if (fragmentChangeListener != null) {
            fragmentChangeListener.OnFragmentChanged(position);
        }

        notifyDataSetChanged();


    }

    /**
     * Builds a JSON transaction with table "data", one record per position holding the top page's
     * title, "Y" or "N" for closable, and the position as text.
     */
    public String getPageList() {
        DataTransaction trn = new DataTransaction();
        Table tl = new Table();
        Record rc = new Record();

        tl.clear();
        for (int i = 0; i < list.size(); i++) {
            rc.clear();

            rc.addField("title", getTitle(i));
            if (IsClosable(i)) {
                rc.addField("isclosable", "Y");
            } else {
                rc.addField("isclosable", "N");
            }
            rc.addField("position", String.valueOf(i));
            tl.addRecord(rc);
        }

        trn.addTable("data", tl);
        return trn.getJSONString();
    }


    /**
     * Returns the top page of the stack, or null out of range. As a side effect it sets
     * currentposition, so instantiateItem moves it too when it calls this.
     */
    public MyPage getItem(int position) {
        Log.d(TAG, "getItem");
        if (list.size() == 0) return null;
        if (list.size() <= position) return null;
        Log.d(TAG + "c", String.valueOf(list.size()) + "," + String.valueOf(position));
        currentposition = position;
        FL.F f = list.get(position).getTop();

        Log.d(TAG + "getItem a ", f.title);
        if (f == null) return null;
        Log.d(TAG + "getItem b ", f.title);
        Log.d(TAG, "getItem " + "");
        return f.page;
    }

    public void setTitle(int position, String title) {
        if (list.size() == 0) return;
        if (list.size() <= position) return;
        FL.F f = list.get(position).getTop();
        if (f == null) return;
        // Only the top entry is renamed; each stack entry keeps its own title, so popping shows
        // the earlier page's title again.
        f.title = title;

    }

    public String getTitle(int position) {
        if (list.size() == 0) return "";
        if (list.size() <= position) return "";
        FL.F f = list.get(position).getTop();
        // Out-of-range positions give "" but an empty stack gives null.
        if (f == null) return null;
        return f.title;
    }

    public void setSubtitle(int position, String subTitle) {
        if (list.size() == 0) return;
        // This setter also rejects negative positions, and on success it tells the listener
        // through OnSubTitleChanged.
        if (position < 0) return;
        if (list.size() <= position) return;
        FL.F f = list.get(position).getTop();
        if (f == null) return;
        f.subtitle = subTitle;

        if (fragmentChangeListener != null) {
            fragmentChangeListener.OnSubTitleChanged(position);
        }

    }

    public String getSubtitle(int position) {
        if (list.size() == 0) return "";
        if (list.size() <= position) return "";
        FL.F f = list.get(position).getTop();
        if (f == null) return null;
        return f.subtitle;
    }

    public boolean getReloadRequired(int position) {
        if (list.size() == 0) return false;
        if (list.size() <= position) return false;
        FL.F f = list.get(position).getTop();
        if (f == null) return false;
        return f.reload;
    }

    public boolean getFilterRequired(int position) {
        if (list.size() == 0) return false;
        if (list.size() <= position) return false;
        FL.F f = list.get(position).getTop();
        if (f == null) return false;
        return f.filter;
    }

    /**
     * Returns how many pages are stacked at this position, 0 when out of range.
     */
    public int getFragmentStackSize(int position) {
        if (list.size() == 0) return 0;
        if (position >= list.size()) return 0;
        FL f = list.get(position);
        if (f == null) return 0;
        if (f.list == null) return 0;
        return f.list.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getcount" + String.valueOf(list.size()));
        return list.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        Log.d(TAG, "startUpdate");
        // Fragments are added into the container by its id, so a container without an id cannot
        // host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Object instantiateItem(ViewGroup container, int position) {

        Log.d(TAG, "instanceItem");
        // When a fragment with this page's UID tag is already in the manager, it is reused as is;
        // it is not added again and no saved state is applied.
        if (list.size() > position) {
            Fragment f = mFragmentManager.findFragmentByTag(getItem(position).UID);
            if (f != null) {
                Log.d(TAG, "instanceItem exist");
                return f;
            }


        }
        if (mCurTransaction == null) {
            Log.d(TAG, "instanceItem Trans Begin");
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        MyPage page = getItem(position);


        if (page != null) {
            Log.d(TAG, "instanceItem" + " from position" + String.valueOf(position) + " " + String.valueOf(page.isDetached()));
            Log.d(TAG, "is detached " + String.valueOf(page.isDetached()));
            Log.d(TAG, "is added " + String.valueOf(page.isAdded()));
        } else {
            Log.d(TAG, "instanceItem" + " from position" + String.valueOf(position) + " NULL");
        }


        // The saved state must be applied before the fragment is added, because
        // setInitialSavedState only works on a fragment that is not yet added.
        Fragment.SavedState fss = savedState.get(page.UID);
        if (fss != null) {
            page.setInitialSavedState(fss);

        }


        // New pages start hidden; setPrimaryItem later makes the current one visible.
        page.setMenuVisibility(false);
        if (mBehavior == BEHAVIOR_SET_USER_VISIBLE_HINT) {
            page.setUserVisibleHint(false);
        }
        // The page UID is the tag, which is the value findFragmentByTag looks up above.
        mCurTransaction.add(container.getId(), page, page.UID);
        if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            mCurTransaction.setMaxLifecycle(page, Lifecycle.State.STARTED);
        }
        return page;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem");
        MyPage fragment = (MyPage) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();

        }


        // State can only be saved while the fragment is added; otherwise any earlier entry is
        // dropped so it is not restored later.
        if (fragment.isAdded()) {

            savedState.put(fragment.UID, mFragmentManager.saveFragmentInstanceState(fragment));

        } else {
            Fragment.SavedState fss = savedState.get(fragment.UID);
            if (fss != null) {
                savedState.remove(fragment.UID);
            }

        }

        // The removal is only queued here and runs when finishUpdate commits.
        mCurTransaction.remove(fragment);


    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "setPrimaryItem");
        // After each layout, currentposition names the shown page, where the pages put their subtitles.
        currentposition = position;
        Fragment fragment = (Fragment) object;
        // Nothing changes when the same fragment is made primary again.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    if (mCurTransaction == null) {
                        mCurTransaction = mFragmentManager.beginTransaction();
                    }
                    mCurTransaction.setMaxLifecycle(mCurrentPrimaryItem,
                            Lifecycle.State.STARTED);
                } else {
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (mBehavior == BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                }
                mCurTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d(TAG, "finishUpdate");
        if (mCurTransaction != null) {
            // The commit runs at once, so fragments are in place before the pager goes on, and
            // allowing state loss stops it from throwing after the activity has saved its state.
            // Clearing the field makes the next update start a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;

        state = (Bundle) super.saveState();
        if (state != null) {
            // Make sure there are no Fragment instances in the state
            // map in case an old ViewPager is trying to restore it
            state.putParcelableArray("states", null);
        }
        return state;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isViewFromObject(View view, Object o) {
        Log.d(TAG, "isViewFromObject");
        // An item belongs to a view when that view is the fragment's root view.
        return ((Fragment) o).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every item is treated as moved, so the pager destroys and re-creates all items on each
        // refresh and shows whatever page is now on top of each stack.
        return POSITION_NONE;

    }


    /**
     * A stack of pages at one pager position, whose last element is the top; askOnclose applies to
     * the whole stack.
     */
    class FL {
        public List<F> list = new ArrayList<>();
        boolean askOnclose = false;

        public void closePage() {

            // Pops from the top down. Pages still attached to an activity get their saved state
            // dropped and are removed in a separate commit each; the others only leave the list.
            while (list.size() > 0) {
                F f = list.get(list.size() - 1);
                list.remove(list.size() - 1);


                androidx.fragment.app.FragmentActivity acty = f.page.getActivity();
                if (acty != null) {

                    FragmentTransaction fr = acty.getSupportFragmentManager().beginTransaction();
                    savedState.remove(f.page.UID);
                    fr.remove(f.page).commitAllowingStateLoss();

                }

            }

        }

        public int removePage() {
            if (list.size() > 0) {
                F f = list.get(list.size() - 1);
                list.remove(list.size() - 1);


                androidx.fragment.app.FragmentActivity acty = f.page.getActivity();
                if (acty != null) {

                    FragmentTransaction fr = acty.getSupportFragmentManager().beginTransaction();
                    // Only removePage calls setListenerResult before removal; closePage does not.
                    f.page.setListenerResult();
                    savedState.remove(f.page.UID);
                    fr.remove(f.page).commitAllowingStateLoss();

                }

            }

            return list.size();
        }

        public void addPage(MyPage page, String title, int askOnClose, boolean reload, boolean filter) {
            F f = new F();
            // An askOnClose of 1 sets the stack's flag and 0 clears it; any other value keeps the
            // current flag, so a pushed page inherits it.
            if (askOnClose == 1) {
                askOnclose = true;
            }
            else if(askOnClose==0)
            {
                askOnclose=false;
            }

            f.page = page;
            f.title = title;
            f.subtitle="";
            f.reload = reload;
            f.filter = filter;
            Log.d("xxx", "addPage: a " + title + String.valueOf(list.size()));
            list.add(f);
            Log.d("xxx", "addPage: b " + title + String.valueOf(list.size()));
        }

        public void setAskOnclose(int askOnClose) {
            if (askOnClose == 1) {
                askOnclose = true;
            }
            else if(askOnClose==0)
            {
                askOnclose=false;
            }


        }

        /**
         * Returns null for an empty stack, which the position-based getters check for.
         */
        public F getTop() {


            if (list.size() > 0) {
                Log.d("xxx", "getTop: " + String.valueOf(list.size()));
                return list.get(list.size() - 1);
            } else {
                return null;
            }
        }

        /**
         * One stacked page with its title, subtitle and reload and filter flags.
         */
        public class F {
            String title;
            String subtitle;
            MyPage page;
            boolean reload;
            boolean filter;

        }

    }


    /**
     * OnFragmentChanged receives the position touched by add, push, remove or close;
     * OnSubTitleChanged receives the position passed to setSubtitle.
     */
    public abstract static class FragmentChangeListener {
        public abstract void OnFragmentChanged(int pos);

        public abstract void OnSubTitleChanged(int pos);
    }


}
