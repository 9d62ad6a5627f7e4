/*
 * Shows a list of Page objects as fragment pages in a ViewPager. The pager makes its Adapter
 * lazily, on the first getAdapter or addPage, over either the FragmentManager given to
 * setFragmentManager or the one of the FragmentActivity found by unwrapping the view's Context.
 * Setting a manager later rebuilds the adapter over the same page list. The adapter makes each
 * page's fragment on demand and holds it weakly in the Page. It keys fragments by each page's own
 * id rather than its position. On each update it removes the fragments of pages that left the
 * list, not only detaching them.
 */
package com.valretro.juicer.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A ViewPager of fragment pages. Each {@link Page} makes its fragment when the pager first
 * shows it and keeps it in fragmentRef. The fragments live in the FragmentManager given by
 * setFragmentManager, else in the hosting FragmentActivity's.
 */
public class JViewPager extends ViewPager {

    /**
     * One counter shared by all pagers, so no two Page objects in the process get the same id;
     * being atomic, pages made on any thread still get distinct ids.
     */
    private static final AtomicLong PAGE_IDS = new AtomicLong();

    /** One page: its tab title and the fragment it shows. */
    public abstract static class Page {
        final String title;
        /**
         * getItemId returns this, and FragmentPagerAdapter tags each fragment with that id, so a
         * fragment follows its page rather than a position.
         */
        final long id = PAGE_IDS.getAndIncrement();
        /** The page's fragment, once made. */
        public WeakReference<Fragment> fragmentRef = new WeakReference<>(null);

        public Page(String title) {
            this.title = title;
        }

        /**
         * Called from getItem only when fragmentRef holds no live fragment; position and title are
         * the page's at that moment.
         */
        public abstract Fragment createFragment(int position, String title);
    }

    /** The pages of a JViewPager. */
    public static class Adapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private final List<Page> pages;
        /**
         * Fragments destroyed during an update whose page is no longer in the list; finishUpdate
         * removes them from the manager and empties this list.
         */
        private final List<Fragment> dropped = new ArrayList<>();

        /**
         * pages is kept as given, not copied, so the pager's addPage and this adapter share one
         * list.
         */
        Adapter(FragmentManager fragmentManager, List<Page> pages) {
            // With this behavior only the current page's fragment is resumed; the others stay at
            // STARTED.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragmentManager = fragmentManager;
            this.pages = pages;
        }

        public List<Page> getPages() {
            return pages;
        }

        /**
         * Without notify the ViewPager is not told, and it keeps showing the old pages until
         * notifyDataSetChanged is called.
         */
        public void clearPages(boolean notify) {
            pages.clear();
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /** The page's fragment: the one already made, else a new one from the page. */
        @Override
        public Fragment getItem(int position) {
            Page page = pages.get(position);
            Fragment fragment = page.fragmentRef.get();
            // The reference is weak, so a fragment nothing else holds can be collected; a new one
            // is then made from the page.
            if (fragment == null) {
                fragment = page.createFragment(position, page.title);
                page.fragmentRef = new WeakReference<>(fragment);
            }
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            return pages.get(position).id;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass first looks in the manager for a fragment tagged with this item's id,
            // such as one restored after recreation, and calls getItem only if there is none. The
            // result is stored so getItemPosition can match it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages.get(position).fragmentRef = new WeakReference<>(fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Matches by identity against each page's fragment. POSITION_NONE tells ViewPager the
            // page is gone, so notifyDataSetChanged destroys it; after clearPages, for example,
            // every fragment gets POSITION_NONE.
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).fragmentRef.get() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only fragments of pages no longer in the list are queued, because the superclass's
            // destroyItem only detaches, which would leave them in the manager.
            if (getItemPosition(object) == POSITION_NONE) {
                dropped.add((Fragment) object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // fragments of removed pages are removed, not only detached
            if (!dropped.isEmpty()) {
                // A separate transaction, committed at once after super has committed its own;
                // state loss is allowed so it also runs after the activity saved its state.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : dropped) {
                    transaction.remove(fragment);
                }
                dropped.clear();
                transaction.commitNowAllowingStateLoss();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }
    }

    /**
     * Null means the hosting activity's manager is used.
     */
    private FragmentManager fragmentManager;
    private Adapter adapter;

    public JViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the page fragments live, e.g. a dialog fragment's child manager. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        // An adapter already bound to another manager is replaced by one over the new manager,
        // keeping the same page list.
        if (adapter != null) {
            makeAdapter(adapter.pages);
        }
    }

    @Override
    public Adapter getAdapter() {
        // Made lazily, so setFragmentManager can be called before the first page is added.
        return adapter != null ? adapter : makeAdapter(new ArrayList<>());
    }

    public void addPage(Page page, boolean notify) {
        Adapter adapter = getAdapter();
        // Adds to the list the adapter shares. With notify false, the caller must call
        // notifyDataSetChanged before the pager next lays out, or ViewPager throws
        // IllegalStateException for the changed count.
        adapter.pages.add(page);
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    private Adapter makeAdapter(List<Page> pages) {
        adapter = new Adapter(fragmentManager != null ? fragmentManager : hostFragmentManager(), pages);
        setAdapter(adapter);
        return adapter;
    }

    private FragmentManager hostFragmentManager() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until a FragmentActivity turns
        // up; a context that is no wrapper ends the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when no FragmentActivity wraps the context, so setFragmentManager has to be
        // called before the first page is added.
        throw new IllegalStateException("JViewPager needs a FragmentActivity or setFragmentManager");
    }
}
