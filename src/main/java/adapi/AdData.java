package adapi;

// 展示广告时请求方交给广告的回调
public interface AdData {
}
