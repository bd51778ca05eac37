/*
 * Extends the radio list with a from/to hour picker for a three-mode block setting: off, always or
 * by time. The constructor reads the stored mode, start and period, fills two spinners with whole
 * hours from 0 to 23 and preselects the matching rows. The schedule view is enabled only for the
 * by-time mode. On OK, an internal listener writes the mode, plus a start and a non-negative
 * period taken from the spinners, and then passes the index to any caller listener. A spinner
 * listener shared by both spinners shifts the end display by one minute when both hours match.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.view.widget.ListItemLayout;

import app.compat.ClockUtils;
import app.list.AppSettings;

import java.util.Arrays;

public class PrivateNumberScheduleDialog extends RadioListDialog {
    public final int[] modeLabelIds = new int[]{
            R.string.disable,
            R.string.bl_settings_block_private_number_always,
            R.string.bl_settings_block_private_number_by_time};

    /**
     * Row i of the radio list maps to modeValues[i], which is also the stored setting value, so
     * its order must match modeLabelIds.
     */
    public final int[] modeValues = new int[]{0, 1, 2};
    /**
     * Holds one label per whole hour. timeValues must keep the same length and order, because both
     * spinners use a label's index to look up timeValues.
     */
    public static String[] timeLabels = new String[]{
            ClockUtils.formatMillisAsTime(0 * 3600000L),
            ClockUtils.formatMillisAsTime(1 * 3600000L),
            ClockUtils.formatMillisAsTime(2 * 3600000L),
            ClockUtils.formatMillisAsTime(3 * 3600000L),
            ClockUtils.formatMillisAsTime(4 * 3600000L),
            ClockUtils.formatMillisAsTime(5 * 3600000L),
            ClockUtils.formatMillisAsTime(6 * 3600000L),
            ClockUtils.formatMillisAsTime(7 * 3600000L),
            ClockUtils.formatMillisAsTime(8 * 3600000L),
            ClockUtils.formatMillisAsTime(9 * 3600000L),
            ClockUtils.formatMillisAsTime(10 * 3600000L),
            ClockUtils.formatMillisAsTime(11 * 3600000L),
            ClockUtils.formatMillisAsTime(12 * 3600000L),
            ClockUtils.formatMillisAsTime(13 * 3600000L),
            ClockUtils.formatMillisAsTime(14 * 3600000L),
            ClockUtils.formatMillisAsTime(15 * 3600000L),
            ClockUtils.formatMillisAsTime(16 * 3600000L),
            ClockUtils.formatMillisAsTime(17 * 3600000L),
            ClockUtils.formatMillisAsTime(18 * 3600000L),
            ClockUtils.formatMillisAsTime(19 * 3600000L),
            ClockUtils.formatMillisAsTime(20 * 3600000L),
            ClockUtils.formatMillisAsTime(21 * 3600000L),
            ClockUtils.formatMillisAsTime(22 * 3600000L),
            ClockUtils.formatMillisAsTime(23 * 3600000L)
    };

    /**
     * Hour starts in milliseconds, in ascending order, which the binary search in findTimeIndex
     * relies on. The products use int arithmetic, and the largest is 23 * 3600000 = 82,800,000.
     */
    public static long[] timeValues = new long[]{
            0 * 3600000,
            1 * 3600000,
            2 * 3600000,
            3 * 3600000,
            4 * 3600000,
            5 * 3600000,
            6 * 3600000,
            7 * 3600000,
            8 * 3600000,
            9 * 3600000,
            10 * 3600000,
            11 * 3600000,
            12 * 3600000,
            13 * 3600000,
            14 * 3600000,
            15 * 3600000,
            16 * 3600000,
            17 * 3600000,
            18 * 3600000,
            19 * 3600000,
            20 * 3600000,
            21 * 3600000,
            22 * 3600000,
            23 * 3600000,
    };

    public RadioListDialog.SelectionListener selectionListener = null;
    public Spinner fromSpinner = null;
    public Spinner toSpinner = null;
    public View scheduleView = null;
    public AdapterView.OnItemSelectedListener spinnerListener = null;

    public PrivateNumberScheduleDialog(Context context) {
        super(context);

        ViewGroup customLayout = (ViewGroup) getContentView().findViewById(R.id.custom_container);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scheduleView = layoutInflater.inflate(R.layout.dialog_specifi_schedule_time_layout, customLayout, false);
        ((ListItemLayout) scheduleView).setDividerEnalbe(false);
        customLayout.setVisibility(View.VISIBLE);
        customLayout.addView(scheduleView);

        long startTime = AppSettings.getInstance().getLong("blockPrivateStart");
        long period = AppSettings.getInstance().getLong("blockPrivatePeriod");
        // The end is rebuilt as start plus period modulo one day. A start of 22:00 (79,200,000)
        // plus a 4 h period (14,400,000) gives 93,600,000, which wraps to 7,200,000, the 02:00
        // row.
        long endTime = (startTime + period) % 86400000L;

        ViewGroup fromTimeGroup = (ViewGroup) scheduleView.findViewById(R.id.from_time_group);
        TextView title = (TextView) fromTimeGroup.findViewById(R.id.schedule_time_title);
        title.setText(R.string.dialog_private_number_schedule_from);
        spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (fromSpinner == null || toSpinner == null) {
                    return;
                }

                // Because the listener is shared, the spinner that fired supplies its position
                // from the event, and the other spinner supplies its current selection.
                int fromPosition = parent == fromSpinner ? position : fromSpinner.getSelectedItemPosition();
                int toPosition = parent == toSpinner ? position : toSpinner.getSelectedItemPosition();

                if (fromPosition < 0 || fromPosition >= timeValues.length) {
                    return;
                }

                if (toPosition < 0 || toPosition >= timeValues.length) {
                    return;
                }

                long fromTime = timeValues[fromPosition];
                long toTime = timeValues[toPosition];
                // When start and end match, the end labels are shown one minute later
                long offset = fromTime == toTime ? 60000L : 0;
                // Only the to-spinner's adapter gets the offset, and only its closed view adds it.
                // From 08:00 to 08:00 shows the end one minute past 08:00, while the drop-down
                // rows keep the plain hour labels.
                TimeOptionAdapter adapter = (TimeOptionAdapter) toSpinner.getAdapter();
                if (adapter != null) {
                    adapter.setTimeOffset(offset);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        fromSpinner = (Spinner) fromTimeGroup.findViewById(R.id.schedule_time_content);
        fromSpinner.setAdapter(new TimeOptionAdapter(getContext()));
        // A stored time that is not an exact whole hour falls back to row 0 through findTimeIndex.
        fromSpinner.setSelection(findTimeIndex(startTime));
        fromSpinner.setOnItemSelectedListener(spinnerListener);

        ViewGroup toTimeGroup = (ViewGroup) scheduleView.findViewById(R.id.to_time_group);
        TextView toTitle = (TextView) toTimeGroup.findViewById(R.id.schedule_time_title);
        toTitle.setText(R.string.dialog_private_number_schedule_to);
        toSpinner = (Spinner) toTimeGroup.findViewById(R.id.schedule_time_content);
        toSpinner.setAdapter(new TimeOptionAdapter(getContext()));
        toSpinner.setSelection(findTimeIndex(endTime));
        toSpinner.setOnItemSelectedListener(spinnerListener);

        setItems(modeLabelIds);

        // Any stored value other than 1 or 2 selects row 0, the same as mode 0.
        int mode = AppSettings.getInstance().getInt("blockprivate");
        if (mode == 1) {
            setSelectedIndex(1);
            scheduleView.setEnabled(false);
        } else if (mode == 2) {
            setSelectedIndex(2);
            scheduleView.setEnabled(true);
        } else {
            setSelectedIndex(0);
            scheduleView.setEnabled(false);
        }

        // The parent's OK handler reads the parent's listener field, so the internal listener is
        // installed through super. The overridden setSelectionListener puts a caller's listener in
        // this class's own field, and that listener is called last.
        super.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelected(int itemIndex) {
                // The mode is written only for a valid index, while the times below are written
                // whichever mode is chosen.
                if (itemIndex >= 0 && itemIndex < modeValues.length) {
                    AppSettings.getInstance().putInt2("blockprivate", modeValues[itemIndex]);
                }

                // -1 marks a spinner with no valid position and stops both times from being saved.
                long fromTime = -1;
                if (fromSpinner != null) {
                    int position = fromSpinner.getSelectedItemPosition();
                    if (position >= 0 && position < timeValues.length) {
                        fromTime = timeValues[position];
                    }
                }

                long toTime = -1;
                if (toSpinner != null) {
                    int position = toSpinner.getSelectedItemPosition();
                    if (position >= 0 && position < timeValues.length) {
                        toTime = timeValues[position];
                    }
                }

                if (fromTime >= 0 && toTime >= 0) {
                    // An end before the start wraps into the next day
                    if (toTime < fromTime) {
                        toTime += 86400000L;
                    }
                    // From 22:00 to 02:00, toTime becomes 7,200,000 + 86,400,000 = 93,600,000, so
                    // the saved period is 14,400,000, four hours; equal hours save a period of 0.
                    AppSettings.getInstance().putLong2("blockPrivateStart", fromTime);
                    AppSettings.getInstance().putLong2("blockPrivatePeriod", toTime - fromTime);
                }

                if (selectionListener != null) {
                    selectionListener.onSelected(itemIndex);
                }
            }
        });
    }

    /**
     * Returns the row for an exact whole-hour value and 0 for anything else, since a binary search
     * miss returns a negative insertion point.
     */
    public final int findTimeIndex(long time) {
        int index = Arrays.binarySearch(timeValues, time);
        if (index >= 0) {
            return index;
        } else {
            return 0;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (scheduleView != null) {
            // The schedule view follows the tapped row at once, before OK is pressed; position
            // indexes modeValues, whose three entries line up with the three mode rows.
            int value = modeValues[position];
            if (value == 2) {
                scheduleView.setEnabled(true);
            } else {
                scheduleView.setEnabled(false);
            }
        }
    }

    @Override
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void adjustLayout() {}

    public static final class TimeOptionAdapter extends BaseAdapter {
        public Context context = null;
        /**
         * Milliseconds added to each hour shown in the closed spinner view; the spinner listener
         * sets it to 60,000 or 0.
         */
        public long timeOffset = 0;

        public TimeOptionAdapter(Context context) {
            this.context = context;
        }

        public void setTimeOffset(long offset) {
            timeOffset= offset;
        }

        @Override
        public int getCount() {
            return timeLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return timeLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.component_dropdown_time_title_layout, parent, false);
            }

            // The title id comes from the butterknife library's R class, so both row layouts must
            // use that id.
            TextView textView = (TextView) convertView.findViewById(butterknife.R.id.title);
            textView.setText(ClockUtils.formatMillisAsTime(timeValues[position] + timeOffset));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView =  LayoutInflater.from(context).inflate(R.layout.menu_item_layout, parent, false);
            }

            TextView textView = (TextView) convertView.findViewById(butterknife.R.id.title);
            textView.setText(timeLabels[position]);
            return convertView;
        }
    }
}
