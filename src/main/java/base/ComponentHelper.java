/*
 * Routes views inflated through the activity's LayoutInflater through one factory. The factory
 * lets AppCompat build each view when the activity is an AppCompatActivity, and otherwise builds a
 * view by reflection only when it carries android:onClick. Each view with that attribute gets a
 * DeclaredClick listener, which looks the handler up on the first click by walking the view's
 * context chain and prefers a ProxyActivity's target over the context itself. from() only wraps
 * the activity; nothing changes until setup() installs the factory.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import com.valretro.common.proxy.ProxyActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets an activity up to host components: its LayoutInflater gets a factory that creates views as
 * AppCompat does and binds each android:onClick="name" to a public void name(View) on the hosted
 * component (a ProxyActivity's target) or else on the activity, as Android itself does.
 * Call setup() before super.onCreate, i.e. before AppCompat installs its own factory.
 */
public final class ComponentHelper {

    private static final String TAG = "ComponentHelper";
    private static final String[] VIEW_PACKAGES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};
    /**
     * Single-entry attribute array, so index 0 in readOnClick is android:onClick.
     */
    private static final int[] ON_CLICK_ATTR = {android.R.attr.onClick};

    private final Activity activity;

    private ComponentHelper(Activity activity) {
        this.activity = activity;
    }

    public static ComponentHelper from(Activity activity) {
        return new ComponentHelper(activity);
    }

    public void setup() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A LayoutInflater takes a factory only once, so when one is already set the activity
        // keeps Android's own onClick handling instead of failing here.
        if (inflater.getFactory() != null) {
            Log.w(TAG, "LayoutInflater already has a factory; android:onClick stays with the activity");
            return;
        }
        LayoutInflaterCompat.setFactory2(inflater, new Factory());
    }

    private final class Factory implements LayoutInflater.Factory2 {

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = null;
            // The AppCompat delegate returns null for names it does not handle, such as custom
            // views; those fall to the inflater or to createPlainView below.
            if (activity instanceof AppCompatActivity) {
                view = ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs);
            }
            // Read before deciding who creates the view, because a view with android:onClick must
            // be created here for the listener to be attached.
            String onClick = readOnClick(context, attrs);
            if (onClick == null) {
                // the inflater creates it (and handles <fragment>) as usual
                return view;
            }
            if (view == null) {
                view = createPlainView(name, context, attrs);
            }
            // When createPlainView cannot build the class, null goes back and the inflater creates
            // the view, leaving android:onClick to the framework.
            if (view != null) {
                view.setOnClickListener(new DeclaredClick(onClick));
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            // The older factory form has no parent, so null is forwarded.
            return onCreateView(null, name, context, attrs);
        }
    }

    private static String readOnClick(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ON_CLICK_ATTR);
        try {
            // Null when the attribute is absent; the TypedArray is recycled in finally as its
            // contract requires.
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    private static View createPlainView(String name, Context context, AttributeSet attrs) {
        // A name with a dot is a full class name; a bare name such as "WebView" is tried as
        // android.widget.WebView, then android.webkit.WebView, where it is found.
        String[] candidates = name.indexOf('.') >= 0 ? new String[]{name} : prefixed(name);
        for (String className : candidates) {
            try {
                return Class.forName(className, true, context.getClassLoader()).asSubclass(View.class)
                        .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException | ClassCastException e) {
                // A class that exists but is not a View or lacks a (Context, AttributeSet)
                // constructor ends the search instead of trying other packages.
                Log.e(TAG, "cannot create " + className, e);
                return null;
            }
        }
        return null;
    }

    private static String[] prefixed(String name) {
        String[] names = new String[VIEW_PACKAGES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = VIEW_PACKAGES[i] + name;
        }
        return names;
    }

    /** Resolves the named method on the first click, like View's own android:onClick handling. */
    private static final class DeclaredClick implements View.OnClickListener {
        private final String methodName;
        private Object receiver;
        private Method method;

        DeclaredClick(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            // Resolved once and cached with its receiver; resolve throws rather than leave method
            // null.
            if (method == null) {
                resolve(v);
            }
            try {
                method.invoke(receiver, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not execute method for android:onClick", e);
            }
        }

        private void resolve(View v) {
            for (Context context = v.getContext(); context != null; ) {
                // A ProxyActivity's target is tried before the proxy itself, so a component's
                // handler wins over a same-named one on the activity.
                if (context instanceof ProxyActivity && bind(((ProxyActivity) context).getTarget())) {
                    return;
                }
                // Restricted contexts are skipped; the walk then unwraps ContextWrapper layers
                // until a context that is not a wrapper ends it.
                if (!context.isRestricted() && bind(context)) {
                    return;
                }
                context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
            }
            throw new IllegalStateException("Could not find method " + methodName
                    + "(View) in the component or activity for android:onClick on view " + v.getClass());
        }

        private boolean bind(Object candidate) {
            if (candidate == null) {
                return false;
            }
            try {
                // getMethod finds only public methods, inherited ones included, taking exactly one
                // View.
                method = candidate.getClass().getMethod(methodName, View.class);
                receiver = candidate;
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }
}
