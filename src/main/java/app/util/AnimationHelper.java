/*
 * Loads a view animation from a resource ID using the view's own context and starts it on that
 * view, optionally forwarding its lifecycle events to an AnimateCallbacks instance.
 * animateFromResource feeds startAnimation, which attaches the forwarding listener before calling
 * View.startAnimation so the start event is not missed. With null callbacks no listener is set at
 * all, so any listener already on the Animation object stays in place. Subclasses must supply
 * onStart and onEnd, while onRepeat does nothing by default.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

// 动画辅助类
public class AnimationHelper {

    // 执行视图动画
    // 接收3个参数，视图对象、动画资源ID、动画结果回调
    public static void animateFromResource(
        View parameterView, // 视图对象
        int parameterAnimationId, // 动画ID
        AnimateCallbacks parameterCallbacks // 动画回调
    ) {
        // 获取动画
        Animation temporaryAnimation =
            AnimationUtils
                .loadAnimation(
                    parameterView.getContext(), // 获取基础上下文
                    parameterAnimationId // 动画资源ID
                );

        // 执行动画
        startAnimation(
            parameterView, // 传递参数1
            temporaryAnimation, // 获取的动画对象
            parameterCallbacks // 回调对象
        );
    }

    // 执行动画的具体方法
    // 接收3个参数，视图、动画、回调
    public static void startAnimation(
        View parameterView, // 视图
        Animation parameterAnimation, // 动画对象
        AnimateCallbacks parameterCallbacks // 回调对象
    ) {
        // 将回调中的方法附加到动画上
        attachListener(
            parameterAnimation, // 动画对象
            parameterCallbacks // 回调对象
        );

        // 开启动画
        parameterView.startAnimation(
            parameterAnimation // 传入动画对象
        );
    }

    // 将动画回调关联到动画对象上
    private static void attachListener(
        Animation parameterAnimation, // 动画对象
        AnimateCallbacks parameterCallbacks // 回调对象
    ) {
        // 如果回调对象不为空
        if (parameterCallbacks != null) {
            // 设置动画监听器
            parameterAnimation.setAnimationListener(
                // 实例化一个动画监听器
                new Animation.AnimationListener() {

                // 开始
                @Override
                public void onAnimationStart(
                    Animation parameterAnimation
                ) {
                    // 调用回调中的onStart方法
                    parameterCallbacks.onStart( 
                        parameterAnimation
                    );
                }

                // 结束
                @Override
                public void onAnimationEnd(
                    Animation parameterAnimation
                ) {
                    // Fires once when the whole animation is over, after any repeats; the
                    // callbacks object is captured by this listener, so it also receives events
                    // from any other animation it was attached to.
                    parameterCallbacks.onEnd( // 调用onEnd
                        parameterAnimation
                    );
                }

                // 重复
                @Override
                public void onAnimationRepeat(
                    Animation parameterAnimation
                ) {
                    // Fires at each repeat only when the animation's repeat count is above zero or
                    // infinite; the default onRepeat ignores it.
                    parameterCallbacks.onRepeat( // 调用onRepeat
                        parameterAnimation
                    );
                }
            });
        }
    }

    // 动画回调抽象类
    public static abstract class AnimateCallbacks {
        // 提供开始回调方法
        // 接收参数动画对象
        public abstract void onStart(
            Animation parameterAnimation
        );

        // 提供重复回调方法
        // 接收参数动画对象
        public void onRepeat(
            Animation parameterAnimation
        ) {
            // 默认不执行任何操作
        }

        // 提供动画结束方法
        // 接收参数动画对象
        public abstract void onEnd(
            Animation parameterAnimation
        );
    }
}
