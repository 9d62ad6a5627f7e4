/*
 * Floating panel over a CommonWebView for building a CSS-style selector, highlighting the page
 * elements it matches, deleting them and saving the selector as a per-host block rule.
 * loadSelectorPath turns an element path such as "body>div>p" into candidate selectors in the
 * list. Choosing a candidate, or typing, fills searchField and re-runs inspectElements. Button
 * clicks go through small listener classes to the static bridge methods, which call the private
 * handlers. Both delete and block read the selector from the field, and the block rule reads it
 * again when its runnable runs.
 */
package app.listener;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.webview.CommonWebView;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.DomBlock;

import org.apache.commons.lang3.StringUtils;

import app.util.DensityUtils;
import app.util.ViewRemover;

import resources.DrawableRes;
import resources.LayoutRes;
import resources.ResourceIds;

public class SelectorPanel extends RelativeLayout {

    private CommonWebView webView;
    /** 搜索框 */
    private EditText searchField;

    private TextView titleView;

    private JListView listView;

    /**
     * In the layout editor the constructor returns before wiring, leaving every field null.
     * Elsewhere it inflates the panel layout, looks up its views and hooks each button to its
     * listener.
     */
    public SelectorPanel(CommonWebView webView) {
        super(webView.getContext());
        if (isInEditMode()) {
            return;
        }

        this.webView = webView;

        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.selectorPanel, null);
        addView(view);

        searchField = view.findViewById(ResourceIds.selectorInput);
        listView = view.findViewById(ResourceIds.selectorList);
        // The label is looked up on the panel itself, which works because the inflated view was
        // already added above.
        titleView = findViewById(ResourceIds.selectorLabel);

        setElevation(DensityUtils.dpToPx(getContext(), 10.0F));
        setBackgroundResource(DrawableRes.panelBackground);
        setClickable(true); // 拦截点击，不向下层传递

