/*
 * Callbacks a cacheable component uses to report prefetch, unavailability, duration and size, end
 * of media, and load failure.
 */
package filetool.util.image;

public interface CacheableJComponentListenerInterface {

	public void eventPrefetchCompleteEvent();
	public void eventResourceUnavailableEvent();
	public void eventDurationUpdateEvent(long duration, int resizeWidth, int resizeHeight);
	public void eventEndOfMediaEvent(boolean animationRun);

	public void loadFailed();

}
