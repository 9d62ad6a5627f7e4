/*
 * Decorates another component's factory so that creating its instance is wrapped in a trace
 * section named after the component, using FirebaseTrace push and pop.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.tracing.FirebaseTrace;

public final class ComponentMonitorFactory
    implements ComponentFactory {

    // 声明组件名称
    public final String componentName;

    // 声明组件
    public final Component component;

    // 构造方法
    // 接收组件名称和组件，赋值给成员变量
    public ComponentMonitorFactory(
        String parameterComponentName,
        Component parameterComponent
    ) {
        componentName = parameterComponentName;
        component = parameterComponent;
    }

    // 实现创建方具体方法
    // 接收参数组件容器
    @Override
    public final Object create(
        ComponentContainer parameterComponentContainer
    ) {
        // 调用组件监视器类中的静态方法创建 (trace around the component's own factory)
        FirebaseTrace.pushTrace(componentName); // 组件名称
        try {
            return component.getFactory().create(parameterComponentContainer); // 组件
        } finally {
            // In finally, so the section is popped even when the wrapped factory throws, keeping
            // every push paired with a pop.
            FirebaseTrace.popTrace();
        }
    }
}
