/*
 * Implements the requested interface with a dynamic Proxy whose calls arrive in invoke. Until
 * onServiceConnected supplies the AudioService, each call is queued with its Method and arguments
 * and answered with a default; after that, calls go straight to the service. All state is guarded
 * by this object's lock, so queued calls are replayed in order before any new call can reach the
 * service.
 */
package com.lenovo.recorder.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts and binds AudioService, and hands out at once an interface of it (IPlay, IRecord or
 * IService). A call made before the binding completes is kept and made on the service when it
 * connects.
 */
class AudioBinding<T> implements ServiceConnection, InvocationHandler {
    private final Class<T> mType;
    private final String mTag;
    private final List<Object[]> mPendingCalls = new ArrayList<Object[]>();
    private Context mContext;
    private T mProxy;
    private AudioService mService;
    private boolean mBound;

    AudioBinding(Class<T> type, String tag) {
        mType = type;
        mTag = tag;
    }

    /**
     * The first call after construction or destroy() starts and binds the service.
     */
    synchronized T get(Context context) {
        if (mProxy == null) {
            mContext = context.getApplicationContext();
            mProxy = mType.cast(Proxy.newProxyInstance(mType.getClassLoader(), new Class<?>[]{mType}, this));
            Intent intent = new Intent(mContext, AudioService.class);
            // startService with a copy of the intent that carries the tag keeps the service
            // running past unbinding. The bind intent has no extra.
            mContext.startService(new Intent(intent).putExtra("tag", mTag));
            // The bindService result decides whether close must unbind. If binding fails, calls
            // stay queued.
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        return mProxy;
    }

    synchronized void close() {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
        // mProxy is kept, so get returns the same proxy without binding again until destroy clears
        // it.
        mService = null;
    }

    synchronized void destroy() {
        mProxy = null;
        mPendingCalls.clear();
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString are answered by this binding itself, so the proxy can be
        // compared and logged before the service connects.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (mService == null) {
            mPendingCalls.add(new Object[]{method, args});
            Class<?> type = method.getReturnType();
            // Queued calls return false, 0 or null, because their real result is not known yet.
            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
        }
        try {
            return method.invoke(mService, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the service's own exception to the caller instead of the
            // reflection wrapper.
            throw e.getCause();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects AudioService's local AudioBinder, so the service must run in this
        // process.
        mService = ((AudioService.AudioBinder) binder).getService();
        for (Object[] call : mPendingCalls) {
            try {
                ((Method) call[0]).invoke(mService, (Object[]) call[1]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        mPendingCalls.clear();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // Calls made after the service drops are queued again until it reconnects.
        mService = null;
    }
}
