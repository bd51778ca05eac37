/*
 * Shows a lock-screen list of current status-bar notifications, read from the StatusBarMonitor
 * singleton. The fragment wires a RecyclerView to NotificationAdapter, loads the list in onStart
 * and keeps it current through a change listener that is added in onStart and removed in onStop.
 * The adapter filters the raw StatusBarNotification array into the shown list: it drops secret and
 * untitled entries, and it keeps a group summary only when its package has no other entry. Without
 * notification access, the adapter shows one prompt row that opens the listener settings.
 * Otherwise each row shows a title, text and icon, opens its content intent on tap, and offers a
 * clear button when the notification is clearable.
 */
package com.pelmetro.callfilter.lockscreen.fragment;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.ads.flurry.RoundedImageView;
import app.intro.RealmFragment;
import com.pelmetro.callfilter.lockscreen.activity.LockScreenMainActivity;
import statusbar.StatusBarMonitor;
import statusbar.StatusBarMonitor.NotificationChangeListener;
import app.compat.SdkVersion;
import app.compat.DisplayUtils;
import com.pelmetro.callfilter.view.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Targets API 18, the level that introduced StatusBarNotification and listener-based notification
 * access.
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LockScreenNotificationCenterFragment extends RealmFragment
{
	private static final String TAG = LockScreenNotificationCenterFragment.class.getSimpleName();

	private RecyclerView recyclerView = null;
	private NotificationAdapter adapter = null;
	/**
	 * Built once and reused across start/stop cycles, so the instance removed in onStop is the
	 * same one that was added in onStart.
	 */
	private NotificationChangeListener listener = null;
	/**
	 * Clear-all row, visible only while notification access is granted; the check runs both at
	 * view creation and on each start.
	 */
	private View clearContainer = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passes attachToRoot false because the fragment framework attaches the returned view
		// itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.lockscreen_fragment_notification_center, container, false);
		// Starts with a null list and a count of 0, so it shows no notification rows until onStart
		// calls refreshNotifications.
		adapter = new NotificationAdapter(getActivity());

		recyclerView = (RecyclerView) rootView.findViewById(R.id.notificate_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		// The cast requires the fragment to be hosted by LockScreenMainActivity.
		rootView.findViewById(R.id.actionbar_back_arrow).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LockScreenMainActivity) getActivity()).closeNotificationCenter();
			}
		});

		clearContainer = rootView.findViewById(R.id.clear_notification_containter);
		clearContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Does not touch the adapter; the list changes only when the monitor notifies the
				// listener or on the next refresh.
				StatusBarMonitor.getInstance().clearAllNotifications();
			}
		});

		if (StatusBarMonitor.getInstance().isNotificationAccessGranted())
			clearContainer.setVisibility(View.VISIBLE);
		else
			clearContainer.setVisibility(View.GONE);
		return rootView;
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Refreshes before registering, so the list is filled even if no change event arrives.
		refreshNotifications();
		registerListener();

		if (clearContainer != null)
		{
			if (StatusBarMonitor.getInstance().isNotificationAccessGranted())
				clearContainer.setVisibility(View.VISIBLE);
			else
				clearContainer.setVisibility(View.GONE);
		}
	}


	@Override
	public void onStop()
	{
		super.onStop();
		unregisterListener();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dropping the listener makes the next registerListener build a fresh one.
		listener = null;
	}


	private void registerListener()
	{
		if (listener == null)
		{
			listener = new NotificationChangeListener()
			{
				@Override
				public void onNotificationsChanged()
				{
					if (adapter != null)
					{
						// Rereads the whole active set on each change instead of applying a delta.
						adapter.setNotifications(StatusBarMonitor.getInstance().getActiveNotifications());
						adapter.notifyDataSetChanged();
					}
				}
			};
		}

		StatusBarMonitor.getInstance().addListener(listener);
	}


	private void unregisterListener()
	{
		if (listener != null)
			StatusBarMonitor.getInstance().removeListener(listener);
	}


	private void refreshNotifications()
	{
		// The array is fetched even when the adapter is null; a null array leaves the adapter's
		// list empty.
		StatusBarNotification[] notifications = StatusBarMonitor.getInstance().getActiveNotifications();
		if (adapter != null)
		{
			adapter.setNotifications(notifications);
			adapter.notifyDataSetChanged();
		}
	}


	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * Stays null until the first setNotifications call, which creates the list and then reuses
		 * it.
		 */
		private ArrayList<StatusBarNotification> notifications = null;
		/**
		 * 7 dp converted to pixels once at construction, e.g. 21 px on a 3x-density screen.
		 */
		int iconPadding = 0;
		int iconInset = 0;

		/**
		 * getItemCount returns this cached size, so setNotifications and removeNotificationAt must
		 * keep it in step with the list.
		 */
		private int notificationCount = 0;


		public NotificationAdapter(Context context)
		{
			iconPadding = DisplayUtils.dpToPx(context, 7.f);
			iconInset = DisplayUtils.dpToPx(context, 7.f);
		}

		public void setNotifications(StatusBarNotification[] notifications)
		{
			if (this.notifications == null)
				this.notifications = new ArrayList<StatusBarNotification>();

			// Clearing first means a null or empty array yields an empty list and a count of 0.
			this.notifications.clear();

			if (notifications != null)
			{
				try
				{
					if (notifications.length > 0)
					{
						// Both maps are keyed by package name, so a later summary from the same
						// package replaces an earlier one; the second map is used only to test
						// whether a package has a regular entry.
						HashMap<String, StatusBarNotification> summaries = new HashMap<String, StatusBarNotification>();
						HashMap<String, StatusBarNotification> list = new HashMap<String, StatusBarNotification>();

						boolean isKeyguardPrivateNotification = false;

						for (StatusBarNotification statusBarNotification : notifications)
						{
							Notification notification = statusBarNotification.getNotification();
							// The visibility field exists only from Lollipop on; on older versions
							// the flag stays false and nothing is treated as secret.
							if (SdkVersion.isLollipopOrLater())
								isKeyguardPrivateNotification = notification.visibility == Notification.VISIBILITY_SECRET;

							if (notification != null && !isKeyguardPrivateNotification)
							{
								Bundle bundle = NotificationCompat.getExtras(notification);
								// Entries without EXTRA_TITLE are dropped here, even though
								// binding would fall back to the big title.
								if (bundle != null && !TextUtils.isEmpty(bundle.getCharSequence(Notification.EXTRA_TITLE)))
								{
									// Example: a package posts summary S and child C; C is listed
									// and marks the package, so S is later skipped. A package that
									// posts only S gets S appended after all regular entries.
									if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) > 0)
										summaries.put(statusBarNotification.getPackageName(), statusBarNotification);
									else
									{
										this.notifications.add(statusBarNotification);
										list.put(statusBarNotification.getPackageName(), statusBarNotification);
									}
								}
							}
						}

						// group summaries are only shown for packages without any other listed notification
						if (summaries.size() > 0)
						{
							// Summaries go after the regular entries, in HashMap iteration order,
							// which is unspecified.
							for (String key : summaries.keySet())
							{
								if (!list.containsKey(key))
									this.notifications.add(summaries.get(key));
							}
						}

						summaries.clear();
						list.clear();
					}
				} catch (OutOfMemoryError ex)
				{
				}
			}

			notificationCount = this.notifications == null ? 0 : this.notifications.size();
		}


		public void removeNotificationAt(int position)
		{
			// The guard stops a remove on an empty list or on a NO_POSITION value of -1.
			if (notificationCount > 0 && position >= 0)
			{
				if (notifications.remove(position) != null)
					notificationCount--;
			}
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder viewHolder = null;
			// Type 0 is the access prompt and type 1 is a notification row, as chosen by
			// getItemViewType.
			if (viewType == 0)
			{
				LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new AccessViewHolder(layoutInflater, parent);
			} else
			{
				LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				viewHolder = new NotificationViewHolder(layoutInflater, parent);
			}

			return viewHolder;
		}


		@Override
		public int getItemViewType(int position)
		{
			// The type depends on the global access state, not on the position, so every row has
			// the same type at any moment.
			if (StatusBarMonitor.getInstance().isNotificationAccessGranted() == false)
				return 0;
			else
				return 1;
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			if (holder.getItemViewType() == 0)
			{
				final AccessViewHolder accessViewHolder = (AccessViewHolder) holder;

				accessViewHolder.icon.setImageResource(R.mipmap.ic_launcher);
				accessViewHolder.title.setText(R.string.app_name);
				accessViewHolder.text.setText(R.string.lockscreen_get_notification_access);
				accessViewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens the system screen where the user grants notification listener
						// access.
						Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
						v.getContext().startActivity(intent);
					}
				});

				// The switch mirrors the same access check that selected this row type.
				accessViewHolder.enabledSwitch.setChecked(StatusBarMonitor.getInstance().isNotificationAccessGranted());
			} else if (holder.getItemViewType() == 1)
			{
				final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
				// The position indexes the filtered list; this is valid because getItemCount
				// returned notificationCount.
				StatusBarNotification statusBarNotification = notifications.get(position);
				notificationViewHolder.notification = statusBarNotification;

				Notification notification = statusBarNotification.getNotification();
				Bundle bundle = NotificationCompat.getExtras(notification);
				CharSequence title = bundle.getCharSequence(Notification.EXTRA_TITLE);

				if (TextUtils.isEmpty(title))
					title = bundle.getCharSequence(Notification.EXTRA_TITLE_BIG);
				CharSequence text = bundle.getCharSequence(Notification.EXTRA_TEXT);

				// Falls back through big text, info text, summary text and then sub text. The
				// empty statements stop the chain at the first non-empty value, which the
				// condition has already assigned. Example: if text and big text are empty and info
				// text is "3 new", the text becomes "3 new".
				if (TextUtils.isEmpty(text))
				{
					if (!TextUtils.isEmpty(text = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT)))
						;
					else if (!TextUtils.isEmpty(text = bundle.getCharSequence(Notification.EXTRA_INFO_TEXT)))
						;
					else if (!TextUtils.isEmpty(text = bundle.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)))
						;
					else
						text = bundle.getCharSequence(Notification.EXTRA_SUB_TEXT);
				}

				notificationViewHolder.title.setText(title);
				notificationViewHolder.text.setText(text);

				// A large icon bitmap is shown as is. Before Lollipop it gets padding and a flat
				// background colour instead of the circle.
				if (notification.largeIcon != null)
				{
					notificationViewHolder.icon.setImageBitmap(notification.largeIcon);
					notificationViewHolder.icon.setVisibility(View.VISIBLE);
					if (SdkVersion.isLollipopOrLater())
					{
						notificationViewHolder.icon.setPadding(0, 0, 0, 0);
						notificationViewHolder.icon.setBackground(null);
						notificationViewHolder.icon.setDrawCircleBackground(false);
					} else
					{
						notificationViewHolder.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
						notificationViewHolder.icon.setDrawCircleBackground(false);
						notificationViewHolder.icon.setBackgroundColor(0xffdbdbdb);
					}
				} else
				{
					// Without a large icon, Lollipop and later draw the small icon on a circle
					// tinted with the notification colour. A colour of 0 means none was set, so
					// the fixed fallback colour is used.
					if (SdkVersion.isLollipopOrLater())
					{
						notificationViewHolder.icon.setDrawCircleBackground(true);
						notificationViewHolder.icon.setCircleBackgroundColor(notification.color == 0 ? 0xffdbdbdb : notification.color);
						notificationViewHolder.icon.setBackground(null);
					} else
					{
						notificationViewHolder.icon.setDrawCircleBackground(false);
						notificationViewHolder.icon.setBackgroundColor(0xffdbdbdb);
					}

					try
					{
						// The small icon is a resource id in the posting app's package, so its
						// drawable is loaded through that package's context. On either exception
						// the stack trace is printed and the image is left as it was.
						Context context = holder.itemView.getContext().createPackageContext(statusBarNotification.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
						notificationViewHolder.icon.setImageDrawable(context.getResources().getDrawable(notification.icon));
					} catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					} catch (Resources.NotFoundException nfe)
					{
						nfe.printStackTrace();
					}

					notificationViewHolder.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
					notificationViewHolder.icon.setVisibility(View.VISIBLE);
				}

				notificationViewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// A tap does nothing unless the notification has a content intent.
						if (notificationViewHolder.notification.getNotification().contentIntent != null)
						{
							// A clearable entry is removed from the list and animated out at once,
							// before the intent fires.
							if (notificationViewHolder.notification.isClearable())
							{
								int position = notificationViewHolder.getAdapterPosition();
								if (position >= 0)
								{
									removeNotificationAt(position);
									notifyItemRemoved(position);
								}
							}

							// The intent is sent 200 ms later. A clearable notification is then
							// cancelled through the monitor, but not if send throws
							// CanceledException.
							view.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										notificationViewHolder.notification.getNotification().contentIntent.send();
										if (notificationViewHolder.notification.isClearable())
											StatusBarMonitor.getInstance().cancelNotification(notificationViewHolder.notification);
									} catch (PendingIntent.CanceledException ce)
									{
										ce.printStackTrace();
									}
								}
							}, 200);
						}
					}
				});

				if (notificationViewHolder.notification.isClearable())
				{
					// The listener is set on each bind, so a recycled holder acts on the
					// notification it currently shows.
					notificationViewHolder.clearButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							int position = notificationViewHolder.getAdapterPosition();
							if (position >= 0)
							{
								removeNotificationAt(position);
								notifyItemRemoved(position);
							}
							// Cancels through the monitor even when the holder has no valid
							// position and nothing was removed locally.
							StatusBarMonitor.getInstance().cancelNotification(notificationViewHolder.notification);
						}
					});

					notificationViewHolder.clearButton.setVisibility(View.VISIBLE);
				} else
					notificationViewHolder.clearButton.setVisibility(View.GONE);
			}
		}


		@Override
		public int getItemCount()
		{
			// Without access, exactly one prompt row is shown, whatever the list holds.
			if (StatusBarMonitor.getInstance().isNotificationAccessGranted() == false)
				return 1;
			else
				return notificationCount;
		}


		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder)
		{
			// These overrides only delegate to the superclass and add no behaviour.
			super.onViewRecycled(holder);
		}


		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
		{
			super.onViewAttachedToWindow(holder);
		}


		@Override
		public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
		{
			super.onViewDetachedFromWindow(holder);
		}


		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView)
		{
			super.onAttachedToRecyclerView(recyclerView);
		}


		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView)
		{
			super.onDetachedFromRecyclerView(recyclerView);
		}
	}


	private static final class NotificationViewHolder extends RecyclerView.ViewHolder
	{
		StatusBarNotification notification = null;
		/**
		 * Field initialisers run after the super constructor call, so itemView is already the
		 * inflated card when these lookups run.
		 */
		RoundedImageView icon = (RoundedImageView) itemView.findViewById(R.id.left_icon);
		TextView title = (TextView) itemView.findViewById(R.id.firstline_text);
		TextView text = (TextView) itemView.findViewById(R.id.secondline_text);
		ImageView clearButton = (ImageView) itemView.findViewById(R.id.right_image_button);

		public NotificationViewHolder(LayoutInflater inflater, View itemView)
		{
			// The itemView parameter is the parent ViewGroup; the card is inflated against it
			// without being attached.
			super(inflater.inflate(R.layout.cardview_icon_twolinetext_imagebtn, (ViewGroup) itemView, false));
			clearButton.setImageResource(R.drawable.icon_close);
		}
	}


	private static final class AccessViewHolder extends RecyclerView.ViewHolder
	{
		ImageView icon = (ImageView) itemView.findViewById(R.id.left_icon);
		TextView title = (TextView) itemView.findViewById(R.id.firstline_text);
		TextView text = (TextView) itemView.findViewById(R.id.secondline_text);
		SwitchCompat enabledSwitch = (SwitchCompat) itemView.findViewById(R.id.right_switch_button);

		public AccessViewHolder(LayoutInflater inflater, View itemView)
		{
			// Inflates the switch variant of the same card layout, with matching ids for the icon
			// and the two text lines.
			super(inflater.inflate(R.layout.cardview_icon_twolinetext_switch, (ViewGroup) itemView, false));
		}
	}
}
