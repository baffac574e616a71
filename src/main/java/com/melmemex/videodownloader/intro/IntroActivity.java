/*
 * Shows the intro pager and leads on to MainActivity. onCreate inflates the layout, attaches an
 * IntroPagerAdapter to the ViewPager and registers this activity as the start button's click
 * listener. onClick then acts only on that button's id.
 */
package com.melmemex.videodownloader.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melmemex.videodownloader.AppInsta;
import com.melmemex.videodownloader.R;
import com.melmemex.videodownloader.activity.MainActivity;
import com.melmemex.videodownloader.intro.adapter.IntroPagerAdapter;
import com.melmemex.videodownloader.widget.CustomButton;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager pager;
    private CustomButton startButton;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btngetstart) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the intro from the back stack, so pressing Back in MainActivity
            // does not return here.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        pager = (ViewPager) findViewById(R.id.viewpager);
        startButton = (CustomButton) findViewById(R.id.btngetstart);

        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(introPagerAdapter);

        startButton.setOnClickListener(this);

        // This is written on every creation, before the user taps start, so the flag is cleared as
        // soon as the intro is shown.
        AppInsta.getInstance().getPreferences().put("isfirsttime", false);

    }
}
