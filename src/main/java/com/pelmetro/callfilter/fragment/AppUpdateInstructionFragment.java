/*
 * Shows an update prompt in one of two forms, chosen by an integer update type read from the
 * fragment arguments in onCreate. onCreateView inflates the layout and binds the four views.
 * onViewCreated then fills them either for a forced update or for a suggested one. In the forced
 * form the only action opens the app's store page and the cancel button is hidden; in the
 * suggested form the user can also go back. The show methods need the bound views, so neither may
 * run before onCreateView.
 */
package com.pelmetro.callfilter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;

import app.compat.AppUtils;

public class AppUpdateInstructionFragment extends Fragment implements SingleFragmentActivity.TitledFragmentHost
{
	@BindView(R.id.update_instruction_title)
	public TextView mUpdateInstructionTitle;
	@BindView(R.id.update_instruction_message)
	public TextView mUpdateInstructionMessage;
	@BindView(R.id.cancel_btn)
	public ImageButton mCancelBtn;
	@BindView(R.id.update_btn)
	public Button mUpdateBtn;

	/**
	 * Supplied to the single-fragment host through TitledFragmentHost: the app name string is the
	 * title resource for this screen.
	 */
	@Override
	public int getTitleRes2()
	{
		return R.string.app_name;
	}

	/**
	 * Returning false asks the host not to show the home-as-up arrow here.
	 */
	@Override
	public boolean isHomeAsUpEnabled()
	{
		return false;
	}

	/**
	 * Set in onCreate from "extra_update_type". The value 2 selects the forced form; any other
	 * value, including the default 1 when the key is absent, selects the suggestion.
	 */
	public int updateType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		updateType = arguments.getInt("extra_update_type", 1);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		final View v = inflater.inflate(R.layout.fragment_update_instruction, container, false);
		// Fills the @BindView fields from the inflated view; onViewCreated and both show methods
		// rely on these fields being non-null.
		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// type 2 is a forced update, anything else a suggestion
		if (updateType == 2)
		{
			showForceUpdate();
		}
		else
		{
			showSuggestionUpdate();
		}
	}


	//============================================================================================================================================
	// force update
	//============================================================================================================================================
	public final void showForceUpdate()
	{
		mUpdateInstructionTitle.setText(R.string.app_update_force_title);
		mUpdateInstructionMessage.setText(R.string.app_update_force_content);
		mUpdateBtn.setText(R.string.app_update_force_update_button);
		mUpdateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				AppUtils.openAppInStore(getActivity());
			}
		});
		// With the cancel button gone, the update button is the only action this screen offers.
		mCancelBtn.setVisibility(View.GONE);
	}

	//============================================================================================================================================
	// suggestion update
	//============================================================================================================================================
	public final void showSuggestionUpdate()
	{
		mUpdateInstructionTitle.setText(R.string.app_update_suggestion_title);
		mUpdateInstructionMessage.setText(R.string.app_update_suggestion_content);
		mUpdateBtn.setText(R.string.app_update_suggestion_update_button);
		mUpdateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				AppUtils.openAppInStore(getActivity());
				// The host activity is closed once the store is opened, so this prompt is not left
				// behind it.
				getActivity().finish();
			}
		});
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Cancel goes through the activity's back handling instead of finish, so the host
				// decides how the screen is left.
				getActivity().onBackPressed();
			}
		});
	}
}
