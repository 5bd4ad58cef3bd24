/*
 * Anything that can start loading an ad through one no-argument call.
 */
package adapi;

// 可加载的广告
public interface AdLoadable {
    void load();
}
