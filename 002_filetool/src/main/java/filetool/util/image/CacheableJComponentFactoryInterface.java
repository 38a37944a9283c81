/*
 * Builds a cacheable component for a file, given its event listener.
 */
package filetool.util.image;

public interface CacheableJComponentFactoryInterface {
	public CacheableJComponentInterface create(String fileName, CacheableJComponentListenerInterface jComponentListener);
}
