/*
 * Message carrying a list of integer codes. The constructor sets a decoded type and a payload
 * whose codeList is null until the caller assigns a list.
 */
package app.model;

import app.annotations2.Labeled;

import app.codec.StringDecoder;

import app.model2.GenericMessage;

import java.util.List;

public class CodeListRequest extends GenericMessage<CodeListRequest.CodeListData> {
    public CodeListRequest() {
        type = StringDecoder.decode(new byte[]{}, "");
        data = new CodeListData();
    }

    public static class CodeListData {
        @Labeled("")
        public List<Integer> codeList;
    }
}
