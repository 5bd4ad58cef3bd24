/*
 * Callback a requester implements to receive either a loaded result or a failure message.
 */
package adapi;

// 广告请求方接收加载结果
public interface AdListener<T> {
    void onLoaded(T response);

    void onFailed(String error);
}
