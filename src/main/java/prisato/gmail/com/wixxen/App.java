package prisato.gmail.com.wixxen;

import android.app.Application;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class App extends Application {

    /**
     * Puts a banner ad view into the given layout and loads an ad on it.
     */
    public void loadAd(LinearLayout layout) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
