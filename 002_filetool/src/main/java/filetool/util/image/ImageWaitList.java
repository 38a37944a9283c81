/*
 * Holds the queue of ImageComponents waiting to be loaded behind static methods that all go
 * through one private instance, so every caller shares the same list. Each list operation is
 * synchronized on that instance. The loader thread takes components from the front in FIFO order;
 * the list is null whenever it is empty after a remove or a clear, and add creates it again.
 */
package filetool.util.image;

import java.util.ArrayList;

public class ImageWaitList {
    private static ImageWaitList imageWaitList = new ImageWaitList();

    private ArrayList<ImageComponent> imageComponenter;

    public static void addImage(ImageComponent imageComponent) {
        imageWaitList.add(imageComponent);
    } // addImage

    public static void removeImage(ImageComponent imageComponent) {
        // The component is flagged to drop its load even if it is no longer in the list, for
        // example when the loader has already taken it.
        imageComponent.setDropLoad(true);
        imageWaitList.remove(imageComponent);
    } // removeImage

    public static ImageComponent getNextImage() {
        if (imageWaitList == null) {
            return null;
        }
        return imageWaitList.getNextImageLokal();
    } // getNextImage

    public static void clearImageWaitList() {
        if (imageWaitList == null) {
            return;
        }
        imageWaitList.toem();
    } // clearImageWaitList

    public static int size() {
        if (imageWaitList == null) {
            return 0;
        }
        return imageWaitList.sizeLokal();
    } // size


    private ImageWaitList() {
    } // ImageWaitList


    private synchronized void add(ImageComponent imageComponent) {
        if (imageComponenter == null) {
            imageComponenter = new ArrayList<ImageComponent>();
        }
        imageComponenter.add(imageComponent);
    } // add


    private synchronized void remove(ImageComponent imageComponent) {
        if (imageComponenter == null) {
            return;
        }
        imageComponenter.remove(imageComponent);
        // An emptied list is discarded, so null and empty mean the same thing to the other
        // methods.
        if (imageComponenter.size() == 0) {
            imageComponenter = null;
        }
    } // remove


    private synchronized ImageComponent getNextImageLokal() {
        if (imageComponenter == null) {
            return null;
        }

        if (imageComponenter.size() == 0) {
            return null;
        }

        // Removes from the front, so components load in the order they were added.
        return imageComponenter.remove(0);
    } // getNextImageLokal


    /**
     * Disposes every component still waiting, then discards the list, so none of them reaches the
     * loader.
     */
    private synchronized void toem() {
        if (imageComponenter == null) {
            return;
        }

        for (ImageComponent imageComponent : imageComponenter) {
            imageComponent.dispose();
        }

        imageComponenter = null;
    } // toem


    private synchronized int sizeLokal() {
        if (imageComponenter == null) {
            return 0;
        }

        return imageComponenter.size();
    } // sizeLokal

} // ImageWaitList
