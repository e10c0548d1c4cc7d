package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackHelper
{
	/**
	 * Lets the user write an e-mail to the given address in a mail app of their choice.
	 */
	public static void showSendEmailView(Context context, String email, String subject)
	{
		// The mailto scheme limits the chooser to apps that can send e-mail to this address.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