        // 点击列表项：只选中该项，并填入searchField
        listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View view, JSONObject item, int position) {
                for (JListView.ListItem obj : listView.getAdapter().getItems()) {
                    obj.data.put("selected", false);
                }
                item.put("selected", true);
                listView.getAdapter().notifyDataSetChanged();
                // 列表项信息填入搜索框内
                fillSelector(listView.getAdapter().getItems().get(position));
            }
        });

        // 搜索框记录内容变化
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // 搜索框内容变化时定位与之匹配的元素
                webView.inspectElements(searchField.getText().toString().trim().replace("\n", ""));
            }
        });

        view.findViewById(ResourceIds.close).setOnClickListener(new SelectorPanelCloseClick(this, webView));

        // 切换到编辑面板
        view.findViewById(ResourceIds.editButton).setOnClickListener(new SelectorPanelEditClick(this));
        // 切换到选择器列表
        view.findViewById(ResourceIds.listButton).setOnClickListener(new SelectorPanelListClick(this));

        // 删除匹配的元素
        view.findViewById(ResourceIds.deleteButton).setOnClickListener(new SelectorPanelDeleteClick(this));
        view.findViewById(ResourceIds.blockButton).setOnClickListener(new SelectorPanelBlockClick(this, webView));
    }

    /**
     * Static bridges called by the listener classes so they can reach the private handlers below.
     */
    public static void confirmSelector(SelectorPanel panel, View view) {
        panel.confirmSelectorClick(view);
    }

    public static void clearSelectorAndHide(SelectorPanel panel, CommonWebView webView, View view) {
        panel.clearSelector(webView, view);
    }

    public static void addDomBlock(SelectorPanel panel, CommonWebView webView) {
        panel.saveDomBlock(webView);
    }

    public static void showSelectorList(SelectorPanel panel, View view) {
        panel.showListPanel(view);
    }

    public static void applyDomBlock(SelectorPanel panel, CommonWebView webView, View view) {
        panel.applyBlockAndRefresh(webView, view);
    }

    public static void showEditor(SelectorPanel panel, View view) {
        panel.showEditorPanel(view);
    }

    /**
     * 清空元素定位并移除选择器视图
     */
    private void clearSelector(CommonWebView webView, View view) {
        // 清空元素定位
        webView.inspectElements("");
        // 移除选择器视图
        ViewRemover.removeViewPosted((ViewGroup) getParent(), this, null);
    }

    /**
     * 加入屏蔽规则
     * @param webView
     */
    private void saveDomBlock(CommonWebView webView) {
        // This uses the same trimming as submitSelector, so the saved rule matches the selector
        // just deleted, provided the field has not changed since.
        String selector = searchField.getText().toString().trim().replace("\n", "");
        // Rules are keyed by the host of the page currently loaded in the web view.
        DomBlock.addDomBlock(Uri.parse(webView.getUrl()).getHost(), selector);
    }

    // 删除匹配的元素，并在可用时保存屏蔽规则
    private void applyBlockAndRefresh(CommonWebView webView, View view) {
        // Elements are removed from the current page first. Saving the rule is then handed to
        // BaseApplication.runIfPro as a runnable.
        if (!submitSelector()) return;
        // With an empty field, submitSelector has already shown its toast and returned false, so
        // no runnable is created. The rule is saved only when runIfPro runs
        // SelectorPanelBlockRunnable.
        BaseApplication.getInstance(getContext()).runIfPro(new SelectorPanelBlockRunnable(this, webView));
    }

    private void showEditorPanel(View view) {
        // The editor and list sections are exclusive: one is made visible and the other GONE.
        findViewById(ResourceIds.editorPanel).setVisibility(View.VISIBLE);
        findViewById(ResourceIds.listPanel).setVisibility(View.GONE);
    }

    private void showListPanel(View view) {
        findViewById(ResourceIds.editorPanel).setVisibility(View.GONE);
        findViewById(ResourceIds.listPanel).setVisibility(View.VISIBLE);
    }

    /**
     * 确定提交
     */
    private void confirmSelectorClick(View view) {

        // Deletes the matching elements but saves no rule, unlike the block button.
        submitSelector();
    }

    /**
     * 列表项信息填入搜索框内
     *
     * @param item
     */
    private void fillSelector(JListView.ListItem item) {
        // 搜索文本
        searchField.setText(item.data.getString("selector"));
        // 选择器名
        titleView.setText(item.data.getString("label"));
        webView.inspectElements(item.data.getString("selector"));
    }

    /**
     * 根据选择器路径动态生成列表
     */
    public void loadSelectorPath(String up) {
        // Builds one candidate per level, starting from the deepest element and moving upward, and
        // each candidate climbs through its ancestors until one starts with "#". For example,
        // "body>div:nth-child(2)>p" first gives "body>div>p", with the ancestor's ":nth-child"
        // part stripped. It then gives "body>div:nth-child(2)", where the level's own part is kept
        // whole. The last level is just "body" and is skipped.
        Log.d("aa", "选择器: " + up);
        listView.getAdapter().clear(false);
        // 读取上层元素选择器
        String[] allSelectors = up.split(">");
        for (int i = 0; i < allSelectors.length; i++) {
            JSONObject data = new JSONObject();
            // 默认选中第一项
            data.put("selected", i == 0);
            StringBuilder selectorBuilder = new StringBuilder();// 继承所有上级元素的选择器
            // Walks from the candidate's own level toward the root, prepending each part; only the
            // own part becomes the label.
            for (int j = allSelectors.length - 1 - i; j >= 0; j--) {
                if (j == allSelectors.length - 1 - i) {
                    data.put("label", allSelectors[j]);
                    selectorBuilder.insert(0, allSelectors[j]);
                } else {
                    // 忽略选择器顺序前缀，如div:nth-child(2)取div
                    selectorBuilder.insert(0, allSelectors[j].split(":")[0] + ">");
                }
                // 遇到id选择器就不再向上查找
                if (allSelectors[j].startsWith("#")) {
                    // An id ends the climb, so ancestors above it are dropped: "html>#main>span"
                    // gives "#main>span".
                    break;
                }
            }
            // 只有body直接跳过
            if (selectorBuilder.toString().equals("body")) {
                // A candidate of only "body" gets no list item. If up is just "body", the list
                // stays empty and nothing is filled in below.
                continue;
            }
            data.put("selector", selectorBuilder.toString());
            listView.addItem(data, LayoutRes.selectorItem, false);
        }
        listView.getAdapter().notifyDataSetChanged();

        // 列表项信息填入搜索框内
        if (!listView.getAdapter().getItems().isEmpty()) {
            // The first candidate, already flagged selected, is written into the field and
            // highlighted.
            fillSelector(listView.getAdapter().getItems().get(0));
        }
        // The method always ends on the list section, whatever section was showing before.
        findViewById(ResourceIds.editorPanel).setVisibility(View.GONE);
        findViewById(ResourceIds.listPanel).setVisibility(View.VISIBLE);
    }

    // 删除页面中与选择器匹配的元素
    private boolean submitSelector() {
        // Returns false and deletes nothing when the trimmed text is empty; applyBlockAndRefresh
        // relies on this to skip saving a rule.
        String selectorBody = searchField.getText().toString().trim().replace("\n", "");
        if (StringUtils.isEmpty(selectorBody)) {
            // 提示不能为空
            Toast.makeText(getContext(), "selector is null", Toast.LENGTH_SHORT).show();
            return false;
        }
        webView.deleteElements(selectorBody);
        return true;
    }

}
