package com.androidplus.os;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the androidplus result client, which no registry serves. Like a result receiver, it
 * travels in an Intent to a service of the same process and hands each send(code, data) to
 * onReceiveResult on its Handler. Only an id is written to the Parcel: reading it back gives the
 * live instance that wrote it.
 */
public class ResultClient implements Parcelable {

    private static final SparseArray<WeakReference<ResultClient>> LIVE = new SparseArray<>();
    private static int sNextId = 1;

    private final Handler mHandler;
    private int mId;

    /**
     * @param actions the service actions the client is used with; results are not filtered by them
     */
    public ResultClient(Handler handler, int[] actions) {
        mHandler = handler;
    }

    /**
     * Delivers a result: on the Handler when there is one, otherwise at once on this thread.
     */
    public void send(final int resultCode, final Bundle resultData) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onReceiveResult(resultCode, resultData);
                }
            });
        } else {
            onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Override to receive results. The stand-in for a client that no longer lives ignores them.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        synchronized (LIVE) {
            if (mId == 0) {
                mId = sNextId++;
                LIVE.put(mId, new WeakReference<>(this));
            }
        }
        dest.writeInt(mId);
    }

    public static final Creator<ResultClient> CREATOR = new Creator<ResultClient>() {
        @Override
        public ResultClient createFromParcel(Parcel source) {
            int id = source.readInt();
            synchronized (LIVE) {
                WeakReference<ResultClient> ref = LIVE.get(id);
                ResultClient client = ref != null ? ref.get() : null;
                return client != null ? client : new ResultClient(null, null);
            }
        }

        @Override
        public ResultClient[] newArray(int size) {
            return new ResultClient[size];
        }
    };
}
