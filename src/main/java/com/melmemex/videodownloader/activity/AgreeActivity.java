/*
 * Shows an agreement screen with two tappable views: the agree button moves on to the tutorial
 * screen and closes this one, while the terms text opens the terms screen on top and leaves this
 * screen in the back stack.
 */
package com.melmemex.videodownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.widget.CustomButton;
import com.melmemex.videodownloader.widget.CustomTextview;

public class AgreeActivity extends AppCompatActivity implements View.OnClickListener {

	private CustomButton btnAgree;
	private CustomTextview tvTermsOfUsage;

	private void initViews() {
		btnAgree = (CustomButton) findViewById(R.id.btnagree);
		tvTermsOfUsage = (CustomTextview) findViewById(R.id.tvtermsofusage);
		btnAgree.setOnClickListener(this);
		tvTermsOfUsage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnagree:
			startActivity(new Intent(AgreeActivity.this,
					VideoAppTutorialActivity.class));
			// Finishing here drops the agreement screen from the back stack, so Back from the
			// tutorial does not return to it.
			finish();
			break;

		case R.id.tvtermsofusage:
			startActivity(new Intent(AgreeActivity.this,
					TermsOfUsageActivity.class));
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
