// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the screen of the maker's other
// apps and games behind the gift entries. Without the server there is none to show: a plain
// screen that says what it is.
package net.fenvaro.android.xmlparser.gift;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GiftWithGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Gifts");
        TextView text = new TextView(this);
        text.setText("Gifts: the maker's apps and games (stand-in: none without the maker's server)");
        setContentView(text);
    }
}
