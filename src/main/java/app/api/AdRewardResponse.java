/*
 * Carries a reward result made of a status and the AdItem it concerns, reusing the ad item model.
 */
package app.api;

import json.JsonField;
import net.BaseResponse;

public class AdRewardResponse extends BaseResponse<AdRewardResponse.AdRewardData> {

    public static class AdRewardData {
        @JsonField("")
        public int status;

        @JsonField("")
        public AdResponse.AdItem item;
    }

}
