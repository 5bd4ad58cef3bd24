/*
 * Wraps one Inneractive ad spot per instance. The constructor sends the spot's request outcome to
 * the requester, load asks the spot for an ad by the stored id, and show stores the caller's
 * callback before displaying. A successful request gives the requester an AdResponse holding this
 * ad and the original request. A failure passes the SDK's error string straight through.
 * Subclasses reach the spot and the callback through the protected fields.
 */
package ads.inneractive;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import adapi.AdListener;
import adapi.AdLoadable;
import adapi.AdRequest;
import adapi.AdResponse;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAd<T>
implements AdLoadable
{
    protected final InneractiveAdSpot spot = new InneractiveAdSpot();
    protected T callback;
    private final String id;

    public BaseAd(String id, JSONObject ad_config, Map<String,String> vendor_config, boolean banner, final AdListener<AdResponse<T>> requester, final AdRequest request)
    {
        this.id = id;
        // The request listener is installed here, before any load call, so a reply to requestAd
        // always has a listener to reach.
        this.spot.setRequestListener(new InneractiveAdSpot.RequestListener()
        {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot)
            {
                requester.onLoaded(new AdResponse<T>(BaseAd.this, request));
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, String error)
            {
                requester.onFailed(error);
            }
        });
    }

    @Override
    public void load()
    {
        this.spot.requestAd(this.id);
    }

    public boolean isReady()
    {
        return this.spot.isReady();
    }

    public void show(T callback)
    {
        // The callback is set before the spot is shown, so subclass code that runs once display
        // starts finds it already in place.
        this.callback = callback;
        this.spot.show();
    }
}
