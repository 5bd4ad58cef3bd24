/*
 * Message carrying a list of SKU strings. The constructor sets a decoded type and a payload whose
 * skuList stays null until assigned.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

import java.util.List;

public class SkuListRequest extends GenericMessage<SkuListRequest.SkuListData> {
    public SkuListRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new SkuListData();
    }

    public static class SkuListData {
        @Labeled("")
        public List<String> skuList;
    }
}
