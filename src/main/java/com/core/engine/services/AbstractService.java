/*
 * Base for bound Android services that talk to clients through Messengers. onCreate starts a
 * background HandlerThread and asks the subclass for a Messenger on it, and onBind gives clients
 * that Messenger's binder. The IncomingHandler adds and removes client reply Messengers in the
 * shared mClients list, and passes every other message to the subclass's processMessage, which can
 * broadcast with sendAll.
 */
package com.core.engine.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.core.engine.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractService extends Service {

	public static final int MSG_UNREGISTER_CLIENT = 2;

	public final static int MSG_REGISTER_CLIENT = 1;

	/**
	 * ArrayList keeps duplicates, so a client that registers twice gets each broadcast twice until
	 * it unregisters twice.
	 */
	protected final List<Messenger> mClients = new ArrayList<Messenger>();

	protected Messenger mMessenger;

	private HandlerThread mThread;

	@Override
	public void onCreate() {
		LogUtil.d(this, MessageFormat.format("Creating {0} service...", getClass().getName()));
		// Started before createMessenger so the subclass can build its handler on this thread's
		// looper.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
		thread.start();
		mThread = thread;

		mMessenger = createMessenger(thread);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(this, MessageFormat.format("Starting {0} service: flags={1}, id={2}", getClass().getName(), flags, startId));
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		LogUtil.d(this, MessageFormat.format("Destroying {0} service...", getClass().getName()));
		// Quitting the looper stops the handler thread and drops any messages still queued.
		if (mThread != null)
			mThread.quit();
	}

	/**
	 * Goes through the service's own Messenger, so the message is handled on the handler thread.
	 */
	public void send(Message msg) throws RemoteException {
		mMessenger.send(msg);
	}

	protected static abstract class IncomingHandler extends Handler {
		/**
		 * Weak so a queued handler does not keep the service reachable; once it is collected,
		 * handleMessage ignores messages.
		 */
		private final WeakReference<AbstractService> mService;

		public IncomingHandler(AbstractService service, Looper looper) {
			super(looper);
			mService = new WeakReference<AbstractService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			AbstractService service = mService.get();
			if (service == null)
				return;

			final List<Messenger> clients = service.mClients;
			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					if (msg.replyTo != null)
						clients.add(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					if (msg.replyTo != null)
						clients.remove(msg.replyTo);
					break;
				default:
					// Messages the subclass does not claim reach Handler's default handleMessage,
					// which does nothing.
					if (!processMessage(service, clients, msg))
						super.handleMessage(msg);
					break;
			}
		}

		protected void sendAll(final List<Messenger> clients, final Message message) {
			for (int i = clients.size() - 1; i >= 0; i--) {
				Messenger messenger = clients.get(i);
				try {
					messenger.send(message);
				} catch (RemoteException e) {
					// The client is dead. Remove it from the list;
					// we are going through the list from back to front
					// so this is safe to do inside the loop.
					clients.remove(i);
				}
			}
		}

		/***
		 * Process message by subclasses
		 * 
		 * @param service
		 *            - the container instance
		 * @param clients
		 *            - destination clients list
		 * @param msg
		 *            - the message to process
		 * @return true if the message was processed
		 */
		protected abstract boolean processMessage(AbstractService service, final List<Messenger> clients, Message msg);
	}

	protected abstract Messenger createMessenger(HandlerThread thread);

}
