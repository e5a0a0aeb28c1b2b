/*
 * Base class for the models the factory builds. init stores the application context, database
 * manager and directory helper and then calls onInited. destroy calls onDestroyed and then clears
 * the listeners and nulls those fields, so the getters return null afterwards.
 * invokeListenerParams picks a method by reflection from the first listener's class and passes a
 * runnable to UiTaskExcutor that calls it on every listener. All subclasses share one private
 * preferences file.
 */
package com.lenovo.recorder.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.common.ormdb.DbManager;
import com.lenovo.common.util.CollectionUtil;
import com.lenovo.common.util.LogUtil;
import com.lenovo.common.util.UiTaskExcutor;
import com.lenovo.recorder.app.AppDir;
import com.lenovo.recorder.app.AudioController;
import com.lenovo.recorder.app.IService;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class BaseModel<T>
{
    private static final String SP_FILE = "lerecord";
    private Context mContext;
    private DbManager mDbManager;
    private AppDir mDir;
    /**
     * Guarded by synchronizing on the list itself, both when adding or removing and during
     * callbacks.
     */
    private ArrayList<T> mListeners = new ArrayList<T>();

    protected BaseModel()
    {

    }

    final void init(Context context, DbManager db, AppDir dir)
    {
        // Because the application context is stored, the model never holds on to an Activity that
        // was passed in.
        mContext = context.getApplicationContext();
        mDbManager = db;
        mDir = dir;
        onInited();
    }

    final void destroy()
    {
        // onDestroyed runs before the fields are cleared, so subclasses can still reach the
        // context and database there.
        onDestroyed();
        mListeners.clear();
        mContext = null;
        mDbManager = null;
        mDir = null;
    }

    protected void onInited()
    {

    }

    protected void onDestroyed()
    {

    }

    protected DbManager getDbManager()
    {
        return mDbManager;
    }

    protected AppDir getAppDir()
    {
        return mDir;
    }

    protected Context getContext()
    {
        return mContext;
    }

    protected ArrayList<T> getListeners()
    {
        return mListeners;
    }

    /**
     * 通过反射在UI线程中依次调用所有listener的同名方法.<br>
     * 方法按第一个listener的类中名称和参数个数相符的方法查找.
     * 
     * @param methodName
     *            方法名
     * @param arg
     *            参数(传参时一定要和接口的一致)
     */
    protected void invokeListenerParams(String methodName, Object... arg)
    {
        T t;
        synchronized (mListeners)
        {
            if (TextUtils.isEmpty(methodName) || CollectionUtil.isEmpty(mListeners))
                return;

            // Only the first listener's class is searched for the method, and the lock is released
            // before the reflection work.
            t = mListeners.get(0);
        }
        Class<?> cls = t.getClass();
        Method[] originMethodsArray = cls.getMethods();
        Method originMethod = null;
        if (!CollectionUtil.isEmpty(originMethodsArray)
                && !TextUtils.isEmpty(methodName))
        {
            for (Method tempMethod : originMethodsArray)
            {
                // A method matches on its name and argument count, not on types: two arguments
                // match a public method of that name with two parameters. Among overloads with the
                // same count, the first one getMethods returns is used.
                if (methodName.equals(tempMethod.getName()) && (((tempMethod.getParameterTypes() == null || tempMethod
                        .getParameterTypes().length == 0) && (arg == null || arg.length == 0)) || (tempMethod
                        .getParameterTypes() != null
                        && arg != null && tempMethod.getParameterTypes().length == arg.length)))
                {
                    originMethod = tempMethod;
                    break;
                }
            }
        }

        if (originMethod != null)
        {
            // 切换到UI线程回调
            UiTaskExcutor uiTaskExcutor = new UiTaskExcutor();
            // The call is handed to UiTaskExcutor with the original arguments; no listener is
            // called directly from this method.
            uiTaskExcutor.execute(new ModelToUiCallback(originMethod, arg));
        }
    }

    public void addListener(T listener)
    {
        synchronized (mListeners)
        {
            // Null listeners and listeners already present, compared by equals, are ignored.
            if (listener != null && !mListeners.contains(listener))
            {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(T listener)
    {
        synchronized (mListeners)
        {
            mListeners.remove(listener);
        }
    }

    public SharedPreferences getSharedPref()
    {
        return getContext().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor()
    {
        return getSharedPref().edit();
    }

    /**
     * 异步回调到UI线程运行Runnable
     */
    protected void runOnUi(Runnable runnable)
    {
        new UiTaskExcutor().execute(runnable);
    }

    protected IService getService()
    {
        return AudioController.getService(getContext());
    }

    private class ModelToUiCallback implements Runnable
    {

        Method mMethod;
        Object[] mParams;

        public ModelToUiCallback(Method method, Object... params)
        {
            mMethod = method;
            mParams = params;
        }

        @Override
        public void run()
        {
            try
            {
                // The list lock is held for the whole loop, so add and remove calls from other
                // threads wait until every listener has run.
                synchronized (mListeners)
                {
                    for (T t : mListeners)
                    {
                        // Each listener's method is looked up on its own class by the stored name
                        // and parameter types. If a listener lacks it, the exception is logged and
                        // the listeners after it are not called.
                        Method method = t.getClass().getMethod(mMethod.getName(), mMethod.getParameterTypes());
                        method.invoke(t, mParams);
                    }
                }
            }
            catch (Exception ex)
            {
                LogUtil.error(getClass(), "invokeListener", ex);
            }
        }
    }
}
