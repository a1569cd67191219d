// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the feedback screen, whose
// server can't be had: a plain screen that says what it is.
package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

    public static void start(Context context, int theme) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Feedback");
        TextView text = new TextView(this);
        text.setText("Feedback (stand-in: the maker's feedback server can't be had)");
        setContentView(text);
    }
}
