/*
 * Process-wide singleton that opens the database and app directory on a background thread, then
 * hands out one cached instance per model class. getInstance blocks callers on the factory monitor
 * while the status is OPENING, and when the status is CLOSED it starts an open and waits. The
 * opener thread sets OPENED, or returns to CLOSED, and notifies all waiters. close destroys every
 * cached model, closes the database and resets the status to CLOSED.
 */
package com.lenovo.recorder.model;

import android.content.Context;

import com.lenovo.common.ormdb.DbLog;
import com.lenovo.common.ormdb.DbManager;
import com.lenovo.common.util.LogUtil;
import com.lenovo.recorder.app.AppDir;

import java.util.HashMap;
import java.util.Map;

public class ModelFactory
{
    private static ModelFactory sFactory = new ModelFactory();

    private enum OpenStatus
    {
        CLOSED, OPENING, OPENED
    }

    private Context mContext;
    private DbManager mDbManager;
    private AppDir mDir;
    private HashMap<Class<?>, BaseModel<?>> mModels = new HashMap<Class<?>, BaseModel<?>>();
    private OpenStatus mOpenStatus = OpenStatus.CLOSED;

    private ModelFactory()
    {

    }

    private static ModelFactory getInstance(Context context)
    {
        synchronized (sFactory)
        {
            // A caller that arrives while another thread is opening waits once for notifyAll; an
            // OPENED factory is returned at once.
            if (sFactory.mOpenStatus == OpenStatus.OPENING)
            {
                try
                {
                    sFactory.wait();
                }
                catch (Exception e)
                {
                }
            }
            else if (sFactory.mOpenStatus == OpenStatus.CLOSED)
            {
                // open runs under this same monitor, and the opener thread cannot enter its
                // synchronized block until wait releases it, so notifyAll cannot fire before this
                // thread is waiting.
                open(context);
                try
                {
                    sFactory.wait();
                }
                catch (Exception e)
                {
                }
            }
            return sFactory;
        }
    }

    public static void open(Context context)
    {
        sFactory.openFactory(context);
    }

    public static void close(Context context)
    {
        // The status is read without the lock; if an open is still running, getInstance waits for
        // it before closeFactory runs.
        if (sFactory.mOpenStatus != OpenStatus.CLOSED)
        {
            getInstance(context).closeFactory();
        }
    }

    private void openFactory(Context context)
    {
        // The context is captured on the first open only and is kept across close and reopen.
        if (mContext == null)
        {
            mContext = context.getApplicationContext();
        }
        synchronized (this)
        {
            // An open requested while another is running or already done is ignored.
            if (mOpenStatus != OpenStatus.CLOSED)
                return;
            mOpenStatus = OpenStatus.OPENING;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (ModelFactory.this)
                {
                    try
                    {
                        // closeFactory sets the manager and directory to null, so each reopen
                        // builds them again here.
                        if (mDbManager == null)
                        {
                            mDbManager = new DbManager(mContext, DbConst.DB_NAME,
                                    DbConst.DB_VERSION, DbConst.DB_TABLES, new DbLogImpl());
                        }
                        // If openDB or mkdirs throws, the finally block sets the status back to
                        // CLOSED and the exception ends this thread.
                        mDbManager.openDB();
                        if (mDir == null)
                        {
                            mDir = AppDir.getInstance();
                        }
                        mDir.mkdirs();
                        mOpenStatus = OpenStatus.OPENED;
                    }
                    finally
                    {
                        // The status change and notifyAll happen under the same lock that waiters
                        // hold. A failed open goes back to CLOSED, so waiters wake and the next
                        // call opens again.
                        if (mOpenStatus != OpenStatus.OPENED)
                        {
                            mOpenStatus = OpenStatus.CLOSED;
                        }
                        try
                        {
                            ModelFactory.this.notifyAll();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }).start();
    }

    private void closeFactory()
    {
        synchronized (this)
        {
            if (mOpenStatus != OpenStatus.CLOSED)
            {
                // Models are destroyed before the database closes, so onDestroyed can still use
                // it.
                for (Map.Entry<Class<?>, BaseModel<?>> e : mModels.entrySet())
                {
                    e.getValue().destroy();
                }
                mModels.clear();
                mDbManager.closeDB();
                mDbManager = null;
                mDir = null;
                mOpenStatus = OpenStatus.CLOSED;
            }
        }
    }

    public static RecordModel getRecordModel(Context context)
    {
        return (RecordModel) getInstance(context).getModel(RecordModel.class);
    }

    public static PlayModel getPlayModel(Context context)
    {
        return (PlayModel) getInstance(context).getModel(PlayModel.class);
    }
    
    public static AudioModel getAudioModel(Context context)
    {
        return (AudioModel) getInstance(context).getModel(AudioModel.class);
    }

    private BaseModel<?> getModel(Class<?> cls)
    {
        synchronized (this)
        {
            // One instance per class is cached. If creation fails, null is returned and the next
            // request tries again.
            BaseModel<?> model = mModels.get(cls);
            if (model == null)
            {
                try
                {
                    // Needs an accessible no-argument constructor; init runs before the model is
                    // cached or returned.
                    model = (BaseModel<?>) cls.newInstance();
                    model.init(mContext, mDbManager, mDir);
                    mModels.put(cls, model);
                }
                catch (Exception ex)
                {
                    LogUtil.error(getClass(), "getModel", ex);
                }
            }
            return model;
        }
    }

    /**
     * Forwards DbManager's log and error calls to LogUtil.
     */
    private class DbLogImpl implements DbLog
    {
        @Override
        public void log(String tag, String log)
        {
            LogUtil.log(tag, log);
        }

        @Override
        public void error(String tag, String log, Throwable throwable)
        {
            LogUtil.error(tag, log, throwable);
        }

        @Override
        public void error(String tag, String log)
        {
            LogUtil.error(tag, log);
        }
    }
}
