/*
 * Runs queued updates through OpdaterTraad one per step until a step reports that nothing was
 * done. init sets opdateringUdfoert to true so the operation is not finished before its first
 * step. Each step stores the result of udfoerEnOpdatering, and erFaerdig turns true once that
 * result is false.
 */
package filetool.en.opdater;

import filetool.fl.OpdaterTraad;

public class UdfoerManglendeOpdateringerOperation extends AbstractOpdaterOperation {

	private boolean opdateringUdfoert;

	public UdfoerManglendeOpdateringerOperation(final boolean brug) {
		super(brug);
	}

	public UdfoerManglendeOpdateringerOperation(final String[] tal, final int index, final int antalTal,
			final int loadVersion) {
		// No tokens of its own, so index passes straight to the superclass.
		super(tal, index, antalTal, loadVersion);
	}

	@Override
	public void udfoerEtTrin() {
		opdateringUdfoert = OpdaterTraad.opdaterTraad.udfoerEnOpdatering();
	}

	@Override
	public void init() {
		super.init();
		opdateringUdfoert = true;
	}

	@Override
	public boolean erFaerdig() {
		return !opdateringUdfoert;
	}

	@Override
	public String getNavn() {
		return "Udfør opdateringer i kø";
	}

	@Override
	public String beregnStatus() {
		return "Udføre manglende opdateringer: " + OpdaterTraad.opdaterTraad.beregnNyStatus();
	}

	@Override
	public Object clone() {
		return new UdfoerManglendeOpdateringerOperation(getEnabled());
	}
}
