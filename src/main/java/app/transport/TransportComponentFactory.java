package app.transport;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;

public final class TransportComponentFactory
    implements ComponentFactory {

    // 实现组件创建
    @Override
    public final Object create(
        ComponentContainer parameterComponentContainer
    ) {
        return TransportRegistrar.a(
            parameterComponentContainer
        );
    }
}
