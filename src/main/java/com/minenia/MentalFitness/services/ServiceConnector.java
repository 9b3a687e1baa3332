/*
 * Binds a context to TEService and exposes the bound instance, with optional callbacks when the
 * connection is made or lost. doBindService starts the bind with auto-create, and the
 * ServiceConnection fills mBoundService from the binder. doUnbindService acts only while mIsBound
 * is true, so a repeated call does nothing.
 */
package com.minenia.MentalFitness.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.minenia.MentalFitness.application.TEApplication;

public class ServiceConnector {

    private boolean mIsBound = false;
    private TEService mBoundService;
    private Context mContext;
    private ServiceConnectorListener mListener;

    public ServiceConnector(Context context) {
        this(context, null);
    }

    public ServiceConnector(Context context, ServiceConnectorListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to TEService.LocalBinder to reach the service object directly in
            // the same process.
            mBoundService = ((TEService.LocalBinder) service).getService();
            mIsBound = true;
            if (mListener != null)
                mListener.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mIsBound stays true after a disconnect, so getService still returns the null
            // mBoundService here while isConnected reports true until doUnbindService.
            mBoundService = null;
            if (mListener != null)
                mListener.onServiceDisconnected();
        }
    };

    /**
     * mIsBound is set here once the bind succeeds, so doUnbindService unbinds even before
     * onServiceConnected runs. getService stays null until that callback.
     */
    public void doBindService() {
        boolean isBind = mContext.bindService(new Intent(mContext, TEService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = isBind;
        if (!isBind) {
            Log.e(TEApplication.TAG, getClass().getSimpleName() + ": couldn't bind to service");
        }
    }

    public void doUnbindService() {
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

    public boolean isConnected() {
        return mIsBound;
    }

    public TEService getService() {
        // Returns null before binding, after unbinding, and between the bind call and
        // onServiceConnected.
        return mIsBound ? mBoundService : null;
    }

    public interface ServiceConnectorListener {
        public void onServiceConnected();

        public void onServiceDisconnected();
    }
}
