/*
 * Lets the user search a local Realm database of flagged phone numbers, lists the matches with the
 * query highlighted, and opens a detail dialog for a tapped row. ContactSearchController watches
 * the search field and reports back through realmSearchListener, which pushes results into
 * SearchAdapter. When nothing is being searched, the adapter instead shows the recently tapped
 * numbers, which are kept in RecentSearches and saved as a comma-joined string in AppSettings
 * during onStop. SearchAdapter reports emptiness from getCount back to the fragment, which then
 * switches between the empty-state views and the native ad, and holds the ad back while the
 * keyboard seems open. onStart and onStop pair up the controller's active flag, a global-layout
 * listener and a local broadcast receiver that drives a loading dialog during database updates.
 */
package com.pelmetro.callfilter.ui.search

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.binding.FragmentSearchLayoutBinding as FragmentSearchBinding
import app.compat.AppInfo
import app.compat.AppUtils
import app.data.CompanyCategory
import app.data.MainCategory
import app.data.RealmHelper
import app.data.SpamNumber
import app.dialog.MessageConfirmDialog
import app.helpers.ContactSearchController
import app.helpers.ContactSearchController.SearchListener
import app.helpers.DeviceEnvironment
import listener.EmptyStateListener
import app.list.AppSettings
import app.ads.AdConfig
import app.ads.AdUnit
import app.ads.NativeAdLoader
import app.resource.ViewIds
import com.pelmetro.callfilter.R
import com.pelmetro.callfilter.activity.SingleFragmentActivity
import com.pelmetro.callfilter.service.UpdateService
import com.pelmetro.callfilter.util.NetworkUtils
import app.dialog2.BaseDialog
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.coroutines.launch
import java.util.LinkedList

/**
 * Implements EmptyStateListener so its own SearchAdapter can call back whenever the list becomes
 * empty or non-empty, and OnItemClickListener for taps on the result list.
 */
