/*
 * Stand-in for an ad network's banner (not rebuilt): a plain 50 dp strip that says "AD".
 */
package ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {
    public BannerView(Context context) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(0xff000000);
        setBackgroundColor(0xffffcc00);
        setHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}
