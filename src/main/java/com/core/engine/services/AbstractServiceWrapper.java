/*
 * Client side of AbstractService: bindService binds to a service class, and on connection the
 * wrapper registers its own reply Messenger with MSG_REGISTER_CLIENT, then calls the listener.
 * send forwards messages to the service, and unbindService unregisters the reply Messenger before
 * unbinding.
 */
package com.core.engine.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.core.engine.utils.LogUtil;

public class AbstractServiceWrapper {

	public interface ServiceListener {
		public void onConnect(final AbstractServiceWrapper wrapper, final Messenger messenger) throws RemoteException;
	}

	private final Context mContext;
	private final ServiceListener mListener;
	private final Messenger mMessenger;
	private Messenger mService;
	/**
	 * Set only when bindService succeeds, so unbindService skips the unbind after a failed bind.
	 */
	private boolean mIsBound;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);

				// Registration is sent first, so broadcasts caused by the listener's first
				// messages already reach this wrapper's Messenger.
				if (mListener != null) {
					mListener.onConnect(AbstractServiceWrapper.this, mService);
				}
			} catch (RemoteException e) {
				LogUtil.e(this, e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Only drops the reference; mIsBound stays true, so unbindService still unbinds.
			mService = null;
		}
	};

	public AbstractServiceWrapper(Context context, Messenger messenger, ServiceListener listener) {
		mContext = context;
		mListener = listener;
		mMessenger = messenger;
	}

	public void bindService(Class<? extends AbstractService> clazz) {
		Intent intent = new Intent(mContext, clazz);
		if (mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mIsBound = true;
		}
	}

	public void send(Message msg) throws RemoteException {
		// Valid only while connected, because mService is null before onServiceConnected and after
		// a disconnect.
		mService.send(msg);
	}

	public void unbindService() {
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					LogUtil.e(this, e);
				}
			}

			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