class SearchFragment : Fragment(R.layout.fragment_search_layout), AdapterView.OnItemClickListener,
    EmptyStateListener {
    /**
     * Set in onCreateView; the binding getter below throws if it is read while this is still null.
     */
    private var _binding: FragmentSearchBinding? = null
    /**
     * Handed unchanged to ContactSearchController in initSearchManager.
     */
    private val searchFields = arrayOf(
        "_id",
        "pn",
        "cn",
        "ccat_name",
        "cat_name",
        "lvl"
    )
    private var searchManager: ContactSearchController? = null
    private var adapter: SearchAdapter? = null
    /**
     * Recently tapped numbers, newest first. It is filled from AppSettings in onViewCreated and
     * written back in saveSearchHistory.
     */
    private var searchHistory: RecentSearches<String>? = null
    /**
     * Points at binding.llNoSearchResults. updateEmptyState hides it while the input is empty and
     * shows it when a typed query has no rows.
     */
    private var listContainer: LinearLayout? = null
    private var adManager: NativeAdLoader? = null
    private var itemInfoDialog: BaseDialog? = null
    private var realm: Realm? = null
    private var updateDialog: Dialog? = null
    private var updateReceiver: BroadcastReceiver? = null
    /**
     * Written only by the global-layout listener and read in updateEmptyState to decide whether
     * the ad container may be shown.
     */
    private var keyboardVisible = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var rootView: View? = null
    /**
     * True when DeviceEnvironment.isAppPermittedOrTestLab() holds; only when it is false does
     * onStart reload the ad and onStop destroy it.
     */
    private var dataLoaded = false
    /**
     * Keeps the async history query reachable from the fragment while its one-shot change listener
     * in searchSpamNumbers is still waiting.
     */
    private var historyResults: RealmResults<SpamNumber>? = null
    private val realmSearchListener: SearchListener = object : SearchListener {
        override fun onSearchSubmitted(
            results: RealmResults<SpamNumber>,
            queryString: String
        ) {
            // On submit with no rows, a dialog is shown and the adapter is left alone, so the
            // previous list stays visible.
            if (adapter != null) {
                if (results.size <= 0) {
                    val activity = activity ?: return
                    val dialog = MessageConfirmDialog(activity)
                    dialog.setTitle(R.string.search_no_result_message)
                    dialog.show()
                    return
                } else {
                    adapter!!.setQuery(queryString)
                    adapter!!.setItems(results)
                }
            }
        }

        // Empty results are still passed to the adapter so the list clears and getCount fires the
        // empty-state callback. The query is only replaced when there are rows to highlight.
        override fun onSearchTyped(results: RealmResults<SpamNumber>, queryString: String) {
            if (adapter != null) {
                if (results.size <= 0) {
                    adapter!!.setItems(results)
                } else {
                    adapter!!.setQuery(queryString)
                    adapter!!.setItems(results)
                }
            }
        }

        // Clears the highlight query and reloads the history list in place of search results.
        override fun onReplyReceived() {
            adapter!!.setQuery(null)
            searchSpamNumbers()
        }
    }

    //##################  Inner Class  ##################
    private class RecentSearches<E>(
        private var capacity: Int,
        arr: Array<E>? = null
    ) {
        /**
         * Index 0 is the most recent entry. size is counted separately and moves in step with
         * every add and remove on this list.
         */
        private val list = LinkedList<E>()
        private var size = 0

        /**
         * An index at or past size returns null instead of throwing.
         */
        operator fun get(index: Int): E? = if (index < size()) list[index] else null
        fun size(): Int = size

        /**
         * A value already present is ignored and keeps its place rather than moving to the front.
         * When full, the oldest entry at the end is dropped first. With capacity 5 and
         * [a,b,c,d,e], adding f gives [f,a,b,c,d].
         */
        fun add(obj: E) {
            if (list.contains(obj)) return

            if (size >= capacity) {
                list.removeLast()
                size--
            }
            list.addFirst(obj)
            size++
        }

        /**
         * A capacity of zero or less becomes 5. Seed values are copied in the given order without
         * the duplicate check in add, and anything past capacity is dropped: seven values with
         * capacity 5 keep the first five.
         */
        init {
            if (capacity <= 0) {
                capacity = 5
            }

            if (arr != null) {
                for (i in arr.indices) {
                    if (i >= capacity) break

                    list.add(arr[i])
                    size++
                }
            }
        }
    }

    /**
     * Stored as each row's tag. It carries the bound row's data so onItemClick and
     * webInfoClickListener can read it without going back to the adapter.
     */
    private class ViewHolder {
        var number: String = ""
        var name: TextView? = null
        var nameValue: String = ""
        var secondLineView: TextView? = null
        /**
         * Both ids stay -1 until bindView runs for the row.
         */
        var companyCategoryId: Int = -1
        var mainCategoryId: Int = -1
        var levelLabel: String = ""
    }

    /**
     * Backs the result ListView. onChange only calls notifyDataSetChanged, so a live RealmResults
     * set as items is redrawn through it.
     */
    private class SearchAdapter(
        private var ctx: Context?,
        private val emptyListener: EmptyStateListener?
    ) : BaseAdapter(), RealmChangeListener<RealmResults<SpamNumber>> {
        /**
         * Either live RealmResults from the search controller or the plain list built by
         * filterResults.
         */
        private var items: List<SpamNumber>? = null
        private var query: String? = null

        /**
         * Copies the record into the row's holder and maps the numeric level to a label: 1 or less
         * gives low, 2 to 3 gives mid, above 3 gives high. For example, level 3 gives mid.
         */
        private fun bindView(
            view: View,
            context: Context?,
            spamNum: SpamNumber
        ) {
            val holder = view.tag as ViewHolder
            // The record's number and name must be non-null here, or the !! throws.
            holder.number = spamNum.number!!
            holder.nameValue = spamNum.name!!
            holder.companyCategoryId = spamNum.companyCategory
            holder.mainCategoryId = spamNum.mainCategory
            val level = spamNum.level
            if (level <= 1) {
                holder.levelLabel = context!!.getString(R.string.bl_settings_spam_filter_value_low)
            } else if (level <= 3) {
                holder.levelLabel = context!!.getString(R.string.bl_settings_spam_filter_value_mid)
            } else {
                holder.levelLabel = context!!.getString(R.string.bl_settings_spam_filter_value_high)
            }
            // An empty name shows the default-name string instead, and that string is still run
            // through the highlight.
            if (!TextUtils.isEmpty(holder.nameValue)) {
                holder.name!!.text = highlightMatch(holder.nameValue, query)
            } else {
                holder.name!!.text = highlightMatch(ctx!!.getString(R.string.search_detail_default_name), query)
            }
            holder.secondLineView!!.text = highlightMatch(holder.number, query)
        }

        fun setItems(items: List<SpamNumber>?) {
            this@SearchAdapter.items = items
            notifyDataSetChanged()
        }

        /**
         * Highlights every non-overlapping case-insensitive occurrence of match. It returns
         * fullText unchanged when either string is empty or nothing matches. For "555-1555" and
         * "55", indexOf finds 0, then 5 starting from 2, then nothing from 7, so spans cover [0,2)
         * and [5,7).
         */
        private fun highlightMatch(fullText: String?, match: String?): CharSequence? {
            if (TextUtils.isEmpty(fullText) || TextUtils.isEmpty(match)) return fullText

            val find = fullText!!.lowercase()
            val target = match!!.lowercase()
            val length = fullText.length
            val targetLength = match.length

            var start = 0
            var from = 0
            var str: SpannableString? = null

            while (start < length && from <= length) {
                start = find.indexOf(target, from)

                val end = start + targetLength
                // Stops if no further match exists, or if a span would run past the original text.
                // That can happen because searching uses lowercased copies, whose length may
                // differ.
                if (start < 0 || end > fullText.length) {
                    break
                }

                // The SpannableString is built only on the first match, so text without matches is
                // returned as the same object.
                if (str == null) {
                    str = SpannableString(fullText)
                }

                str.setSpan(
                    TextAppearanceSpan(
                        ctx,
                        R.style.search_text_highlight_style
                    ), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                // Searching resumes at the end of the previous match, so matches never overlap.
                from = end
            }

            if (str == null) {
                return fullText
            }

            return str
        }

        /**
         * Inflates a fresh row and caches its two text views in a ViewHolder tag; getView calls it
         * only when no view can be reused.
         */
        private fun newView(
            context: Context?,
            parent: ViewGroup?
        ): View {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(
                R.layout.listitem_twolinetext_for_search, parent, false
            )
            val holder = ViewHolder()
            holder.name = view.findViewById(R.id.firstline_text)
            holder.secondLineView =
                view.findViewById(R.id.secondline_text)
            view.tag = holder

            return view
        }

        override fun onChange(element: RealmResults<SpamNumber>) {
            notifyDataSetChanged()
        }

        fun setQuery(query: String?) {
            this.query = query
        }

        //##################  Public Motheds  ##################
        override fun getCount(): Int {
            // Calling this has the side effect of reporting emptiness to the listener. Any count
            // lookup, including the bounds check in getItem, therefore refreshes the fragment's
            // empty-state UI.
            val size = if (items == null) 0 else items!!.size

            if (emptyListener != null) {
                emptyListener.onEmptyStateChanged(size == 0)
            }

            return size
        }

        override fun getItem(position: Int): Any? {
            // Out-of-range positions give null; getView then leaves a reused row unbound.
            if (position < 0 || position >= count) {
                return null
            }

            return items!![position]
        }

        override fun getItemId(position: Int): Long {
            // The id is just the position; nothing here relies on it being stable.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                // Reuses the recycled row when there is one. A recycled row keeps its old holder,
                // which bindView overwrites.
                convertView = newView(ctx, parent)
            }
            val spam_num = getItem(position) as SpamNumber?
            if (spam_num != null) {
                bindView(convertView, ctx, spam_num)
            }
            return convertView
        }
    }

    /**
     * Throws if accessed before onCreateView has set _binding.
     */
    val binding get() = _binding!!

    /**
     * Opens SingleFragmentActivity with extras that pick the fragment type, enable JavaScript and
     * pass the URL from AppUtils.buildPushUrl. It does nothing when detached from an activity.
     */
    fun openSearchWeb() {
        if (activity == null) return
        val intent = Intent()
        intent.setClass(requireActivity(), SingleFragmentActivity::class.java)
        intent.putExtra("extra_fragment_type", 10)
        intent.putExtra("extra_enable_javascript", true)
        intent.putExtra(
            "extra_url", AppUtils.buildPushUrl()
        )
        requireActivity().startActivity(intent)
    }

    /**
     * Needs the fragment's view to exist, because the cast fails on null. It hides the empty-state
     * views and cancels the ad.
     */
    private fun hideEmptyState() {
        val rootView = view
        val emptyViews = rootView?.findViewById<ConstraintLayout>(ViewIds.cl_empty_views) as ConstraintLayout
        emptyViews.visibility = View.GONE
        adManager?.cancel()
    }

    private fun hideKeyboard(context: Context?, view: View) {
        if (context != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Registers at most one global-layout listener and keeps the first root view it is given. The
     * listener compares the window's root height with the fragment root's height; for example,
     * 2000 minus 1200 gives 800, which is over 100, so the keyboard counts as visible.
     */
    private fun attachLayoutListener(rootView: View) {
        // detect if keyboard opens/closes. So that, ads wouldn't be shown while
        // the keyboard is visible
        if (this.rootView == null) {
            this.rootView = rootView
        }

        if (layoutListener == null) {
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val trackedView = this.rootView
                if (trackedView != null) {
                    val heightDiff = trackedView.rootView.height - trackedView.height
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        keyboardVisible = true
                    } else {
                        if (keyboardVisible) {
                            keyboardVisible = false
                        }
                    }
                }
            }

            rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    private fun registerUpdateReceiver() {
        // Returns early if already registered, so repeated onStart calls add only one receiver.
        if (updateReceiver != null) return

        val activity = activity
        if (activity != null) {
            updateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    //dismiss loading dialog or show loading dialog
                    if ("callfilter.action.update_database_finished" == intent.action) {
                        if (updateDialog != null) {
                            updateDialog!!.dismiss()
                        }
                    } else if ("callfilter.action.update_database_started" == intent.action) {
                        // showUpdateDialog replaces any dialog already shown, so repeated start
                        // broadcasts don't stack dialogs.
                        showUpdateDialog()
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction("callfilter.action.update_database_finished")
            filter.addAction("callfilter.action.update_database_started")
            LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver!!, filter)
        }
    }

    /**
     * Joins up to five non-empty history entries with commas, newest first, and trims the trailing
     * comma: [a,b] becomes "a,b". An empty history stores an empty string, which onViewCreated
     * reads as no history.
     */
    private fun saveSearchHistory() {
        val builder = StringBuilder()
        var i = 0
        while (i < searchHistory!!.size() && i < 5) {
            val number = searchHistory!![i]
            if (!TextUtils.isEmpty(number)) {
                builder.append(number)
                builder.append(",")
            }
            i++
        }

        var length = builder.length
        if (length > 0) {
            length--
            builder.deleteCharAt(length)
        }

        AppSettings.getInstance().putString2("searchHistoryNumber", builder.toString())
    }

    /**
     * Needs the adapter to exist before the controller starts calling back, which onViewCreated
     * ensures by creating it first.
     */
    private fun initSearchManager(view: View, realm: Realm?) {
        val searchField = view.findViewById<EditText>(R.id.search_field)
        val imgViewClear = view.findViewById<ImageView>(R.id.actionbar_right_action)
        searchManager = ContactSearchController(
            activity,
            realm,
            searchField,
            imgViewClear,
            realmSearchListener,
            searchFields
        )
    }

    /**
     * Called when the list turns empty. With an empty input it hides the no-results layout and
     * shows the ad only while the keyboard seems closed. With typed input it shows the no-results
     * layout and cancels the ad.
     */
    private fun updateEmptyState() {
        val rootView = view

        // update data view
        val emptyViews = rootView?.findViewById<ConstraintLayout>(ViewIds.cl_empty_views) as ConstraintLayout
        emptyViews.visibility = View.VISIBLE

        // update ad container
        if (searchManager!!.isInputEmpty) {
            listContainer!!.visibility = View.GONE
            if (!keyboardVisible) {
                if (adManager != null) {
                    adManager!!.showContainer()
                }
            }
        } else {
            listContainer!!.visibility = View.VISIBLE
            if (adManager != null) {
                adManager!!.cancel()
            }
        }
    }

    /**
     * Dismisses any earlier dialog before creating a new cancellable one. Cancelling it while
     * UpdateService is checking or updating closes the hosting activity instead of leaving the
     * search usable mid-update.
     */
    private fun showUpdateDialog() {
        if (context == null) return

        if (updateDialog != null) {
            updateDialog!!.dismiss()
            updateDialog = null
        }
        updateDialog = AppUtils.createLoadingDialog(
            context, true, false,
            R.string.updateing_db
        )
        updateDialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {
                if (UpdateService.getUpdateState() === UpdateService.UpdateState.UPDATING ||
                    UpdateService.getUpdateState() === UpdateService.UpdateState.CHECKING
                ) {
                    val activity: Activity? = activity
                    activity?.finish()
                }
            }
        })
        updateDialog!!.show()
    }

    /**
     * Clears both references together, so the next attachLayoutListener registers afresh on the
     * current root.
     */
    private fun removeLayoutListener() {
        if (rootView != null && layoutListener != null) {
            rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            rootView = null
            layoutListener = null
        }
    }

    private fun unregisterUpdateReceiver() {
        // Does nothing when no receiver is registered, which keeps onStop safe to call after a
        // failed registration.
        if (updateReceiver == null) return

        val activity = activity
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver!!)
            updateReceiver = null
        }
    }

    /**
     * Shows the saved history as the list. It builds one OR query over the history numbers, so
     * [a,b,c] becomes number==a or number==b or number==c, and runs it asynchronously. With no
     * history or no Realm, the list is cleared.
     */
    private fun searchSpamNumbers() {
        if (realm == null) return

        var count = 0

        if (searchHistory != null) {
            count = searchHistory!!.size()
            if (count > 0) {
                val query = realm!!.where(
                    SpamNumber::class.java
                )
                var i = 0
                if (count > 0) {
                    while (i < count) {
                        query.equalTo("number", searchHistory!![i])
                        // No or() follows the last term, so the query never ends on a dangling
                        // operator.
                        if (i != count - 1) {
                            query.or()
                        }
                        i++
                    }
                }

                val listener =
                    object : RealmChangeListener<RealmResults<SpamNumber>> {
                        override fun onChange(element: RealmResults<SpamNumber>) {
                            // Detaches itself on the first delivery, so only one async result
                            // reaches the adapter and later database changes don't reload the
                            // history list.
                            element.removeChangeListener(this)

                            if (element.size > 0) {
                                adapter!!.setItems(filterResults(element))
                            } else {
                                adapter!!.setItems(null)
                            }
                        }

                        // keeps the results in search history order
                        private fun filterResults(rst: RealmResults<SpamNumber>): List<SpamNumber> {
                            val lst: MutableList<SpamNumber> = ArrayList()

                            var i = 0
                            if (count > 0) {
                                while (i < count) {
                                    for (spamNum in rst) {
                                        if (spamNum.number == searchHistory!![i]) {
                                            lst.add(spamNum)
                                            break
                                        }
                                    }
                                    i++
                                }
                            }

                            return lst
                        }
                    }

                historyResults = query.findAllAsync()
                historyResults!!.addChangeListener(listener)
                return
            }
        }

        // Setting null makes getCount return 0, which fires the empty-state callback.
        adapter!!.setItems(null)
    }

    //##################  Override Motheds  ##################
    override fun onEmptyStateChanged(empty: Boolean) {
        if (empty) {
            updateEmptyState()
        } else {
            hideEmptyState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity must implement RealmHelper.RealmProvider, otherwise the cast or the
        // !! throws. The Realm belongs to the activity; this fragment only drops its reference in
        // onDestroy.
        realm = (activity as RealmHelper.RealmProvider?)!!.realm
        dataLoaded = DeviceEnvironment.isAppPermittedOrTestLab()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater and no parent, so the container argument
        // is not used.
        _binding = FragmentSearchBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Empties the adapter and releases the search controller before dropping the Realm reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adapter != null) {
            adapter!!.setItems(null)
        }

        // release search manager
        if (searchManager != null) {
            searchManager!!.release()
        }

        if (realm != null) {
            realm = null
        }

        updateReceiver = null
    }

    /**
     * Reads the row's ViewHolder tag instead of using position, so the untagged header view is
     * ignored and the header's shift of positions doesn't matter.
     */
    @SuppressLint("SetTextI18n")
    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        if (view.getTag() == null || view.getTag() !is ViewHolder) return
        if (realm == null) return
        val activity = activity
        if (activity == null) return
        val detail = view.getTag() as ViewHolder
        val number = detail.number

        // save search history
        if (!TextUtils.isEmpty(detail.number)) {
            // A number already in history keeps its place. The change is saved to settings only in
            // onStop.
            searchHistory!!.add(detail.number)
        }
        val dialog = BaseDialog(activity)
        val contentView = dialog.setContentLayout(R.layout.dialog_search_item_info_layout)
        val titleView = contentView.findViewById<TextView>(R.id.title)
        titleView.text = number
        val line1View = contentView.findViewById<TextView>(R.id.line1)
        if (!TextUtils.isEmpty(detail.nameValue)) {
            line1View.text = activity.getString(R.string.search_detail_name) + detail.nameValue
        } else {
            line1View.text = activity.getString(R.string.search_detail_name) + getString(R.string.search_detail_default_name)
        }
        val line2View = contentView.findViewById<TextView>(R.id.line2)
        // Looks up the category name by the row's id; the line is hidden when no category is found
        // or its name is empty.
        val cat = realm!!
            .where(CompanyCategory::class.java)
            .equalTo("id", detail.companyCategoryId)
            .findFirst()
        if (cat != null && !TextUtils.isEmpty(cat.name)) {
            line2View.text = activity.getString(R.string.search_detail_cat) + cat.name
            line2View.visibility = View.VISIBLE
        } else {
            line2View.visibility = View.GONE
        }
        val line3View = contentView.findViewById<TextView>(R.id.line3)
        val type =
            realm!!.where(MainCategory::class.java).equalTo("id", detail.mainCategoryId).findFirst()
        if (type != null && !TextUtils.isEmpty(type.name)) {
            line3View.text = activity.getString(R.string.search_detail_type) + type.name
            line3View.visibility = View.VISIBLE
        } else {
            line3View.visibility = View.GONE
        }
        val line4View = contentView.findViewById<TextView>(R.id.line4)
        line4View.text = activity.getString(R.string.search_detail_level) + detail.levelLabel
        // In the full version the web-info view is tagged with the row's holder so
        // webInfoClickListener can read the number; otherwise its container is hidden.
        if (AppInfo.isFullVersion()) {
            // web info containter
            val webContainer = contentView.findViewById<View>(R.id.go_web_info)
            webContainer.setTag(detail)
            webContainer.setOnClickListener(webInfoClickListener)
        } else {
            // hide web info containter. only available in full version
            val webContainer = contentView.findViewById<View>(R.id.web_info_containter)
            webContainer?.visibility = View.GONE
        }
        // Keeps at most one info dialog open, since webInfoClickListener dismisses the one stored
        // here.
        if (itemInfoDialog != null) {
            itemInfoDialog!!.dismiss()
        }
        itemInfoDialog = dialog
        itemInfoDialog!!.show()
    }

    /**
     * Activates the controller, starts keyboard tracking and syncs the loading dialog with the
     * current update state, since broadcasts sent while stopped were not received. The receiver is
     * registered last.
     */
    override fun onStart() {
        super.onStart()
        if (searchManager != null) searchManager!!.setActive(true)

        attachLayoutListener(binding.root)

        if (!dataLoaded) {
            lifecycleScope.launch {
                adManager?.reload()
            }
        }

        when (UpdateService.getUpdateState()) {
            UpdateService.UpdateState.NOT_START, UpdateService.UpdateState.COMPLETE -> {
                if (updateDialog != null) {
                    updateDialog!!.dismiss()
                    updateDialog = null
                }
            }

            UpdateService.UpdateState.CHECKING, UpdateService.UpdateState.UPDATING -> {
                showUpdateDialog()
            }

            else -> {}
        }
        registerUpdateReceiver()
    }

    /**
     * Reverses onStart and saves the search history, so taps made while the fragment was visible
     * survive the next launch.
     */
    override fun onStop() {
        super.onStop()
        // inactive search manager
        if (searchManager != null) searchManager!!.setActive(false)

        // release ad manager
        if (!dataLoaded) {
            if (adManager != null) adManager!!.destroy()
        }

        // Uses the window's root view token so the keyboard is hidden whichever field owns focus.
        if (context != null && view != null && requireView().rootView != null) {
            hideKeyboard(context, requireView().rootView) // dismiss keyboard
        }

        saveSearchHistory()
        removeLayoutListener()
        unregisterUpdateReceiver() // unregister local update broadcast receiver
    }

    /**
     * The order matters: the adapter and the history must exist before initSearchManager and
     * searchSpamNumbers, whose callbacks and queries use both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val spf = AppSettings.getInstance()

        //init list adapter
        val activity = getActivity()
        if (activity != null) adapter = SearchAdapter(activity, this)

        binding.llNoSearchResults.apply {
            listContainer= this
        }
        binding.btnInfoCenter.setOnClickListener { onSearchBarClick(it) }

        // Loads a native ad into adFrame. updateEmptyState and hideEmptyState later show or cancel
        // it.
        adManager = NativeAdLoader(
            requireContext(),
            binding.adFrame, AdConfig.getAdUnitId(AdUnit.RewardAd)
        )
        //init listview
        val headerView = LinearLayout(getActivity())
        // An empty header view sits at the top of the list; it carries no ViewHolder, so taps on
        // it are ignored.
        binding.listView.addHeaderView(headerView)
        binding.listView.onItemClickListener = this

        // init search history
        val sSearchHistoryNum = spf.getString("searchHistoryNumber")

        // The stored string is split back in saved order, newest first: "a,b,c" becomes [a,b,c],
        // capped at five by RecentSearches.
        searchHistory = if (TextUtils.isEmpty(sSearchHistoryNum)) {
            RecentSearches(5, null)
        } else {
            val str_arr = sSearchHistoryNum!!.split(",").toTypedArray()
            RecentSearches(5, str_arr)
        }

        initSearchManager(view, realm)
        binding.listView.adapter = adapter
        // Fills the list with the history before anything is typed.
        searchSpamNumbers()
    }

    private fun onSearchBarClick(v: View?) {
        openSearchWeb()
    }

    /**
     * The info dialog is dismissed before the network check, so it closes even when offline. The
     * row's number is added to the lookup page's query string and opened in a web activity without
     * a title.
     */
    private val webInfoClickListener = View.OnClickListener { v ->
        if (v.tag == null || v.tag !is ViewHolder) return@OnClickListener
        val activity = getActivity() ?: return@OnClickListener

        if (itemInfoDialog != null) {
            itemInfoDialog!!.dismiss()
            itemInfoDialog = null
        }

        if (!NetworkUtils.isNetworkAvailable(activity, false, true)) return@OnClickListener

        // open web info
        val number = (v.tag as ViewHolder).number

        AppUtils.startWebActivityNoTitle(
            getActivity(),
            "https://number-lookup.example/?ft=$number", true, true, false
        )
    }
}
