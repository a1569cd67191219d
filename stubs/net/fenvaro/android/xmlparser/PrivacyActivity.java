// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the screen with the maker's
// privacy policy, whose text can't be had: a plain screen that says what it is.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyActivity extends Activity {

    public static void start(Context context, String url, boolean fromSettings) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Privacy policy");
        TextView text = new TextView(this);
        text.setText("Privacy policy (stand-in: the maker's policy page can't be had)");
        setContentView(text);
    }
}
