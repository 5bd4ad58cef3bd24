/*
 * Singleton holding a Profile that starts empty rather than null.
 */
package profile;

// 服务器下发的用户资料
public class ProfileStore {

    private static final ProfileStore INSTANCE = new ProfileStore();

    public static class Profile {
        public String publicKey;
    }

    private volatile Profile data = new Profile();

    public static ProfileStore getInstance() {
        return INSTANCE;
    }

    public Profile getData() {
        return data;
    }

    public void setData(Profile data) {
        // Null is ignored, so getData never returns null.
        if (data != null) {
            this.data = data;
        }
    }
}
