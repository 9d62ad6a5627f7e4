/*
 * Handles taps on the quick-access list. Tapping a row opens its url and closes the screen.
 * Tapping the row's more button opens a popup menu to open the url in a new tab, in the foreground
 * or background, to rename the entry, to edit its url or to delete it. Rename and url edit go
 * through an input dialog prefilled with the current value and apply only when confirmed. Every
 * stored change is followed by the owner's loadQuickAccess, and the static invoke methods give
 * other classes in the package a way to reach the private actions.
 */
package app.screens;

import android.view.View;
import android.widget.Toast;

import app.util.DialogHelper;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;
import com.ralrelor.component.MainActivity;
import com.ralrelor.entity.QuickAccess;
import resources.StringRes;
import resources.ViewIds;

class QuickAccessClickListener extends JListView.OnListClickListener {

    /**
     * Supplies the activity, context, strings and finish, and owns the list that is reloaded after
     * each edit.
     */
    final QuickAccessActivity owner;

    QuickAccessClickListener(QuickAccessActivity owner) {
        this.owner = owner;
    }

    /** Static bridges for the menu runnables (QuickAccessOpenTabRunnable, QuickAccessOpenInBackgroundRunnable, ...). */
    static void invokeOpenTab(QuickAccessClickListener l, String url) { l.openNewTab(url); }
    static void invokeOpenBackground(QuickAccessClickListener l, String url) { l.openNewTabBackground(url); }
    static void invokeRename(QuickAccessClickListener l, String title, long id) { l.renameQuickAccess(title, id); }
    static void invokeEditUrl(QuickAccessClickListener l, String url, long id) { l.editQuickAccessUrl(url, id); }
    static void invokeDelete(QuickAccessClickListener l, long id) { l.deleteQuickAccess(id); }

    @Override
    public void onItemClick(View itemView, JSONObject fields, int i) {
        final String url = fields.getString("url");
        // openNewTab passes true, false and its toast announces a new tab; openNewTabBackground
        // passes true, true and announces a background tab. By that pattern, these two false flags
        // mean neither.
        MainActivity.openUrl(owner.getActivity(), url, false, false);

        owner.finish();
    }

    @Override
    public void onChildClick(View itemView, JSONObject fields, int i) {
        // The row's values are read up front so that each menu lambda captures the values as they
        // were at the moment of the click.
        final long id = fields.getLongValue("id");
        final String url = fields.getString("url");
        final String title = fields.getString("title");

        // Only the more button opens the menu; clicks on any other child view do nothing.
        if (itemView.getId() == ViewIds.more) {
            DialogHelper.PopupMenuBuilder menu = DialogHelper.createPopupMenu(owner.getActivity(), itemView);
            menu.addItem(owner.getString(StringRes.openTabText), () -> openNewTab(url));
            menu.addItem(owner.getString(StringRes.openBackgroundText), () -> openNewTabBackground(url));
            menu.addItem(owner.getString(StringRes.renameText), () -> renameQuickAccess(title, id));
            menu.addItem(owner.getString(StringRes.editUrlText), () -> editQuickAccessUrl(url, id));
            menu.addItem(owner.getString(StringRes.deleteText), () -> deleteQuickAccess(id));
            menu.show();
        }
    }

    private void openNewTab(String url) {
        MainActivity.openUrl(owner.getActivity(), url, true, false);
        Toast.makeText(owner.getContext(), "new tab created", Toast.LENGTH_SHORT).show();
        owner.finish();
    }

    private void openNewTabBackground(String url) {
        MainActivity.openUrl(owner.getActivity(), url, true, true);
        Toast.makeText(owner.getContext(), "new tab created in background", Toast.LENGTH_SHORT).show();
        owner.finish();
    }

    private void renameQuickAccess(String title, long id) {
        DialogHelper.showInputDialog(owner.getActivity(), "title", title, new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean confirmed, String value) {
                if (confirmed) {
                    // The new title is stored as typed, even when empty, and then the list is
                    // rebuilt from storage.
                    QuickAccess.rename(id, value);
                    owner.loadQuickAccess();
                }
            }
        });
    }

    private void editQuickAccessUrl(String url, long id) {
        DialogHelper.showInputDialog(owner.getActivity(), "url", url, new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean confirmed, String value) {
                if (confirmed) {
                    // Any value the user confirms is stored without a format check, and then the
                    // list is reloaded.
                    QuickAccess.updateUrl(id, value);
                    owner.loadQuickAccess();
                }
            }
        });
    }

    private void deleteQuickAccess(long id) {
        // The entry is deleted at once, with no confirm dialog, and the list is then reloaded.
        QuickAccess.deleteQuickAccess(id);
        owner.loadQuickAccess();
    }
}
