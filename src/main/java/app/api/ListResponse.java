/*
 * Maps a list response whose data is a list of entries, each pairing an integer id with a score.
 */
package app.api;

import java.util.List;

import json.JsonField;
import net.BaseResponse;

public class ListResponse extends BaseResponse<ListResponse.ListData> {
    public static class ListData {
        @JsonField("")
        public List<ListEntry> entries;
    }

    public static class ListEntry {
        @JsonField("")
        public int id;

        @JsonField("")
        public int score;
    }

}
