/*
 * Shows one image file as an AWT component and loads it through a state machine kept in setState.
 * Moving to WAITING queues the component in ImageWaitList and makes sure one of three shared
 * loader threads exists; the load itself runs in udfoerLoad, which decodes through the toolkit
 * with a shared MediaTracker and a watching ImageConsumer, falls back to BMPLoader, and ends in
 * setLoadingDone with a final state and an event to the listeners. paint draws by state, fitting
 * and optionally zooming the image. Animation runs either through the toolkit via
 * eventImageUpdate, paced against a CacheElement, or, with useNewAnimation, through a frame thread
 * using ImageUtil data.
 */
package filetool.util.image;

import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.event.ActionList;
import arcommon.exception.MyLog;
import arcommon.image.ImageUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOException;

public class ImageComponent extends Component {
   
   /**
    * Action commands passed to listeners by fireActionListeners, one per outcome of a load or a
    * display change.
    */
   public static final String EVENT_LOADING                              = "Loading";
   public static final String EVENT_INSUFFICIENT_MEMORY_TO_LOAD          = "Insufficient memory to load";
   public static final String EVENT_DROPPET                              = "Load droppet";
   public static final String EVENT_LOAD_FAILED_FILE_DOES_NOT_EXIST      = "Load failed: File doesn't exist";
   public static final String EVENT_LOAD_FAILED                          = "Load failed";
   public static final String EVENT_LOADED                               = "Loaded";
   public static final String EVENT_ANIMATIONS_REPAINT                   = "Animations repaint";
   public static final String EVENT_SCALE_AENDRET                        = "Scale ændret";

   /**
    * Last ID handed out by getNextImageID; IDs start at 1 and keep images of different instances
    * apart in the shared tracker.
    */
   private static int                              nextImageID                      = 0;
   /**
    * One MediaTracker shared by all instances, created lazily by the first load with that
    * component as its owner.
    */
   private static java.awt.MediaTracker            tracker                          = null;
   /**
    * Size of imageComponentLoaderTraade, so at most three loader threads are held in slots at
    * once.
    */
   private static final int                        MAX_ANTAL_SAMTIDIG_IMAGE_LOADING = 3;

   /**
    * Values of bredde and hoejde: UKENDT means not known yet, NAN means the load failed or the
    * file was not found, so there is no size.
    */
   public static final int    DIMENSION_OK   =  0;
   public static final int    DIMENSION_UKENDT                  = -1;
   public static final int    DIMENSION_NAN                     = -2;
   
   /**
    * Values of animationLength, with the same meaning as the dimension values.
    */
   public static final int    LENGTH_NAN                        = -2;
   public static final int    LENGTH_UKENDT                     = -1;

   

   /**
    * States of a component; setState holds the allowed moves between them and isReady tells which
    * of them count as finished.
    */
   enum ImageComponentState {
      OPRETTET, WAITING, LOADING, LOADED, LOAD_FAILED, FINDES_IKKE,
      TEMPORAERT_FRIGIVET, INSUFFICIENT_MEMORY_TO_LOAD, DROPPET, DISPOSED,
   };
   
   /**
    * Whether the image is animated: UKENDT until decoding or animation data tells, NAN when it
    * could not be decided.
    */
   public enum Animation {
      ANIMATION_TRUE,
      ANIMATION_FALSE,
      ANIMATION_UKENDT,
      ANIMATION_NAN,
   }

   
   /**
    * Synchronized on the class so concurrent loads never get the same ID; the first call returns
    * 1.
    */
   private static synchronized int getNextImageID() {
      return ++nextImageID;
   }

   /**
    * Fixed slots for the current loader threads; addToWaitForImageList fills or replaces them and
    * also locks on this array.
    */
   private static ImageComponentLoaderTraad[] imageComponentLoaderTraade    = new ImageComponentLoaderTraad[MAX_ANTAL_SAMTIDIG_IMAGE_LOADING];
   // Udskiftede loader-tråde, som stadig kan være i live
   private static ArrayList<ImageComponentLoaderTraad> gammleImageComponentLoaderTraade;

   private static int antalIkkeDisposedImages = 0;
   
   /**
    * Counted once for each image created in udfoerLoad, and once more after a BMPLoader retry,
    * because the failed first image was counted down before it.
    */
   private static synchronized void incAntalIkkeDisposedImages(ImageComponent ic) {
      antalIkkeDisposedImages++;
   }
   
   /**
    * Called only from frigivImage when it actually releases an image; a negative count means a
    * release without a matching increment and is printed with its source line.
    */
   private static synchronized void decAntalIkkeDisposedImages(ImageComponent ic) {
      antalIkkeDisposedImages--;
      if (antalIkkeDisposedImages < 0) {
         Util.printMessageWithSourceLine("antalIkkeDisposedImages: " + antalIkkeDisposedImages);
      }
   }
   
   public static synchronized int getAntalIkkeDisposedImages() {
      return antalIkkeDisposedImages;
   }

   /**
    * Counts the slots holding a loader thread that is still alive, 0 to 3; empty slots are
    * skipped.
    */
   public static int getImageComponentLoaderTraadeAlive() {
      if (imageComponentLoaderTraade == null) return 0;
      int c = 0;
      for (int i=0; i<imageComponentLoaderTraade.length; i++) {
         if (imageComponentLoaderTraade[i] != null && imageComponentLoaderTraade[i].isAlive()) {
            c++;
         }
      }
      return c;
   }
   
   /**
    * Blocks on each current loader thread and then on each replaced one until it stops or its
    * timeout passes; replaced threads are dropped from their list as they are handled, current
    * ones stay in their slots.
    */
   public static void stopLoadTraadeOghaengTilStoppet() {

      if (imageComponentLoaderTraade != null) {
         for (int i=0; i<imageComponentLoaderTraade.length; i++) {
            if (imageComponentLoaderTraade[i] != null) {
               imageComponentLoaderTraade[i].blockUntilStoppedWithTimeout();
            }
         }
      }
      
      if (gammleImageComponentLoaderTraade != null) {
         for (Iterator<ImageComponentLoaderTraad> i = gammleImageComponentLoaderTraade.iterator(); i.hasNext(); ) {
            ImageComponentLoaderTraad ilt = i.next();
            ilt.blockUntilStoppedWithTimeout();
            i.remove();
         }
      }

   }
   
