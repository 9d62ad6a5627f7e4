/*
 * Hides or shows the soft keyboard for an activity. hideKeyboard reports through KeyboardCallback
 * in two steps. onResult tells whether the hide request was accepted. onComplete follows, at once
 * on refusal, or, on acceptance, after the input method reports back and a 300 ms background wait
 * ends. showKeyboard focuses the given view before asking the input method to show.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// 键盘静态工具类
public class KeyboardUtils {

    // 关闭键盘
    // 接收两个参数
    public static void hideKeyboard(
            // 参数1：基础上下文
            Activity parameterActivity,
            // 参数2：回调
            KeyboardCallback parameterCallback
    ) {
        // 键盘服务
        InputMethodManager imm = (InputMethodManager)
                parameterActivity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE
                );

        // 接收类回调
        ResultReceiver resultReceiver = new ResultReceiver(
                null // 不指定handler
        ) {
            // With a null handler this runs on whichever thread sends the result; resultCode is
            // ignored, so any reported outcome leads to the delayed onComplete.
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // 对话框任务
                AsyncDialogTask.TaskOptions taskOptions =
                        new AsyncDialogTask.TaskOptions();
                // The wait is only a delay, so no progress dialog is shown for it.
                taskOptions.showDialog = false;
                AsyncDialogTask.execute(
                        parameterActivity, taskOptions, new AsyncDialogTask.TaskCallback() {

                            @Override
                            public Object doInBackground(
                                    AsyncDialogTask.TaskRunner runner
                            ) {
                                // 休眠一下，等收起键盘动画结束
                                try {
                                    Thread.sleep(
                                            300
                                    );
                                } catch (InterruptedException e) {
                                    // An interrupt only cuts the wait short; the method still
                                    // returns normally.
                                    e.printStackTrace();
                                }
                                // The value is unused, since onSuccess ignores its data argument.
                                return null;

                            }

                            @Override
                            public void onSuccess(Object data) {
                                // 再回调一次
                                if (parameterCallback != null) {
                                    // Skipped when no callback was given, in which case the wait
                                    // has no visible effect.
                                    parameterCallback.onComplete();
                                }
                            }
                        }
                );
            }
        };

        // On false the callback gets onResult(false) and then onComplete immediately, without the
        // wait. On true only onResult(true) is sent here, and onComplete is left to the receiver
        // above.
        if (!imm.hideSoftInputFromWindow(
                parameterActivity.getWindow().getDecorView().getWindowToken(),
                0 // 不带标志
                , resultReceiver)
        ) {
            // 没关闭
            if (parameterCallback != null) {
                // 返回false跟完成
                parameterCallback.onResult(false);
                parameterCallback.onComplete();
            }
        } else {
            // 只返回true
            if (parameterCallback != null) {
                // 返回关闭成功
                parameterCallback.onResult(true);
            }
        }

    }

    // 开启键盘
    // 接收两个参数，基础上下文，基础输入内容
    public static void showKeyboard(
            // 参数1：基础上下文
            Activity parameterActivity,
            // 参数2：基础输入内容
            View parameterView
    ) {
        // 获取参数2
        parameterView
                .requestFocus(); // 获取焦点，这样才能显示键盘

        // 获取软键盘服务
        InputMethodManager imm
                = (InputMethodManager) parameterActivity.getSystemService(Activity
                .INPUT_METHOD_SERVICE);

        // 输入内容UI展开
        imm.showSoftInput(
                parameterView,
                0 // 不带标志
        );
    }


    // 键盘回调
    public static abstract class KeyboardCallback {
        // 是否成功发起关闭键盘
        // 允许不重写
        public void onResult(
                boolean shutdown // 布尔值
        ) {
        }

        // 完成
        public abstract void onComplete();
    }
}
