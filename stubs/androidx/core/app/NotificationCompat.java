// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core, served only as an AAR): builds
// the notification with the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

	public abstract static class Style {
		abstract Notification.Style toPlatform();
	}

	public static class BigTextStyle extends Style {
		private CharSequence bigText;

		public BigTextStyle bigText(CharSequence cs) {
			this.bigText = cs;
			return this;
		}

		@Override
		Notification.Style toPlatform() {
			return new Notification.BigTextStyle().bigText(bigText);
		}
	}

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context, String channelId) {
			// The platform builder that takes a channel exists only from API 26, so this stub
			// needs Android 8 or later; the library's builder also runs on older versions and
			// ignores the channel there.
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setStyle(Style style) {
			builder.setStyle(style == null ? null : style.toPlatform());
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** Since Android 8 the channel's sound plays; this one counts on older versions only. */
		@SuppressWarnings("deprecation")
		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
