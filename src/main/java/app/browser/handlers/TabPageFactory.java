/*
 * Creates the MenuFragment for one pager position. Positions 0, 1 and 2 map to fragment_menu_1,
 * fragment_menu_2 and fragment_menu_3, and the shared container and menu dialog are passed on. Any
 * other position yields null; createMenuDialog adds exactly three pages.
 */
package app.browser.handlers;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.valretro.juicer.view.JViewPager;
import com.ralrelor.browser.TabContainer;

import resources.LayoutRes;

class TabPageFactory extends JViewPager.Page {
    final TabContainer browserView;
    final Dialog dialog;

    TabPageFactory(String title, TabContainer tabContainer, Dialog dialog) {
        super(title);
        this.browserView = tabContainer;
        this.dialog = dialog;
    }

    @Override
    public Fragment createFragment(int position, String title) {
        int layoutId;
        if (position == 0) {
            layoutId = LayoutRes.fragment_menu_1;
        } else if (position == 1) {
            layoutId = LayoutRes.fragment_menu_2;
        } else if (position != 2) {
            return null;
        } else {
            layoutId = LayoutRes.fragment_menu_3;
        }
        return BrowserUiActions.MenuFragment.newInstance(layoutId, browserView, dialog);
    }
}
