/*
 * Describes a category listing: CategoryData holds a status and the categories. Each category has
 * an id, a list of options and stats that reuse ConfigResponse.TimeRange. Each option carries a
 * name, an icon URL and a link.
 */
package app.api;

import java.util.List;

import json.JsonField;
import net.BaseResponse;

public class CategoryResponse extends BaseResponse<CategoryResponse.CategoryData> {
    public static class CategoryData {

        @JsonField("")
        public int status;

        @JsonField("")
        public List<Category> categories;
    }

    public static class Category {
        @JsonField("")
        public int id;

        @JsonField("")
        public List<Option> options;

        @JsonField("")
        public ConfigResponse.TimeRange stats;
    }

    public static class Option {
        @JsonField("")
        public String name;

        @JsonField("")
        public String iconUrl;

        @JsonField("")
        public String link;
    }

}
