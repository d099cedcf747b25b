// Stand-in for xUtils' ViewUtils: fills @ViewInject fields by findViewById and wires @OnClick methods, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Injects an activity from its own content view. */
    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    /** Injects a holder object with views found under the given view. */
    public static void inject(Object holder, View view) {
        injectObject(holder, view);
    }

    /** Injects a holder object with views found in the given activity. */
    public static void inject(Object holder, Activity activity) {
        injectObject(holder, activity);
    }

    /**
     * Walks the target's class and its superclasses up to the framework classes, so that
     * annotations declared in an abstract base class are honoured for its subclasses too.
     * A view that isn't found leaves its field as it is and wires no listener.
     */
    private static void injectObject(final Object target, Object source) {
        for (Class<?> type = target.getClass(); isInjectable(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view;
                if (inject.parentId() != 0) {
                    View parent = findView(source, inject.parentId());
                    view = parent != null ? parent.findViewById(inject.value()) : null;
                } else {
                    view = findView(source, inject.value());
                }
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException("@ViewInject " + type.getName() + "." + field.getName()
                            + " is a " + field.getType().getName() + " but the view found is a "
                            + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = findView(source, id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(target, method, v);
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isInjectable(Class<?> type) {
        if (type == null || type == Object.class) {
            return false;
        }
        String name = type.getName();
        return !name.startsWith("android.") && !name.startsWith("java.");
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return ((View) source).findViewById(id);
    }

    private static void invoke(Object target, Method method, View view) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, view);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
