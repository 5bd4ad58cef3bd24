package app.model2;

// 游戏服务器发来的消息：类型与原始 JSON 数据
public class ResponseMessage {
    public String type;
    /**
     * Raw JSON text. The receiver parses it according to type.
     */
    public String payload;
}
