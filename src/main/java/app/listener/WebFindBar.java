/*
 * Find-in-page bar shown over a CommonWebView. Each edit to the input starts findAllAsync with the
 * raw text, and the web view's find listener writes the current match position into countView. The
 * previous, next and close buttons reach the static helpers through small listener classes.
 * Closing removes the bar from its parent and clears the find listener, so results stop going to
 * this bar's count view.
 */
package app.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.util.ViewRemover;

import com.valretro.common.webview.CommonWebView;

import resources.DrawableRes;
import resources.LayoutRes;
import resources.ResourceIds;

/**
 * 网页内查找
 * 相关：{@link CommonWebView#findAllAsync}
 */
public class WebFindBar extends FrameLayout {

    private CommonWebView webView;

    /** 显示匹配的结果个数 */
    private TextView countView;

    private EditText searchField;

    public WebFindBar(CommonWebView webView) {
        super(webView.getContext());
        // In the layout editor the constructor returns early, with no views or listeners set up.
        if (isInEditMode()) {
            return;
        }

        this.webView = webView;

        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.findBar, null);
        addView(view);
        countView = view.findViewById(ResourceIds.findCount);
        searchField = view.findViewById(ResourceIds.findInput);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = searchField.getText().toString();
                // The text is passed untrimmed, so leading or trailing spaces are part of the
                // search.
                webView.findAllAsync(text);
            }
        });

        // This replaces any find listener already set on the web view; closeFind sets it back to
        // null.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int i, int i1, boolean b) {
                // The active match index is zero-based, so the first of 5 matches shows as "1 /
                // 5".
                countView.setText((i + 1) + " / " + i1);
            }
        });

        setElevation(DensityUtils.dpToPx(getContext(), 10.0F));
        setBackgroundResource(DrawableRes.panelBackground);
        setClickable(true);

        view.findViewById(ResourceIds.findPrevious).setOnClickListener(new WebFindBarPreviousClick(webView));
        view.findViewById(ResourceIds.findNext).setOnClickListener(new WebFindBarNextClick(webView));
        view.findViewById(ResourceIds.close).setOnClickListener(new WebFindBarCloseClick(this, webView));
    }

    public static void findPreviousClick(CommonWebView webView, View v) {
        findPrevious(webView, v);
    }

    public static void findNextClick(CommonWebView webView, View v) {
        findNext(webView, v);
    }

    public static void closeFindBar(WebFindBar webFindBar, CommonWebView webView, View v) {
        webFindBar.closeFind(webView, v);
    }

    private void closeFind(CommonWebView webView, View v) {
        ViewRemover.removeViewPosted((ViewGroup) getParent(), this, null);
        webView.setFindListener(null);
    }

    private static void findPrevious(CommonWebView webView, View v) {
        // Passing false moves to the previous match of the last findAllAsync search, while
        // findNext passes true to move forward.
        webView.findNext(false);
    }

    private static void findNext(CommonWebView webView, View v) {
        webView.findNext(true);
    }
}
