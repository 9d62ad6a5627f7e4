/*
 * Shows one custom ad card read from the "custom" block of the script config's "ad" section: an
 * icon, a title, a subtitle, and a link opened on tap. The view starts hidden and becomes visible
 * only after every field is bound, so for pro users, or after any failure while reading or
 * binding, it stays hidden.
 */
package com.ralrelor.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.browser.handlers.ScriptConfig;
import app.listener.BaseApplication;
import app.util.AndroidVersion;
import resources.LayoutRes;
import resources.ViewIds;

public class AdCustomView extends FrameLayout {
    public AdCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout previews in edit mode skip inflation and config access.
        if (isInEditMode()){
            return;
        }

        // 加载布局
        View child = LayoutInflater.from(context).inflate(LayoutRes.layoutAdCustom,null);
        addView(child);
        // Stays hidden until bindAd reaches its last step.
        setVisibility(View.GONE);//初始不可见
        bindAd();
    }

    public void bindAd(){
        // Pro users get a hidden card and nothing is loaded.
        if (BaseApplication.getInstance(getContext()).isPro()) {
            setVisibility(View.GONE);
            return;
        }

        try {
            JSONObject ad = ScriptConfig.getSection(getContext(), "ad");
            JSONObject custom = ad.getJSONObject("custom");

            // 获取图标
            ImageView ivIcon = findViewById(ViewIds.resIcon);
            TextView tvTitle = findViewById(ViewIds.resTitle);
            TextView tvSubtitle = findViewById(ViewIds.resSubtitle);

            // 加载图片
            RequestBuilder<Drawable> builder = Glide.with(getContext().getApplicationContext()).load(custom.getString("icon"));
            // The Glide load is tied to the application context, and the icon fades in over 200
            // ms.
            builder.transition(DrawableTransitionOptions.withCrossFade(200)).into(ivIcon);

            // 设置文案
            tvTitle.setText(custom.getString("title"));
            tvSubtitle.setText(custom.getString("subtitle"));

            //绑定点击事件
            findViewById(ViewIds.resAdLayout).setOnClickListener(v -> openAdUrl(custom, v));

            // Reached only when nothing above threw; on an exception the trace is printed and
            // visibility stays as it was.
            setVisibility(View.VISIBLE);//显示
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static forwarder that gives callers outside the class access to the private openAdUrl.
     */
    public static void invokeOpenUrl(AdCustomView view, JSONObject ad, View v) { view.openAdUrl(ad, v); }

    private void openAdUrl(JSONObject ad,View v){
        AndroidVersion.openUrl(getContext(),ad.getString("url"));
    }
}
