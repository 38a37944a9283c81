package filetool.plugin.kernel;

import arcommon.ReflectionUtil;

import filetool.en.Model;
import filetool.en.SkrallespandsElementListe;
import filetool.fl.SkrallespandsTraad;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Tager sig af at ændre filnavnet, hvis det passer bedre for den type platform.
 */
public class FlytStierMellemPlatforme {

   /**
    * Lookup cache for aendreFilnavn. searched is set on the first call, and method stays null when
    * the plugin class is missing, so later calls return the name unchanged without using
    * reflection.
    */
   private static boolean searched;
   private static Method method;

   public static enum UpdateCase {
      /**
       * Denne værdi bliver brugt, hvis der aldrig skal laves en konvertering, men
       * hvor man vil kontrollere om der bliver lavet en oversættelse.
       */
      NEVER,
      /**
       * Denne værdi bliver brugt, hvis der kun skal laves en konvertering,
       * hvis filen bliver flyttet til en anden platform. Det <br>
       * kan for eksempel være en forskel på store og små bogstaver.
       */
      IF_PLATFORM_CHANGED,
      /**
       * Denne værdi bliver brugt, hvis man ønsker at den aktuelle platform er
       * upload platformen i fremtiden. Der bliver altså så vis lavet en konvertering.
       */
      ALWAYS
   }

   /**
    * Viser dialogen for at flytte stier som matcher og eventuelle andre muligheder.
    */
   public static void flytStier() {
      flytStier(null, null);
   }

   /**
    * Viser dialogen for at flytte stier mellem platforme, med udgangspunkt i de fundne filer.
    *
    * @param liste De fundne filer.
    */
   public static void flytStier(SkrallespandsElementListe liste) {
      flytStier(null, liste);
   }

   /**
    * Viser dialogen for at flytte stier mellem platforme, med udgangspunkt i modelen.
    *
    * @param model Modellen skal bruges til at hente de fundne filer.
    */
   public static void flytStier(Model model) {
      flytStier(model, null);
   }

   /**
    * The plugin is optional. A RuntimeException while loading the class counts as not installed
    * and gives null, which every caller here turns into a no-op.
    */
   private static Class<?> getPluginClass() {
      try {
         return ReflectionUtil.loadClass("filetool.plugin.plugins.FlytStierMellemPlatformePlugin");
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * @return Returnere de stier der skal med ud over fil objekterne altså mapper, samt stier til andre platformes rodmapper.
    */
   public static SkrallespandsTraad.SkrallespandsSti[] hentEkstraStier() {
      Class<?> clz = getPluginClass();
      if (clz == null) {
         // Without the plugin there are no extra paths, so this returns an empty array rather than
         // null.
         return new SkrallespandsTraad.SkrallespandsSti[0];
      }
      SkrallespandsTraad.SkrallespandsSti[] res = (SkrallespandsTraad.SkrallespandsSti[]) ReflectionUtil.invokeStaticMethod(clz, "hentEkstraStier",
            new Object[0]);
      return res;
   }

   /**
    * @param model Modellen skal bruges til at hente de fundne filer.
    * @param fundneFiler De fundne filer.
    */
   private static void flytStier(Model model, SkrallespandsElementListe fundneFiler) {
      Class<?> clz = getPluginClass();
      if (clz == null) {
         return;
      }
      ReflectionUtil.invokeStaticMethod(clz, "flytStier",
            new Object[]{model, fundneFiler});
   }

   public static String aendreFilnavn(String filnavn, UpdateCase updateCase) {
      if (searched && method == null) {
         return filnavn;
      }
      if (!searched) {
         // Set before the lookup, so a missing plugin class is looked for only once; every later
         // call takes the early return above.
         searched = true;
         Class<?> clz = getPluginClass();
         if (clz == null) {
            return filnavn;
         }

         method = ReflectionUtil.findStaticMethod(clz, "aendreFilnavn", new Class[]{String.class, UpdateCase.class});
      }
      try {
         return (String) method.invoke(null, filnavn, updateCase);
      } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
         throw new RuntimeException(e);
      }
   }

}
