/*
 * Covers non-rewarded ads as a thin BaseAd over AdData; it passes every argument, including the
 * banner flag, straight to the superclass and adds only the AdLoadable type.
 */
package ads.inneractive;

import adapi.AdData;
import adapi.AdLoadable;
import adapi.AdListener;
import adapi.AdRequest;
import adapi.AdResponse;

import java.util.Map;

import org.json.JSONObject;

public class StandardAd
extends BaseAd<AdData>
implements AdLoadable
{
    public StandardAd(String id, JSONObject ad_config, Map<String,String> vendor_config, boolean banner, AdListener<AdResponse<AdData>> requester, AdRequest request)
    {
        super(id, ad_config, vendor_config, banner, requester, request);
    }
}
