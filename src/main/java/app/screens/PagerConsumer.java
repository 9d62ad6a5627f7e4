/*
 * Empties the request list of each pager page passed in; used by RequestListActivity.clear before
 * the tabs are rebuilt.
 */
package app.screens;

import com.valretro.juicer.view.JViewPager;

import java.util.function.Consumer;

public final class PagerConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        RequestListActivity.refreshPage((JViewPager.Page) obj);
    }
}
