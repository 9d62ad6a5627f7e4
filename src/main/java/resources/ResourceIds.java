/*
 * Gives the code int constants for the view ids of the element-selector panel and the find bar,
 * each holding one R.id entry.
 */
package resources;

import com.ralrelor.browser.R;

/** Names that the code uses for the app's resources, each pointing at R. */
public final class ResourceIds {
    /**
     * The input, list and label of the element-selector panel, whose list and input the browser
     * test reads.
     */
    public static final int selectorInput = R.id.selector_input;
    public static final int selectorList = R.id.selector_list;
    public static final int selectorLabel = R.id.selector_label;
    public static final int close = R.id.close;
    /**
     * Buttons of that panel; the browser test taps delete_button and block_button to remove and
     * block the selected elements.
     */
    public static final int editButton = R.id.edit_button;
    public static final int listButton = R.id.list_button;
    public static final int deleteButton = R.id.delete_button;
    public static final int blockButton = R.id.block_button;
    public static final int editorPanel = R.id.editor_panel;
    public static final int listPanel = R.id.list_panel;
    /**
     * The find bar's match count, query input and previous/next buttons.
     */
    public static final int findCount = R.id.find_count;
    public static final int findInput = R.id.find_input;
    public static final int findPrevious = R.id.find_previous;
    public static final int findNext = R.id.find_next;
}
