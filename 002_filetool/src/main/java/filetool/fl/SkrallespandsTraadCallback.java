package filetool.fl;

import filetool.en.SkrallespandsElement;

/**
 *
 * Callbacks fra skraldespands-tråden.
 */
public interface SkrallespandsTraadCallback {

    /**
     * Invoked on the trash thread, so implementations run there and must guard any state they
     * share with other threads.
     */
    public void sletGraendseOverskredetSkalSlettes(int valgteElementerIndex,
        long sletStoerrelse, long sletGraense, SkrallespandsElement samletSkrallespandsTrae);

    public void sletGraendseNaaet(int valgteElementerIndex,
        long sletStoerrelse, long sletGraense, SkrallespandsElement samletSkrallespandsTrae);

    public void opstartsOpdateringUdfoert(int total, int antalFiler,
        int antalMapper, int nyFilObjekter, int opdateredeFilObjekter,
        int sletFilObjekter, int fejlFiler, int filerIgnoreret);

    public void opdateringsAfSkrallespandsFilUdfoert(
        int opstartsAntal, int tilmeldtFra, int downloadFejl);

} // end interface SkrallespandsTraadCallback
