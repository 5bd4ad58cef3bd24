package adapi;

// 请求方发起的一次广告请求，随结果交还请求方
public class AdRequest {
}
