/*
 * Pairs a loaded ad with the request that produced it; both fields are fixed at construction.
 */
package adapi;

// 一次请求加载到的广告
public class AdResponse<T> {
    public final AdLoadable ad;
    public final AdRequest request;

    public AdResponse(AdLoadable ad, AdRequest request) {
        this.ad = ad;
        this.request = request;
    }
}
