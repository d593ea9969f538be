/*
 * Otto bus that moves register, unregister and post onto the main thread, posting through a
 * main-looper Handler when called from another thread. It records registered objects in objs, so
 * each object reaches super.register at most once. Only recorded objects are passed to
 * super.unregister. destroy unregisters everything recorded at once.
 */
package com.synovo.framework.base;

import android.os.Handler;
import android.os.Looper;

import com.synovo.framework.helper.StackHelper;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 * 在主线程上注册对象和发送事件的 Bus，并记录已注册的对象
 */

public class MainThreadBus extends Bus {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> objs = new ArrayList<>();

    @Override
    public void register(Object obj) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onRegister(obj);
            }else {
                // The try only covers scheduling the post; an exception thrown later inside the
                // posted lambda is not caught here.
                handler.post(() -> {
                    onRegister(obj);
                });
            }
        } catch (Exception e) {
            StackHelper.printStack(e);
        }
    }

    @Override
    public void unregister(Object obj) {
        // Off the main thread, unregistration is posted after any registration posted before it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> unregister(obj));
            return;
        }
        // Only objects recorded in objs reach super, so unregistering an unknown object does
        // nothing.
        if (objs.contains(obj)) {
            objs.remove(obj);
            super.unregister(obj);
        }
    }

    @Override
    public void post(Object obj) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(obj);
            } else {
                handler.post(() -> {
                    // Off the main thread, the event is delivered later on the main thread rather
                    // than before post returns.
                    super.post(obj);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            StackHelper.printStack(e);
        }
    }

    /**
     * Calls super.unregister directly, without the main-thread check that unregister performs.
     */
    public void destroy() {
        for (int i = 0; i < objs.size(); i++) {
            super.unregister(objs.get(i));
        }
        objs.clear();
    }

    private void onRegister(Object obj) {
        if (!objs.contains(obj)) {
            objs.add(obj);
            super.register(obj);
        }
    }
}
