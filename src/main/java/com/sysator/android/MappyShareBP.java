package com.sysator.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;

/**
 * Share menu: a title and three options whose labels come from ButtonList, separated by '|'.
 * Each option returns its index as the result, with MenuIndex in the result intent.
 */
public class MappyShareBP extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_menu);

        Intent intent = getIntent();
        ((TextView)findViewById(R.id.title)).setText(intent.getStringExtra("Title"));
        String buttonList = intent.getStringExtra("ButtonList");
        // Trailing empty labels are dropped: "a|b|" gives two labels and a blank third button.
        // Labels past the third are ignored.
        String[] labels = buttonList == null ? new String[0] : buttonList.split("\\|");
        // The caller's MenuIndex (0 if absent) is echoed back in every result.
        Intent result = new Intent().putExtra("MenuIndex", intent.getIntExtra("MenuIndex", 0));

        int[] ids = { R.id.option1, R.id.option2, R.id.option3 };
        View.OnClickListener[] listeners = { new ShareFirstOptionListener(this, result),
                new ShareSecondOptionListener(this, result), new ShareThirdOptionListener(this, result) };
        for (int i = 0; i < ids.length; i++)
        {
            Button button = (Button)findViewById(ids[i]);
            button.setText(i < labels.length ? labels[i] : "");
            button.setOnClickListener(listeners[i]);
        }
    }
}
