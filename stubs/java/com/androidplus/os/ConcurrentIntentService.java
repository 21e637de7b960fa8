package com.androidplus.os;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the androidplus concurrent intent service, which no registry serves. Each start is
 * first shown to onPreHandleIntent on the main thread; each one it accepts runs onHandleIntent on
 * a worker thread, several at a time. cancel() drops queued work and interrupts running work. The
 * service stays until the subclass stops it.
 */
public abstract class ConcurrentIntentService extends Service {

    private final String mName;
    private final boolean mRedelivery;
    private ExecutorService mExecutor;

    /**
     * @param redelivery whether the system hands the intent again when the process dies
     */
    public ConcurrentIntentService(String name, boolean redelivery) {
        mName = name;
        mRedelivery = redelivery;
    }

    /**
     * Called on the main thread for every start; false means the intent is not handled.
     */
    protected boolean onPreHandleIntent(Intent intent) {
        return true;
    }

    /**
     * Called on a worker thread for each accepted intent.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && onPreHandleIntent(intent)) {
            synchronized (this) {
                if (mExecutor == null) {
                    mExecutor = Executors.newCachedThreadPool();
                }
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Thread.currentThread().setName(mName);
                        onHandleIntent(intent);
                    }
                });
            }
        }
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Cancels queued work and interrupts work that is running.
     */
    protected synchronized void cancel() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
