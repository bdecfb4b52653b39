// Stand-in for Google Cloud Messaging (a device service not to be had): registration makes a new random id locally,
// with no network; the message type is read from the received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	GoogleCloudMessaging()
	{
	}

	// One per process; no services app needs the context here.
	public static synchronized GoogleCloudMessaging getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleCloudMessaging();

		return instance;
	}

	// Each call is a new registration with a new id.
	public String register(String... senderIds)
	{
		return UUID.randomUUID().toString();
	}

	// The type the intent names in its "message_type" extra; an ordinary message names none.
	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
