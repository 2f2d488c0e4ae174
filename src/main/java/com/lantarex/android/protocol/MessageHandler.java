package com.lantarex.android.protocol;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that passes messages not yet handled to {@link #handleMessage}.
 */
public abstract class MessageHandler implements Observer
{

	@Override
	public void update(Observable observable, Object arg)
	{
		if (arg instanceof Message2)
		{
			Message2 msg = (Message2) arg;
			if (!msg.isHandled())
			{
				handleMessage(msg);
			}
		}
	}

	/**
	 * Classes should override this method to implement message processing logic
	 * 
	 * @param msg
	 *            the message to be handled.
	 */
	protected abstract void handleMessage(Message2 msg);

}
