/*
 * Shows a menu screen for two game modes: each mode's name in double size with its instructions in
 * italics below, plus the saved high scores for both modes. Scores are read from private shared
 * preferences each time the screen resumes. Two click handlers open State3 and State4 on top of
 * this screen.
 */
package prisato.gmail.com.wixxen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class State2 extends AppCompatActivity {

    /**
     * tv1 and tv2 show the mode names and instructions; tv3 and tv4 show the scores.
     */
    TextView tv1, tv2, tv3, tv4;
    LinearLayout layoutadView;
    App app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state2);

        tv1 = findViewById(R.id.textView1State2);
        tv2 = findViewById(R.id.textView2State2);
        tv3 = findViewById(R.id.textView3State2);
        tv4 = findViewById(R.id.textView4State2);


        SpannableString mode1name = new SpannableString(getResources().getString(R.string.mode1name));
        SpannableString mode1anl = new SpannableString(getResources().getString(R.string.mode1anleitung));
        SpannableString mode2name = new SpannableString(getResources().getString(R.string.mode2name));
        SpannableString mode2anl = new SpannableString(getResources().getString(R.string.mode2anleitung));

        // Each span covers the whole string with no flags: names render at twice the size and
        // instructions in italics.
        mode1name.setSpan(new RelativeSizeSpan(2f), 0, mode1name.length(), 0);
        mode1anl.setSpan(new StyleSpan(Typeface.ITALIC), 0, mode1anl.length(), 0);
        mode2name.setSpan(new RelativeSizeSpan(2f), 0, mode2name.length(), 0);
        mode2anl.setSpan(new StyleSpan(Typeface.ITALIC), 0, mode2anl.length(), 0);

        tv1.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);

        // TextUtils.concat keeps the spans of each part, so the name and the instructions keep
        // their styles across the line break.
        tv1.setText(TextUtils.concat(mode1name, "\n", mode1anl));
        tv2.setText(TextUtils.concat(mode2name, "\n", mode2anl));

        layoutadView=findViewById(R.id.adView);
        // The cast only works if the application class is App.
        app=(App)getApplicationContext();
        app.loadAd(layoutadView);


    }

    @Override
    protected void onPause(){
        super.onPause();


    }

    @Override
    protected void onResume(){
        super.onResume();
        // Scores are read here rather than in onCreate, so values saved while another activity was
        // in front show up on return; a missing key reads as 0.
        SharedPreferences pref = getSharedPreferences("GAMETREMORSCORE", Context.MODE_PRIVATE);
        tv3.setText("Mode 1: " + Integer.toString(pref.getInt("HSMODE1", 0))+" Points");
        // With HSMODE21 = 3 and HSMODE22 = 40 this shows "Mode 2: Level 3(40%)".
        tv4.setText("Mode 2: Level " + Integer.toString(pref.getInt("HSMODE21", 0))+ "("+ Integer.toString(pref.getInt("HSMODE22",0))+ "%)");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it fits the click-handler signature; this activity stays on the back stack
     * underneath State3.
     */
    public void onClick1State2(View view) {
        Intent intent = new Intent(this, State3.class);
        startActivity(intent);
    }

    public void onClick2State2(View view) {
        Intent intent = new Intent(this, State4.class);
        startActivity(intent);
    }
}
