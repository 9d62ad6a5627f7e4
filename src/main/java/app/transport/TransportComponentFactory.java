/*
 * Component factory that sets up the data transport runtime with the Context taken from the
 * container and returns a transport factory for the legacy CCT destination.
 */
package app.transport;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import android.content.Context;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;

public final class TransportComponentFactory
    implements ComponentFactory {

    // 实现组件创建
    @Override
    public final Object create(
        ComponentContainer parameterComponentContainer
    ) {
        // initialize must run before getInstance.
        TransportRuntime.initialize(parameterComponentContainer.get(Context.class));
        return TransportRuntime.getInstance().newFactory(CCTDestination.LEGACY_INSTANCE);
    }
}
