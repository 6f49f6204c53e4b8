package com.selnenix.android.todisk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnenix.android.todisk.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that binds DownLoadService and queues callers until the binding is ready.
 */
public class DownServiceManager {
    public enum ConnectionState {
        /**
         * Service is completely started and available.
         */
        CONNECTED,
        /**
         * Service is being bound but not already connected.
         */
        CONNECTING,
        /**
         * General disconnection state
         */
        DISCONNECTED,
        /**
         * Service is being unbound.
         */
        DISCONNECTING
    }

    /**
     * The instance of this DownServiceManager
     */
    private static DownServiceManager mInstance;
    /**
     * The service used by this DownServiceManager
     */
    protected DownLoadService mDownLoadService;
    /**
     * The listeners waiting for a connection to be established.
     */
    private List<OnServiceConnectionListener> mServiceConnectionListeners;
    /**
     * The current connection state.
     */
    protected ConnectionState mServiceConnectionState;
    /**
     * The context used to bind the Service.
     */
    protected Context mContext;
    private OnServiceConnectionListener mServiceConnectionListener;

    /**
     * Returns the instance of this DownServiceManager.
     *
     * @return The DownServiceManager
     */
    public static DownServiceManager getInstance() {
        // Throws until newInstance has run, and again after unBindService or a service disconnect
        // clears the instance.
        if (mInstance == null) {
            throw new NullPointerException(
                    "instance isn't created yet so you must call newInstance(Context).");
        }
        return mInstance;
    }

    /**
     * Returns the instance of DownServiceManager, creating it if it doesn't exist yet.
     *
     * @param context The application context
     * @return The DownServiceManager
     */
    public static DownServiceManager newInstance(Context context) {
        // The context is used only when the instance is created. Later calls ignore it.
        if (mInstance == null) {
            mInstance = new DownServiceManager(context);
        }
        return mInstance;
    }

    /**
     * Private constructor used to create DownServiceManager.
     *
     * @param context The application context
     */
    private DownServiceManager(Context context) {
        mContext = context;
        mServiceConnectionListeners = new ArrayList<DownServiceManager.OnServiceConnectionListener>();

        LogUtils.vv("dw_debug", "DownServiceManager 생성");

        // Set before binding, so listeners added before the connection callback are queued rather
        // than called.
        setServiceConnectionState(ConnectionState.CONNECTING);
        mContext.bindService(new Intent(mContext, DownLoadService.class),
                mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Unbinds service if it is currently bound.
     */
    public void unBindService() {
        // Clearing the instance lets the next newInstance bind again. The state stays
        // DISCONNECTING and the old service reference is kept.
        mInstance = null;
        setServiceConnectionState(ConnectionState.DISCONNECTING);
        mContext.unbindService(mConnection);
    }

    /**
     * Gets the current service connection state.
     *
     * @return The current service connection state
     */
    public ConnectionState getServiceConnectionState() {
        return mServiceConnectionState;
    }

    /**
     * Sets the service connection state to the given state.
     *
     * @param newState The new service connection state
     */
    protected void setServiceConnectionState(ConnectionState newState) {
        mServiceConnectionState = newState;
    }

    /**
     * Adds the given listener to the list of service connection
     * listeners.
     *
     * @param listener The listener to add
     */
    public void setOnServiceConnectionListener(
            OnServiceConnectionListener listener) {

        // Once connected, the listener is called at once and is not stored. A null listener is
        // skipped.
        if (getServiceConnectionState() == ConnectionState.CONNECTED) {
            // If the service is already established, tell the
            // listener immediately.
            if (listener != null) {
                listener.onServiceConnected();
            }
        } else {
            // The same listener is queued at most once. A null listener can be queued but is
            // skipped on delivery.
            if (!mServiceConnectionListeners.contains(listener)) {
                // Service is still initializing. Postpone the connection
                // listener.
                mServiceConnectionListeners.add(listener);
            }
        }
    }

    /**
     * Interface used to listen when service binding is completed.
     */
    public interface OnServiceConnectionListener {
        /**
         * When service binding is completed.
         */
        public void onServiceConnected();
    }

    /**
     * Gets the bounded service.
     *
     * @return The service or <code>null</code> if not bounded
     */
    public DownLoadService getService() {
            // Null until the first connection, and again after onServiceDisconnected.
            return mDownLoadService;
    }

    /**
     * The service connection listener.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Set before the listeners run, so a listener that registers another one gets it
            // called immediately.
            setServiceConnectionState(ConnectionState.CONNECTED);
            DownLoadService.DownLoadBinder binder = (DownLoadService.DownLoadBinder) service;
            mDownLoadService = binder.getService();

            // If some listeners are waiting for the service connection,
            // advise them and remove them from the listener array
            for (int i = mServiceConnectionListeners.size() - 1; i >= 0; i--) {
                OnServiceConnectionListener listener = mServiceConnectionListeners
                        .remove(i);
                if (listener != null) {
                    listener.onServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Also clears the instance, so getInstance throws until newInstance is called and
            // binds again.
            mInstance = null;
            setServiceConnectionState(ConnectionState.DISCONNECTED);
            mDownLoadService = null;
        }
    };

}
