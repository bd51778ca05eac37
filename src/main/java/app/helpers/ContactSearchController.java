/*
 * Connects a search field to Realm substring queries over SpamNumber records, matching the typed
 * text against either the number or the name field. Each text change with non-blank content starts
 * an async query whose first result goes to onSearchTyped. An IME search action or an Enter key-up
 * starts a second query whose first result goes to onSearchSubmitted. When the text becomes blank,
 * a message goes to a background HandlerThread, which answers through a Messenger so that
 * onReplyReceived runs on the UI handler's thread. Call release() to stop the worker thread and
 * detach the text watcher.
 */
package app.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.compat.InputMethodHelper;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import app.data.SpamNumber;

public class ContactSearchController {
	public interface SearchListener {
		void onSearchTyped(RealmResults<SpamNumber> list, String keyword);
		void onSearchSubmitted(RealmResults<SpamNumber> list, String keyword);
		void onReplyReceived();
	}

	private static final String THREAD_NAME = "k";

	private Context context = null;
	private EditText searchInput = null;
	private ImageView clearButton = null;
	private HandlerThread workerThread = null;
	private SearchReplyHandler workerHandler = null;
	private SearchListener listener = null;
	private ListenerHandler uiHandler = null;
	private Messenger replyMessenger = null;
	private Realm realm = null;
	// Async results are held here until they report, so that they are not collected first.
	private RealmResults<SpamNumber> submittedResults = null;
	/**
	 * Holds the newest query started by typing, in the same way as the field above; each non-blank
	 * edit overwrites it with a new query.
	 */
	private RealmResults<SpamNumber> typedResults = null;

	/**
	 * uiHandler is built with the no-argument Handler constructor, so it binds to the looper of
	 * the calling thread; construct this on a thread that has a Looper, normally the main thread.
	 */
	public ContactSearchController(Context context, Realm _realm,
	                               EditText inputView, ImageView clearButton,
								   SearchListener listener, String[] keywords) {
		this.context = context;
		this.searchInput = inputView;
		this.clearButton = clearButton;
		// The thread must be started before getLooper() is called, or there is no looper to give
		// to the worker handler.
		this.workerThread = new HandlerThread(THREAD_NAME);
		this.workerThread.start();
		this.workerHandler = new SearchReplyHandler(workerThread.getLooper(), keywords);
		this.uiHandler = new ListenerHandler(listener);
		this.listener = listener;
		this.replyMessenger = new Messenger(uiHandler);
		this.uiHandler.setActive(true);
		this.workerHandler.setActive(true);
		this.realm = _realm;
		bindListeners();
	}

	private void bindListeners() {
		searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean allowSearch = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					allowSearch = true;
				} else if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// consume the key down, search on key up
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						allowSearch = true;
					}
				}

				// If the action is not a search, or Realm is missing or closed, this returns false
				// so the editor keeps its default handling.
				if (allowSearch && v != null && realm != null && !realm.isClosed()) {
					String keyword = v.getText().toString();

					// Blank or whitespace-only text is not searched. The query itself uses the
					// untrimmed text, so " 55" matches only values that contain the leading space.
					if (TextUtils.isEmpty(keyword.trim())) { return false; }

					submittedResults = realm.where(SpamNumber.class)
						.contains("number", keyword)
						.or()
						.contains("name", keyword)
						.findAllAsync();
					submittedResults.addChangeListener(new RealmChangeListener<RealmResults<SpamNumber>>() {
							@Override
							public void onChange(RealmResults<SpamNumber> element) {
								// The listener removes itself on the first callback, so only the
								// initial async load is reported and later Realm changes do not
								// fire again.
								element.removeChangeListener(this);
								listener.onSearchSubmitted(element, keyword);
							}
						});
					// Toggles the soft keyboard after a submitted search.
					InputMethodHelper.toggleSoftKeyboard(context, searchInput);
					return true;
				} else {
					return false;
				}
			}
		});
		searchInput.addTextChangedListener(textWatcher);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchInput != null) {
					if (!TextUtils.isEmpty(searchInput.getText().toString())) {
						// Clearing the text fires afterTextChanged with empty text, which goes
						// down the worker reply path rather than the query path.
						searchInput.setText(null);
					}
				}
			}
		});
	}

	public boolean isInputEmpty() {
		// Whitespace-only text counts as empty here, the same test the search paths use.
		return searchInput.getText().toString().trim().length() == 0;
	}

	/**
	 * Once this runs, workerHandler is null, so the text watcher stops doing anything.
	 */
	public void release() {
		if (searchInput != null) {
			searchInput.removeTextChangedListener(textWatcher);
		}
		if (workerHandler != null) {
			// Queued messages are dropped before the looper quits so that none is handled during
			// shutdown.
			workerHandler.removeCallbacksAndMessages(null);
			workerThread.quit();
			workerThread = null;
			workerHandler.setActive(false);
			workerHandler = null;
		}
		uiHandler.setActive(false);
	}

	public void setActive(boolean active) {
		if (uiHandler != null) {
			uiHandler.setActive(active);
		}
		if (workerHandler != null) {
			workerHandler.setActive(active);
		}
	}

	private static final class SearchReplyHandler extends Handler {
		public SearchReplyHandler(Looper looper, String[] keywords) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is answered with message 2 through msg.replyTo, which is replyMessenger
			// wrapping uiHandler, so the reply is handled on the UI handler's thread.
			if (msg.what == 1) {
				Message reply = obtainMessage(2);
				try {
					msg.replyTo.send(reply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		public void setActive(boolean active) {

		}
	}

	private static final class ListenerHandler extends Handler {
		private SearchListener listener = null;
		public ListenerHandler(SearchListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (listener != null) {
					listener.onReplyReceived();
				}
			}
		}

		public void setActive(boolean active) {

		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			if (workerHandler != null && realm != null && !realm.isClosed()) {
				// Drops any request still waiting on the worker, so rapid edits to blank text
				// leave at most the newest one queued.
				workerHandler.removeCallbacksAndMessages(null);
				if (TextUtils.isEmpty(s.toString().trim())) {
					// Blank text runs no query; a round trip through the worker thread produces
					// the onReplyReceived callback instead.
					Message msg = workerHandler.obtainMessage(1); // for reply
					msg.replyTo = replyMessenger;
					workerHandler.sendMessage(msg);
				} else {

					final String text = s.toString();
					typedResults = realm.where(SpamNumber.class)
						.contains("number", text)
						.or()
						.contains("name", text)
						.findAllAsync();
					// Self-removing one-shot listener: only the first load of this query reaches
					// onSearchTyped, together with the text it was run for.
					typedResults.addChangeListener(new RealmChangeListener<RealmResults<SpamNumber>>() {
							@Override
							public void onChange(RealmResults<SpamNumber> element) {
								element.removeChangeListener(this);
								listener.onSearchTyped(element, text);
							}
					});
				}
			}
		}
	};
}
