/*
 * Shows the About screen. onCreateView inflates the layout and wires each button and social icon
 * to a helper that opens a store page, a mail composer, a web page or a message dialog.
 * onActivityCreated then sets the action-bar title and fixes right-to-left layout. The upgrade
 * button is hidden for pro users. The fragment lifecycle order matters here: mContext is captured
 * in onCreate and mUpgradeBtn is found in onCreateView, and both happen before onActivityCreated
 * uses them.
 */
package com.welnodor.technology.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.FeedbackHelper;
import com.welnodor.taflib.helpers.IntentHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.MarketHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.taflib.helpers.ViewHelper;
import com.welnodor.technology.App;

import stylistapp.killapps.appclosestopper.R;

public class AboutFragment extends Fragment
{
	public static String TAG = "AboutFragment";

	private Context mContext;

	Button   mUpgradeBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LogHelper.log(TAG, "onCreate");
		// The host activity is kept as the context for every click handler. It is set before
		// onCreateView, which already reads it for the developer text and the version.
		mContext = getActivity();
		init();
	}
	
	private void init()
	{
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the menu removes any items the host activity added, so this screen shows none.
		menu.clear();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiAbout_windowTitle));
		ViewHelper.fixViewGroupRtl(mContext, getView());
		mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		initView(rootView);
		return rootView;
	}
	private void initView(View view) 
	{
		final TextView tvAppTitle = view.findViewById(R.id.app_title);

		Button rateButton = view.findViewById(R.id.rate);
		Button contactUsButton = view.findViewById(R.id.contact_us);
		Button legalNoticesButton = view.findViewById(R.id.show_legal_notices);
		final TextView tvAppVersion = view.findViewById(R.id.tv_version);
		ImageView facebookImageView = view.findViewById(R.id.social_facebook);
		ImageView googleImageView = view.findViewById(R.id.social_gplus);
		ImageView twitterImageView = view.findViewById(R.id.social_twitter);

		mUpgradeBtn = view.findViewById(R.id.upgrade);
		final TextView tvDevelopedBy = view.findViewById(R.id.developer);
		Button contributionsButton = view.findViewById(R.id.show_contributions);
		// A click on this button recreates the host activity, which rebuilds this fragment along
		// with it.
		setupPrivacySetting(view);
		contributionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContributions();
			}
		});
		// The developer name fills the format argument of the resource string.
		tvDevelopedBy.setText(mContext.getResources().getString(R.string.uiAbout_developedBy, "Alex Sample"));
		String versionName = AppHelper.getVersionName(mContext);
		// Example: a version name of 2.1 is shown as v2.1.
		tvAppVersion.setText("v" + versionName);
		if (App.isPro()) {
			mUpgradeBtn.setVisibility(View.GONE);
		}

		facebookImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.openURL(mContext, "www.facebook.com/exampledeveloper");
			}
		});

		googleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.openURL(mContext, "plus.google.com/000000000000000000000");
			}
		});

		twitterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.openURL(mContext, "twitter.com/exampledeveloper");
			}
		});


		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MarketHelper.showProductPage(mContext);
			}
		});
		contactUsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL, PackageHelper.getAppLabel(mContext));
			}
		});
		legalNoticesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLegalNotices();
			}
		});
	}
	

	private void setupPrivacySetting(View view) {
		final Button gdpr = view.findViewById(R.id.gdpr);
		gdpr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().recreate();
			}
		});
	}
	
	private void showContributions() 
	{
		// Icon id 0 is passed, and the dialog keeps the OK button that createDialog sets.
		MsgDialog.createDialog(getActivity(), getString(R.string.uiAbout_contributions), getString(R.string.uiAbout_contributionsText), 0).show();
	}

	private void showLegalNotices() 
	{
		MsgDialog.createDialog(getActivity(), getString(R.string.uiAbout_legalNotices), getString(R.string.uiAbout_legalNoticesText), 0).show();
	}
}
