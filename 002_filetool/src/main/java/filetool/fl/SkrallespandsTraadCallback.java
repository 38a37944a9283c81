/*
 * Declares void notifications only, so an implementation can report nothing back to the calling
 * thread through them.
 */
package filetool.fl;

import filetool.en.SkrallespandsElement;

/**
 *
 * Callbacks fra skraldespands-tråden.
 */
public interface SkrallespandsTraadCallback {

    public void sletGraendseOverskredetSkalSlettes(int total,
        long antalMillisekunderSiden1970, long sletGraense, SkrallespandsElement skrallespandsElement);

    public void sletGraendseNaaet(int total,
        long antalMillisekunderSiden1970, long sletGraense, SkrallespandsElement skrallespandsElement);

    /**
     * Takes eight int counts in a fixed order; the compiler cannot catch swapped arguments of the
     * same type, so callers and implementations must match them by position.
     */
    public void opstartsOpdateringUdfoert(int total, int antalFindesIkke,
        int antalAendret, int antalSlettet, int antalFejlSlet,
        int antalFjernet, int antalFiler, int antalMapper);

    public void opdateringsAfSkrallespandsFilUdfoert(
        int antalTilfoejede, int antalMappeTilfoejede, int antalFjernet);

} // end interface SkrallespandsTraadCallback