   /**
    * Default for useNewAnimation, copied into each instance when it is created.
    */
   private static boolean useNewAnimationStatic = false;

   /**
    * Forwards toolkit image updates to eventImageUpdate; it is passed to drawImage on the toolkit
    * animation path, so frame pacing goes through this class without overriding
    * Component.imageUpdate, which eventImageUpdate still calls at its end.
    */
   private class MyImageObserver implements ImageObserver {
      @Override
      public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
         return eventImageUpdate(img, infoflags, x, y, width, height);
      }
   }

   /**
    * Drive the frame thread: with animationRun off the thread stops on its next pass, with
    * animationLoop off it stops after the last frame.
    */
   private boolean animationRun = true;
   private boolean animationLoop = true;
   private boolean useNewAnimation = useNewAnimationStatic;
   /**
    * Time of the last toolkit frame in eventImageUpdate, used to measure the gap to the next
    * frame.
    */
   private long animationTime;
   /**
    * Set once two frames arrive less than 10 ms apart; from then on gaps are no longer measured
    * and every frame is slowed by 75 ms.
    */
   private boolean animationPaused;
   /**
    * Milliseconds the frame thread sleeps after the last frame before it wraps to frame 0.
    */
   private int animationLoopSleep;
   
   /**
    * Decoded image, null until loaded and after frigivImage; every image put here by udfoerLoad is
    * counted in antalIkkeDisposedImages.
    */
   private Image    img;
   /**
    * ID under which img is registered in the shared MediaTracker during a load.
    */
   private int      imageID;
   private URL      url;
   private String   filnavn;
   
   private ImageComponentState    state;
   
   /**
    * When set, a queued load ends as DROPPET without reading the file.
    */
   private boolean  dropLoad;
   
   /**
    * When set, paint fits the image into the area keeping its aspect ratio; otherwise it stretches
    * it over the area.
    */
   private boolean  scale;
   /**
    * Text painted in LOAD_FAILED, built by setLoadingDone from the tracker's error objects.
    */
   private String   fejlBesked;
   private transient ActionList    actionList;
   /**
    * Image size in pixels, or one of the DIMENSION values.
    */
   private int      bredde;
   private int      hoejde;
   private Animation animation;
   
   /**
    * Total length from the animation data, or one of the LENGTH values; filled lazily by
    * getAnimationLength.
    */
   private int      animationLength;
   /**
    * Frames and delays read by ImageUtil for the frame thread and getAnimationLength; null until
    * read.
    */
   private ImageUtil.AnimationData animationData;
   private MyThread animationThread;
   /**
    * Frame shown by the frame thread; paint draws frames 0 up to and including this index.
    */
   private int     animationImageIndex;
   /**
    * Completed loops, raised by the frame thread and addAnimationLoop and reset when the animation
    * is restarted.
    */
   private int     animationLoopCount;
   /**
    * Time the current toolkit animation loop started, 0 while not started.
    */
   private long     animationLoopStartTime;

   /**
    * Set when the last decoded row is plain gray, the tracker reports ERRORED, toolkit frames
    * arrive too fast or the animation data is malformed.
    */
   private boolean  indholdsFejl;
   
   /**
    * Zoom rectangle in component coordinates, used by paint only while zoom and scale are both
    * set.
    */
   private boolean  zoom;
   private int      zoomTopX;
   private int      zoomTopY;
   private int      zoomSizeX;
   private int      zoomSizeY;
   
   private MyImageObserver myImageObserver = new MyImageObserver();

   /**
    * Set by the ImageConsumer, on the decoding thread, once it has seen a final status; udfoerLoad
    * polls it.
    */
   private boolean imageConsumerComplete;



   /**
    *  Konstruktion
    */
   public ImageComponent(String filnavn) {
      // setFilnavn also derives the URL, so paint's URL check holds for both constructors.
      setFilnavn(filnavn);
      init();
   }
   
   public ImageComponent(URL url) {
      setUrl(url);
      init();
   }

   /**
    * Resets to an unloaded image, then moves from OPRETTET to WAITING, which queues the load
    * straight from the constructor.
    */
   private void init() {
      img = null;
      state = ImageComponentState.OPRETTET;
      scale = true;
      bredde = -1;
      hoejde = -1;
      animation = Animation.ANIMATION_UKENDT;
      animationLength = LENGTH_UKENDT;
      setState(ImageComponentState.WAITING);
      
   }
   
   /**
    * Checks the move against the allowed transitions of the current state and throws on any other;
    * DISPOSED has no case, so once disposed any different state throws. A move to the same state
    * returns at once with no side effect, which lets udfoerLoad be run again while LOADING. After
    * the move, entering WAITING queues a load and entering TEMPORAERT_FRIGIVET releases the image.
    */
   void setState(ImageComponentState state) {
      if (this.state == state) return;

      switch (this.state) {
      
         // Because OPRETTET allows every move, writing state = OPRETTET directly and then calling
         // setState is how setFilnavn restarts the cycle.
         case OPRETTET:
            // Alle tilstande tilladt
         break;
         
         case WAITING:
            if (
                     state == ImageComponentState.FINDES_IKKE ||
                     state == ImageComponentState.LOADING ||
                     state == ImageComponentState.TEMPORAERT_FRIGIVET ||
                     state == ImageComponentState.LOAD_FAILED
                     ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt: " + state);
            }
         break;

         // A running load may end in any state except a move back to WAITING.
         case LOADING:
            if (state == ImageComponentState.WAITING) {
               throw new RuntimeException("Ikke tilladt: " + state);
            }
         break;

         case LOADED:
            if (
                  state == ImageComponentState.TEMPORAERT_FRIGIVET ||
                  state == ImageComponentState.DISPOSED ||
                  state == ImageComponentState.LOADING
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt: " + state);
            }
         break;

         case LOAD_FAILED:
            if (
                  state == ImageComponentState.TEMPORAERT_FRIGIVET ||
                  state == ImageComponentState.DISPOSED ||
                  state == ImageComponentState.LOADING
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt: " + state);
            }
         break;
         
         // FINDES_IKKE may go back to WAITING, which paint does once the file exists.
         case FINDES_IKKE:
            if (
                  state == ImageComponentState.WAITING ||
                  state == ImageComponentState.LOADED ||
                  state == ImageComponentState.LOADING ||
                  state == ImageComponentState.TEMPORAERT_FRIGIVET ||
                  state == ImageComponentState.DISPOSED
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt: " + state);
            }
         break;
         
         case TEMPORAERT_FRIGIVET:
            if (
                  state == ImageComponentState.WAITING ||
                  state == ImageComponentState.LOADING ||
                  state == ImageComponentState.LOAD_FAILED
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt " + state);
            }
         break;

         case INSUFFICIENT_MEMORY_TO_LOAD:
            if (
                  state == ImageComponentState.WAITING ||
                  state == ImageComponentState.DISPOSED ||
                  state == ImageComponentState.LOAD_FAILED
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt " + state);
            }
            break;

         case DROPPET:
            if (
                  state == ImageComponentState.WAITING ||
                  state == ImageComponentState.DISPOSED
                  ) {
               // Ok
            } else {
               throw new RuntimeException("Ikke tilladt " + state);
            }
         break;
         
         // Also reached from DISPOSED, since it has no case of its own.
         default: 
            MyLog.logError();
            throw new RuntimeException("Ukendt " + this.state);
      }
      
      this.state = state;
      
      switch (this.state) {
         case WAITING:
            addToWaitForImageList();
         break;
         
         case TEMPORAERT_FRIGIVET:
            frigivImage();
         break;

         default:
         break;
      }
      
   }

   private ImageComponentState getState() {
      return state;
   }

   /**
    * True once a load has reached an end state, including every failure state, DROPPET and
    * TEMPORAERT_FRIGIVET; false while waiting or loading, and for DISPOSED, which is also printed.
    */
   public boolean isReady() {
      boolean tilbage;
      ImageComponentState state = getState();
      switch (state) {
         case OPRETTET:
            tilbage = false;
         break;

         case WAITING:
            tilbage = false;
         break;
         
         case LOADING:
            tilbage = false;
         break;

         case LOADED:
            tilbage = true;
         break;
         
         case LOAD_FAILED:
            tilbage = true;
         break;

         case FINDES_IKKE:
            tilbage = true;
         break;

         case TEMPORAERT_FRIGIVET:
            tilbage = true;
            break;

         case INSUFFICIENT_MEMORY_TO_LOAD:
            tilbage = true;
         break;

         case DROPPET:
            tilbage = true;
         break;
         
         case DISPOSED:
            System.out.println("DISPOSED: " + toString());
            tilbage = false;
            break;

         default: 
            throw new RuntimeException("Ukendt state " + getState());
      }
      
      return tilbage;

      
   }
   
   public boolean isImageLoaded() {
      return getState() == ImageComponentState.LOADED;
   }

   /**
    * True only when the load has ended and animation has been decided, including the NAN case.
    */
   public boolean isAnimationReady() {
      if (!isReady()) {
         return false;
      }
      boolean tilbage;
      if (animation == Animation.ANIMATION_UKENDT) {
         tilbage = false;
      } else {
         tilbage = true;
      }
      
      return tilbage;
   }



   public boolean isLoadFailedDueToInsufficientMemory() {
      return state == ImageComponentState.INSUFFICIENT_MEMORY_TO_LOAD;
   }

   /**
    * Valid only after a low-memory failure; the move to WAITING queues a new load through
    * setState.
    */
   public void reloadDueToInsufficientMemory() {
      if (!isLoadFailedDueToInsufficientMemory()) {
         throw new RuntimeException("!isLoadFailedDueToInsufficientMemory()");
      }
      setState(ImageComponentState.WAITING);
   }
   

   /**
    * Queues this component, then creates at most one loader thread: the first empty slot gets one,
    * otherwise the first slot whose thread is dead or stopping is replaced. The replaced thread
    * goes to the old list so stopLoadTraadeOghaengTilStoppet can wait for it, and dead old threads
    * are pruned here. If all three slots hold live threads that are not stopping, nothing is
    * created.
    */
   private void addToWaitForImageList() {
      ImageWaitList.addImage(this);
      synchronized (imageComponentLoaderTraade) {
         for (int i=0; i<imageComponentLoaderTraade.length; i++) {
            if (imageComponentLoaderTraade[i] == null) {
               imageComponentLoaderTraade[i] = new ImageComponentLoaderTraad();
               break;
            } else if (!imageComponentLoaderTraade[i].isAlive() || imageComponentLoaderTraade[i].getErVedAtStoppe()) {
               // Den gamle tråd gemmes, og døde gamle tråde fjernes
               if (gammleImageComponentLoaderTraade == null) {
                  gammleImageComponentLoaderTraade = new ArrayList<>();
               }
               gammleImageComponentLoaderTraade.add(imageComponentLoaderTraade[i]);
               for (Iterator<ImageComponentLoaderTraad> i2 = gammleImageComponentLoaderTraade.iterator(); i2.hasNext();) {
                  ImageComponentLoaderTraad ilt = i2.next();
                  if (!ilt.isAlive()) {
                     i2.remove();
                  }
               }
               imageComponentLoaderTraade[i] = new ImageComponentLoaderTraad();
               break;
            }
         }
      }
   }

   /**
    * Loads the image while holding this component's lock. Low memory, dropLoad and a file that
    * does not exist each end the load before any image is created, so none of them touches the
    * image counter. Otherwise the toolkit image is decoded through the shared MediaTracker while
    * an ImageConsumer watches the same decode; a tracker error falls back to BMPLoader, and every
    * path past the early checks ends in setLoadingDone or the low-memory state.
    */
   synchronized void udfoerLoad() {
      try {
         // Also accepted when already LOADING, as in the re-run from setLoadingDone, because
         // setState ignores a move to the same state.
         setState(ImageComponentState.LOADING);

         opdater();
         fireActionListeners(EVENT_LOADING);

         if (CacheElement.lowMemory) {
            setState(ImageComponentState.INSUFFICIENT_MEMORY_TO_LOAD);
            fireActionListeners(EVENT_INSUFFICIENT_MEMORY_TO_LOAD);
            return;
         }

         if (dropLoad) {
            setState(ImageComponentState.DROPPET);
            fireActionListeners(EVENT_DROPPET);
            return;
         }

         // Only components with a file name are checked; sizes and animation become NAN so callers
         // can tell this case from a size not yet known.
         if (getFilnavn() != null && !new File(getFilnavn()).exists()) {
            setState(ImageComponentState.FINDES_IKKE);
            bredde = ImageComponent.DIMENSION_NAN;
            hoejde = ImageComponent.DIMENSION_NAN;
            animation = Animation.ANIMATION_NAN;
            fireActionListeners(EVENT_LOAD_FAILED_FILE_DOES_NOT_EXIST);
            return;
         }
         
         // Counted before the image exists; frigivImage is the matching decrement once img is
         // non-null.
         incAntalIkkeDisposedImages(this);

         // dispose moves to DISPOSED and drops all listeners; since DISPOSED allows no further
         // move, the state is written back to LOADING directly.
         if (img != null) {
            Util.printMessageWithSourceLine("img != null");
            dispose();
            state = ImageComponentState.LOADING;
         }

         img = getToolkit().createImage(url);
         
         // Reset before the consumer is attached, so the polling loop below waits for this decode
         // only.
         imageConsumerComplete = false;
         // This consumer watches the decode in parallel with the MediaTracker. Only IMAGEERROR,
         // SINGLEFRAMEDONE and STATICIMAGEDONE set imageConsumerComplete and detach it.
         img.getSource().addConsumer(new ImageConsumer() {

            // Height from setDimensions, -1 until known; used to find the last row and to tell
            // whether a failed decode got as far as its dimensions.
            private int height = -1;
            // Set once a frame or a static image completed, so a later IMAGEERROR leaves the
            // animation result alone.
            private boolean imageOk = false;

            public void setDimensions(int width, int height) {
               this.height = height;
            }

            public void setProperties(Hashtable<?, ?> props) {
            }

            public void setColorModel(ColorModel model) {
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
               // Only a delivery whose strip starts on the last row is checked, and every value in
               // the delivered array must equal the gray value for the flag to be set.
               if (y == height-1) {
                  // Nederste linje: helt grå betyder indholdsfejl
                  int color = 0x808080; // Grå
                  boolean ok = true;
                  for (int i=0; i<pixels.length; i++) {
                     if (color != pixels[i]) {
                        ok = false;
                        break;
                     }
                  }
                  if (ok) {
                     indholdsFejl = true;
                  }
               }
            }

            // Only the three final statuses set imageConsumerComplete and detach the consumer;
            // IMAGEABORTED is only printed and leaves the flag unset, and any status not listed
            // throws.
            public void imageComplete(int status) {
               switch (status) {
               
                  case ImageConsumer.IMAGEERROR: {
                     if (!imageOk) { 
                        // An error after the dimensions arrived while memory is close to the limit
                        // counts as running out of memory: the shared lowMemory flag is raised, so
                        // later loads stop at the check at the start of udfoerLoad.
                        if (height != -1 && CacheElement.closeToLowMemory) {
                           System.out.println("imageComplete: " + status + " => CacheElement.lowMemory = true;");
                           CacheElement.lowMemory = true;
                           setState(ImageComponentState.INSUFFICIENT_MEMORY_TO_LOAD);
                           fireActionListeners(EVENT_INSUFFICIENT_MEMORY_TO_LOAD);
                        } else if (animation == Animation.ANIMATION_UKENDT) {
                           animation = Animation.ANIMATION_NAN;
                           animationLength = ImageComponent.LENGTH_NAN;
                        } else {
                           Util.printMessageWithSourceLine("animation != Animation.ANIMATION_UKENDT");
                        }
                     }
                     imageConsumerComplete = true;
                     if (img != null) {
                        ImageProducer ip = img.getSource();
                        if (ip != null) {
                           ip.removeConsumer(this);
                        }
                     }
                     break;
                  }
                  
                  // Første frame af en animation er færdig
                  case ImageConsumer.SINGLEFRAMEDONE: {
                     imageOk = true;
                     animation = Animation.ANIMATION_TRUE;
                     imageConsumerComplete = true;
                     img.getSource().removeConsumer(this);
                     break;
                  }
         
                  // Et stillbillede er færdigt
                  case ImageConsumer.STATICIMAGEDONE: {
                     imageOk = true;
                     animation = Animation.ANIMATION_FALSE;
                     animationLength = ImageComponent.LENGTH_NAN;
                     imageConsumerComplete = true;
                     img.getSource().removeConsumer(this);
                     break;
                  }

                  case ImageConsumer.IMAGEABORTED: {
                     System.out.println("ImageConsumer.IMAGEABORTED");
                     break;
                  }
         
                  default:
                     throw new RuntimeException("status: " + status + ImageComponent.this);
   
               }
            }

            public void setHints(int hints) {
            }

         });

         // Created with the first loading component as its owner and kept for all later loads.
         if (tracker == null) {
            tracker = new MediaTracker(this);
         }

         imageID = getNextImageID();
         // Registering and starting the load happen under the class and tracker locks so
         // concurrent loads add their images one at a time; the wait below is outside both locks
         // so other loads can register meanwhile.
         synchronized (ImageComponent.class) {
            synchronized (tracker) {
               tracker.addImage(img, imageID);
               tracker.checkAll(true);
            }

            tracker.checkID(imageID, true);
         }

         // Blocks until the tracker sees this ID complete, aborted or errored, then reads its
         // status and errors before removing the image from the shared tracker.
         tracker.waitForID(imageID);
         int statusID = tracker.statusID(imageID, true);
         boolean error = tracker.isErrorID(imageID);
         Object[] errors = tracker.getErrorsID(imageID);
         synchronized (tracker) {
            tracker.removeImage(img, imageID);
         }

         // Vent på at ImageConsumer er færdig
         int count = 10000;  // 1 => Ca. 10 ms
         // At most 10000 polls of 10 ms, about 100 s; when the polls run out count ends at -1.
         while (!imageConsumerComplete && count-- > 0) {
            Util.sleep(10);
         }

         if (count <= 0) {
            Util.printMessageWithSourceLine("count <= 0 && !imageConsumerComplete");
         }

         // Without tracker errors the load counts as a success even if the status is ERRORED,
         // which only sets indholdsFejl; setLoadingDone then reads the size.
         if (!error) {
            if (statusID == MediaTracker.ERRORED) {
               Util.printMessageWithSourceLine("statusID == MediaTracker.ERRORED for " + getFilnavn());
               indholdsFejl = true;
            }
            setLoadingDone(false, new Object[0]);
            return;
         }

         // The failed toolkit image is released before the retry, which counts it down; a
         // successful retry counts up again.
         if (img != null) {
            frigivImage();
         }
         
         // A low-memory result from the consumer is final and skips the retry.
         if (isLoadFailedDueToInsufficientMemory()) {
            return;
         }

         // Forsøg igen med BMPLoader
         try {
            // An exception from BMPLoader, as opposed to an Error, reaches the outer catch below.
            img = BMPLoader.load(getFilnavn());
         } catch (OutOfMemoryError e) {
            setState(ImageComponentState.INSUFFICIENT_MEMORY_TO_LOAD);
            fireActionListeners(EVENT_INSUFFICIENT_MEMORY_TO_LOAD);
            return;
         } catch (Error e) {
            System.err.println("Image loading failed: " + e);
            setLoadingDone(true, errors);
            return;
         }

         // An image from BMPLoader is treated as static, so no animation length is kept.
         if (img != null) {
            animation = Animation.ANIMATION_FALSE;
            animationLength = ImageComponent.LENGTH_NAN;
            incAntalIkkeDisposedImages(this);
            setLoadingDone(false, new Object[0]);
            return;
         }

         setLoadingDone(true, errors);
      } catch (Exception e) {
         // Written directly so the setState to LOAD_FAILED inside setLoadingDone finds the same
         // state and returns; the exception is then rethrown wrapped.
         state = ImageComponentState.LOAD_FAILED;
         setLoadingDone(true, new Object[0]);
         throw new RuntimeException(e);
      }
      
   }

   /**
    * Final step of a load. On error the message concatenates the class names of the error objects,
    * or says the error is unknown when there are none, and the state becomes LOAD_FAILED with NAN
    * sizes. Without error, a null image fails with UKENDT sizes, a width or height of -1 releases
    * the image and runs udfoerLoad again, and only a known size gives LOADED.
    */
   private void setLoadingDone(boolean error, Object[] errors) {
      if (error) {
         fejlBesked = "";
         for (int i = 0; i < errors.length; i++) {
            fejlBesked += errors[i].getClass().getName();
         }

         if (fejlBesked.equals("")) {
            fejlBesked = "Unknown error loading image!";
         } else {
            fejlBesked = "Error loading image: " + fejlBesked;
         }

         if (img != null) {
            frigivImage();
         }

         bredde = ImageComponent.DIMENSION_NAN;
         hoejde = ImageComponent.DIMENSION_NAN;
         animation = Animation.ANIMATION_NAN;
         setState(ImageComponentState.LOAD_FAILED);

         fireActionListeners(EVENT_LOAD_FAILED);
      } else {

         if (img == null) {
            fejlBesked = "";
            bredde = ImageComponent.DIMENSION_UKENDT;
            hoejde = ImageComponent.DIMENSION_UKENDT;
            animation = Animation.ANIMATION_UKENDT;
            setState(ImageComponentState.LOAD_FAILED);

            fireActionListeners(EVENT_LOAD_FAILED);
            return;
         }

         bredde = img.getWidth(this);
         hoejde = img.getHeight(this);

         // udfoerLoad is re-entered from inside this call on the same thread and lock, and the
         // LOADING state it sets is already current.
         if (bredde == -1 || hoejde == -1) {
            // Dimensionerne er ukendte, load igen
            if (img != null) {
               frigivImage();
            }

            udfoerLoad();
            return;
         }
         
         setState(ImageComponentState.LOADED);
         fireActionListeners(EVENT_LOADED);

      }
      
      // Reached only by the error branch and by LOADED; the re-run and null-image branches return
      // before it.
      repaint();
   }

   @Override
   public void paint(Graphics g) {
      // Uses the component size minus one and no margins.
      paint(g, getWidth()-1, getHeight()-1, 0, 0);
   }

   /**
    * Centers the text from its font bounds: for width 200 and text 60 wide, x is 70, and the
    * baseline sits half a text height below the middle.
    */
   private void paintCentreretTekst(Graphics g, int comp_width, int comp_height, String s) {
      Rectangle2D r = g.getFont().getStringBounds(s, ((Graphics2D)g).getFontRenderContext());

      g.drawString(s, comp_width/2-(int) (r.getWidth()/2), comp_height/2+(int) (r.getHeight()/2));
   }

   /**
    * Draws the content for the current state inside comp_width by comp_height; in FINDES_IKKE it
    * may also queue a new load. Throws when no URL is set.
    */
   public void paint(Graphics g, int comp_width, int comp_height, int marginLeftRight, int marginTopBottom) {
      
      if (this.url == null) {
         throw new RuntimeException("url == null: " + getFilnavn());
      }

      switch (getState()) {
      
         case OPRETTET:
         case WAITING:
            paintCentreretTekst(g, comp_width, comp_height, "Waiting....");
         break;
            
         case LOADING:
            paintCentreretTekst(g, comp_width, comp_height, "Loading....");
         break;

         case LOADED: {
            int x;
            int y;
            int width;
            int height;
            
            // Fit keeping the aspect ratio: fit the height first, then the width if that is too
            // wide. For an 800x600 area and a 1600x900 image faktor is 600/900, giving a width of
            // 1066, too wide, so faktor becomes 800/1600 = 0.5, giving 800x450 drawn at x 0, y 75.
            if (scale) {

               float faktor = comp_height / ((float) hoejde);

               if (faktor * bredde > comp_width) {
                  faktor = comp_width / ((float) bredde);
               }

               int nyWidth = (int) (faktor * bredde);
               int nyHeight = (int) (faktor * hoejde);

               x = (comp_width - nyWidth) / 2;
               y = (comp_height - nyHeight) / 2;
               
               x += marginLeftRight;
               y += marginLeftRight;
               width = nyWidth - marginLeftRight*2;
               height = nyHeight - marginLeftRight - marginTopBottom;
               
               // zoomSize divided by faktor is the zoom rectangle in image pixels, and zoomFaktor
               // fits that into the area the same way. With faktor 0.5 and a 200x150 zoom the
               // region is 400x300 image pixels and zoomFaktor is 2, so the image is drawn four
               // times its fitted size and shifted by the scaled distance from its corner to the
               // zoom corner.
               if (zoom) {
                  float zoomFaktor = comp_height / (zoomSizeY/faktor);
                  if (zoomFaktor * (zoomSizeX/faktor) > comp_width) {
                     zoomFaktor = comp_width / (zoomSizeX/faktor);
                  }
                  x += -(int) ((zoomTopX-x) / faktor * zoomFaktor);
                  y += -(int) ((zoomTopY-y) / faktor * zoomFaktor);
                  
                  width = (int) (width / faktor * zoomFaktor);
                  height = (int) (height / faktor * zoomFaktor);
               }
               
            } else {
               width = comp_width - marginLeftRight*2;
               height = comp_height - marginLeftRight - marginTopBottom;
               x = marginLeftRight;
               y = marginLeftRight;
            }

            // On the frame thread path every frame from the first up to the current one is drawn
            // over the others, so frames covering only part of the image build on earlier ones;
            // the toolkit path draws img with an observer that drives its animation.
            if (useNewAnimation) {
               if (animationData == null) {
                  paintCentreretTekst(g, comp_width, comp_height, "Loading animation data...");
               } else {

                  for (int i=0; i<animationImageIndex+1; i++) {
                     g.drawImage(animationData.images[i], x, y, width, height, null);
                  }
                  
                  // While not running, a status line shows the frame number with its delay and the
                  // last frame number with the total length.
                  if (!animationRun) {
                     g.drawString("Image: " + animationImageIndex                                            +
                                  " (" + DateUtil.millisecondsDiffToString(animationData.delays[animationImageIndex], true) + ")" +
                                  " / " + (animationData.numberOfImages-1)                                   +
                                  " (" + DateUtil.millisecondsDiffToString(animationData.length, true) + ")" +
                                  (animationLoop?"":" (No loop)"),
                                  0, 50);
                  }
               }
            } else {
               g.drawImage(img, x, y, width, height, myImageObserver);
            }

            if (animationLoopCount > 0) {
               g.drawString("animationLoopCount: " + animationLoopCount, 0, 70);
            }
         }
         break;
         
         case LOAD_FAILED:
            if (fejlBesked != null && fejlBesked != "") {
               g.setColor(Color.red);
               paintCentreretTekst(g, comp_width, comp_height, fejlBesked);
               g.setColor(Color.black);
            }
         break;
         
         case FINDES_IKKE:
            // A missing file is checked again on each paint; when it appears the state moves
            // to WAITING, which queues a load.
            if (new File(getFilnavn()).exists()) {
               setState(ImageComponentState.WAITING);
            }
         break;

         case TEMPORAERT_FRIGIVET:
            paintCentreretTekst(g, comp_width, comp_height, "Kan p.t. ikke vises");
         break;
         
         default: 
            MyLog.logError("Ukendt state " + getState());
         break;
      }

   }
   
   /**
    * Consecutive updates without references in the cache entry and without any cache entry; each
    * allows 51 updates in a row before eventImageUpdate stops them.
    */
   private int missingInCacheCount = 0;
   private int ref0Count = 0;

   /**
    * Paces the toolkit's own animation against its CacheElement. Returning false tells the toolkit
    * to send no more updates: on abort, when the frame thread is in use, when the cache entry is
    * TEMPORAERT_FRIGIVET or DONT_LOAD_YET, and after more than 50 updates in a row without
    * references or without a cache entry. Otherwise it raises the repaint event for each new frame
    * and returns what Component.imageUpdate returns.
    */
   private boolean eventImageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      
      if ((infoflags & ImageObserver.ABORT) != 0) {
         return false;
      }
      if (useNewAnimation) {
         return false;
      }
      
      if (animationLoopStartTime == 0) {
         animationLoopStartTime = System.currentTimeMillis();
      }

      CacheElement ce = CacheElement.soegCacheElementICacheDontCreate(filnavn);

      if (ce != null) {

         missingInCacheCount = 0;

         if (ce.getState() == CacheElement.CacheElementState.TEMPORAERT_FRIGIVET || ce.getState() == CacheElement.CacheElementState.DONT_LOAD_YET) {
            animationLoopStartTime = 0;
            animationLoopCount = 0;
            return false;
         }

         // The post-increment lets counts 0 to 50 continue, so the 52nd update in a row without
         // references returns false.
         if (ce.getAntalRef() == 0) {
            animationLoopStartTime = 0;
            animationLoopCount = 0;
            if (ref0Count++ > 50) {
               return false;
            }
            return true;
         }
         
         ref0Count = 0;

         // Hands the thread delivering these updates to the cache entry.
         ce.setAnimationThread(Thread.currentThread());

         if ((infoflags & ImageObserver.FRAMEBITS) != 0) {
            // Frames der kommer for tæt efter hinanden markeres som indholdsfejl, ellers holdes mindst 30 ms mellem frames
            if (!animationPaused) {
               long now = System.currentTimeMillis();
               // For example a gap of 25 ms sleeps another 5 ms, while a gap of 8 ms sets
               // indholdsFejl and stops the measuring for good.
               if (animationTime != 0) {
                  long diff = now-animationTime;
                  if (diff<10) {
                     animationPaused = true;
                     indholdsFejl = true;
                     System.out.println("animationPaused: " + animationPaused + " => indholdsFejl for " + this);
                  } else if (diff<30) {
                     Util.sleep((int) (30 - diff));
                  }
               }
               animationTime = now;
            }
            if (animationPaused || ce.getIndholdsFejl()) {
               Util.sleep(75);
            }
         }
         
      } else {
         // When no cache entry is ever found, updates stop after 51 in a row and the file name is
         // logged.
         if (missingInCacheCount++ > 50) {
            Util.printMessageWithSourceLine("Missing in cache: " + filnavn);
            return false;
         }
      }

      if ((infoflags & (ImageObserver.FRAMEBITS)) != 0) {
         fireActionListeners(EVENT_ANIMATIONS_REPAINT);
      }

      // Component.imageUpdate repaints on new frames or a complete image and returns false once
      // the image is complete or aborted.
      return imageUpdate(img, infoflags, x, y, width, height);
   }
   
   public String getFilnavn() {
      return filnavn;
   }
   
   @Override
   public String toString() {
      return "state: " + state + " \"" + getFilnavn() + "\" (" + getClass() + ")";
   }

   /**
    * Listeners are notified even when the value does not change.
    */
   public void setScale(boolean s) {
      scale = s;
      opdater();
      fireActionListeners(EVENT_SCALE_AENDRET);
   }

   private void opdater() {
      this.invalidate();
      this.validate();
   }

   public boolean getScale() {
      return scale;
   }
   
   public int getBredde() {
      return bredde;
   }

   public int getHoejde() {
      return hoejde;
   }

   public Animation getAnimation() {
      return animation;
   }
   
   
   /**
    * Returns LENGTH_UKENDT until the load has ended, then reads the animation data once under this
    * component's lock and keeps the length. A read error for a file that no longer exists returns
    * UKENDT without storing it, so a later call tries again; a cause message starting with
    * "Unexpected block type " stores NAN and sets indholdsFejl; any other error is rethrown. With
    * useNewAnimation set, reading also starts the frame thread.
    */
   public int getAnimationLength() {
      if (!isReady()) {
         return ImageComponent.LENGTH_UKENDT;
      }
      
      synchronized (this) {
         if (animationLength == ImageComponent.LENGTH_UKENDT) {
            try {
               animationData = ImageUtil.getAnimationData(getFilnavn());
               animationLength = animationData.length;
               
               if (animationData.delayBugFound) {
                  indholdsFejl = true;
               }
               if (useNewAnimation) {
                  startAnimationThread();
               }
            } catch (RuntimeException e) {
               if (!FileUtil.exists(getFilnavn())) return ImageComponent.LENGTH_UKENDT;
               Throwable cause = e.getCause();
               if (cause == null) throw(e);
               String message = cause.getMessage();
               if (message != null && message.startsWith("Unexpected block type ")) {
                  Util.printMessageWithSourceLine(message + "\n    " + getFilnavn());
                  animationLength = ImageComponent.LENGTH_NAN;
                  indholdsFejl = true;
               } else {
                  throw(e);
               }
            }
         }
      }
      return animationLength;
   }
   
   /**
    * At most one frame thread per component; a live one is kept.
    */
   private void startAnimationThread() {
      if (animationThread != null && animationThread.isAlive()) {
         return;
      }
      
      animationThread = new MyThread("Animation thread") {
         // Each pass loads the data if needed and shows one frame; it stops when running is off or
         // the cache entry is TEMPORAERT_FRIGIVET, DONT_LOAD_YET or without references. Past the
         // last frame it sleeps animationLoopSleep and wraps to 0 when looping, otherwise turns
         // running off so the next pass stops. With three frames, index 2 gives 2+1 >= 3 and wraps
         // to 0, while index 1 moves to 2. It then repaints and sleeps that frame's delay.
         public void doLoop() {
            if (useNewAnimation) {
               loadAnimationData();
            }
            if (animationRun && useNewAnimation) {
               CacheElement ce = CacheElement.soegCacheElementICacheDontCreate(filnavn);
               if (ce != null) {
                  if (ce.getState() == CacheElement.CacheElementState.TEMPORAERT_FRIGIVET || ce.getState() == CacheElement.CacheElementState.DONT_LOAD_YET) {
                     requestToStop();
                     return;
                  }

                  if (ce.getAntalRef() == 0) {
                     requestToStop();
                     return;
                  }
               }
               if (animationImageIndex+1 >= animationData.images.length) {
                  if (animationLoop) {
                     Util.sleep(animationLoopSleep);
                     animationLoopCount++;
                     animationImageIndex = 0;
                  } else {
                     animationRun = false;
                  }
               } else {
                  animationImageIndex++;
               }
               animationRepaint();
               Util.sleep(animationData.delays[animationImageIndex]);
            } else {
               requestToStop();
            }
         }

         // Reads the frames once; when reading fails the component falls back to the toolkit
         // animation, printing the stack trace unless the cause is missing or an IIOException. The
         // repaints show the loading text first and the result after.
         private void loadAnimationData() {
            if (animationData != null) {
               return;
            }
            animationRepaint();
            try {
               animationData = ImageUtil.getAnimationData(getFilnavn());
            } catch (RuntimeException e) {
               // Kan animationen ikke læses, bruges den gamle animation
               if (e.getCause() == null || e.getCause().getClass() == IIOException.class) {
                  useNewAnimation = false;
                  animationRepaint();
                  return;
               } else {
                  e.printStackTrace();
                  useNewAnimation = false;
                  animationRepaint();
                  return;
               }
            }
            animationRepaint();
         }
      };
      
      animationThread.start();
   }

   /**
    * Repaints this component and raises EVENT_ANIMATIONS_REPAINT for listeners.
    */
   private void animationRepaint() {
      repaint();
      fireActionListeners(ImageComponent.EVENT_ANIMATIONS_REPAINT);
   }

   public boolean getUseNewAnimation() {
      return useNewAnimation;
   }

   /**
    * Switching on starts the frame thread and clears the toolkit loop time; switching off stamps
    * the loop start time with now. The loop count resets either way.
    */
   public void setUseNewAnimation(boolean b) {
      useNewAnimation = b;
      animationRepaint();
      animationLoopCount = 0;
      if (useNewAnimation) {
         startAnimationThread();
         animationLoopStartTime = 0;
      } else {
         animationLoopStartTime = System.currentTimeMillis();
      }
   }

   public int getAnimationImageIndex() {
      return animationImageIndex;
   }

   /**
    * Ignored until frames are read; the index is clamped to the last frame, so 9 with 5 frames
    * becomes 4. Moving to a new frame switches to the frame thread.
    */
   public void setAnimationImageIndex(int n) {
      if (animationData == null) return;
      if (n >= animationData.numberOfImages) {
         n = animationData.numberOfImages -1;
      }
      if (animationImageIndex == n) return;
      animationImageIndex = n;
      animationRepaint();
      useNewAnimation = true;
      startAnimationThread();
   }
   
   public boolean getAnimationRun() {
      return animationRun;
   }

   /**
    * Restarting a non-looping animation that stopped on its last frame rewinds to frame 0 and
    * clears the loop count; any change switches to the frame thread, which stops on its next pass
    * if running is off.
    */
   public void setAnimationRun(boolean b) {
      if (animationRun == b) return;
      animationRun = b;
      if (animationRun && !animationLoop && animationData != null && animationImageIndex+1 >= animationData.images.length) {
         animationImageIndex = 0;
         animationLoopCount = 0;
      }
      animationRepaint();
      useNewAnimation = true;
      startAnimationThread();
   }

   public boolean getAnimationLoop() {
      return animationLoop;
   }
   
   /**
    * A changed value switches to the frame thread, which checks it when it passes the last frame.
    */
   public void setAnimationLoop(boolean b) {
      if (animationLoop == b) return;
      animationLoop = b;
      useNewAnimation = true;
      startAnimationThread();
   }

   public int getAnimationLoopSleep() {
      return animationLoopSleep;
   }

   /**
    * The new pause applies at the frame thread's next wrap to frame 0.
    */
   public void setAnimationLoopSleep(int animationLoopSleep) {
      if (this.animationLoopSleep == animationLoopSleep) return;
      this.animationLoopSleep = animationLoopSleep;
      useNewAnimation = true;
      startAnimationThread();
   }
   
   public long getAnimationLoopStartTime() {
      return animationLoopStartTime;
   }

   /**
    * Counts a finished loop and starts timing the next one.
    */
   public void addAnimationLoop() {
      animationLoopCount++;
      animationLoopStartTime = System.currentTimeMillis();
   }
   
   public boolean getIndholdsFejl() {
      return indholdsFejl;
   }

   /**
    * Releases the image and listeners when the component is collected; an image still held is
    * printed first.
    */
   @Override
   protected void finalize() throws Throwable {
      if (img != null) {
         Util.printMessageWithSourceLine("finalize(): img != null");
      }
      dispose();
   }

   /**
    * Takes the image out of the field before flushing, under the class lock, so each image is
    * counted down once; a second call finds null and does nothing.
    */
   private void frigivImage() {
      synchronized (ImageComponent.class) {
         Image img = this.img;
         this.img = null;
         if (img != null) {
            decAntalIkkeDisposedImages(this);
            img.flush();
         }
      }
   }

   /**
    * Releases the image and listeners and moves to DISPOSED, a move setState rejects from WAITING
    * and TEMPORAERT_FRIGIVET; a frame thread is asked to stop.
    */
   public void dispose() {
      frigivImage();
      removeAllActionListeners();
      setState(ImageComponentState.DISPOSED);
      if (animationThread != null) {
         animationThread.requestToStop();
      }
   }
   
   public boolean isDisposed() {
      return state == ImageComponentState.DISPOSED;
   }
   
   public URL getUrl() {
      return url;
   }

   /**
    * A null URL throws, so url is set from construction on.
    */
   public void setUrl(URL url) {
      if (url == null) throw new RuntimeException("url == null");

      this.url = url;
   }

   public void setDropLoad(boolean b) {
      dropLoad = b;
   }
   
   public boolean getDropLoad() {
      return dropLoad;
   }

   /**
    * Derives the file URL from the path; a path that cannot become a URL throws wrapped. When a
    * name replaces an earlier one for an animated image on Linux, the image is released and the
    * cycle restarted through OPRETTET, so the new file is queued for loading.
    */
   public void setFilnavn(String filnavn) {
      boolean disposedOgOld = this.filnavn != null;
      this.filnavn = filnavn;
      URL url;
      try {
         url = new File(this.filnavn).toURI().toURL();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      setUrl(url);
      if (disposedOgOld && animation == Animation.ANIMATION_TRUE && Util.isLinuxOS()) {
         frigivImage();
         state = ImageComponentState.OPRETTET;
         setState(ImageComponentState.WAITING);
      }
   }
   
   public void clearZoom() {
      zoom = false;
      repaint();
   }
   
   /**
    * Rectangle in component coordinates; paint converts it through the current fit factor.
    */
   public void setZoom(int topX, int topY, int sizeX, int sizeY) {
      this.zoomTopX = topX;
      this.zoomTopY = topY;
      this.zoomSizeX = sizeX;
      this.zoomSizeY = sizeY;
      zoom = true;
      repaint();
   }
   
   @Override
   public boolean equals(Object ic) {
      if (!(ic instanceof ImageComponent)) {
         return false;
      }
      return getUrl().equals(((ImageComponent)ic).getUrl());
   }

   public void removeAllActionListeners() {
      if (actionList == null) return;
      actionList = null;
   }

   /**
    * The list is created on first use; removeAllActionListeners and dispose drop it again.
    */
   public void addActionListener(ActionListener a) {
      if (actionList == null) {
         actionList = new ActionList();
      }
      actionList.addActionListener(a);
   }
   
   /**
    * An emptied list is dropped so fireActionListeners returns at once.
    */
   public void removeActionListener(ActionListener a) {
      if (actionList == null) return;
      synchronized (actionList) {
         actionList.removeActionListener(a);
         if (actionList.isActionListenersEmpty()) {
            actionList = null;
         }
      }
   }
   
   /**
    * Does nothing when no listener is registered; the event has ID 0 and this component as source.
    */
   public void fireActionListeners(String actionCommand) {
      if (actionList == null) return;
      actionList.fireActionListeners(this, 0, actionCommand);
   }
   
   public String actionListenersToString(int level) {
      if (actionList == null) return "";
      return actionList.actionListenersToString(level);
   }
   
   private static final long serialVersionUID = -273437366417736185L;
}
