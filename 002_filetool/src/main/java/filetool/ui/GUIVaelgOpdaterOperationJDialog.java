/*
 * Lets the user pick one update operation from a fixed array of thirteen AbstractOpdaterOperation
 * instances, shown in a combo box under their names with the first letter upper-cased. The combo
 * box is filled in array order, so a combo index is also an array index. The last used index comes
 * from Opsaetning and is preselected. save() resolves the chosen index to its operation and writes
 * that index back to Opsaetning. getReturnOpdaterOperation() hands the operation out only when OK
 * was pressed.
 */
package filetool.ui;

import arcommon.StringUtil;
import arcommon.ui.component.MyJComboBox;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.KategoriList;
import filetool.en.Opsaetning;
import filetool.en.opdater.AbstractOpdaterOperation;
import filetool.en.opdater.CheckAlleDelvistOperation;
import filetool.en.opdater.CheckAlleOperation;
import filetool.en.opdater.FjernFindesIkkeOperation;
import filetool.en.opdater.OpdaterAlleDelvistOperation;
import filetool.en.opdater.OpdaterAlleOperation;
import filetool.en.opdater.OpdaterCompareGrupperOperation;
import filetool.en.opdater.OpdaterManglendeFlListerOperation;
import filetool.en.opdater.ResetAlleDelvistOperation;
import filetool.en.opdater.ResetAlleOperation;
import filetool.en.opdater.TilfoejFilOgMappeOperation;
import filetool.en.opdater.TilfoejFilOperation;
import filetool.en.opdater.TilfoejMappeOperation;
import filetool.en.opdater.UdfoerManglendeOpdateringerOperation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Vinduet bruges til at vælge en {@linkplain AbstractOpdaterOperation}.
 */
public class GUIVaelgOpdaterOperationJDialog extends AbstractOKCancelSettingsJDialog {
	/**
	 * Set only in save(). It is returned only when OK was pressed.
	 */
	private AbstractOpdaterOperation returnOpdaterOperation;
	/**
	 * The order of this array is a contract. Both the combo box position and the index stored in
	 * Opsaetning point straight into it, so reordering or inserting entries changes which
	 * operation a stored index selects. Each instance is built when the dialog is created, and the
	 * Tilfoej operations get an empty string and empty lists.
	 */
	private AbstractOpdaterOperation[] opdaterOperationer = { 
			
			new CheckAlleOperation(true) 
			,new CheckAlleDelvistOperation(true, 0) 
			,new OpdaterAlleOperation(true)
			,new OpdaterAlleDelvistOperation(true, 0) 
			,new ResetAlleOperation(true)
			,new ResetAlleDelvistOperation(true, 0) 
			,new FjernFindesIkkeOperation(true)
			,new TilfoejFilOperation(true, "", new ArrayList<String>(), new KategoriList(this), true , ' ')
			,new TilfoejMappeOperation(true, "", new ArrayList<String>(), new KategoriList(this) ,true)
			,new TilfoejFilOgMappeOperation(true, "", new ArrayList<String>(), new KategoriList(this) ,true , ' ')
			,new OpdaterCompareGrupperOperation(true) 
			,new UdfoerManglendeOpdateringerOperation(true) 
			,new OpdaterManglendeFlListerOperation(true)
			};
	private MyJComboBox opdaterOperationMyJComboBox;
	
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Konstruktør der bruges til at skabe vinduet.
	 */
	public GUIVaelgOpdaterOperationJDialog() {
		// Java runs field initializers, including opdaterOperationer, right after super(...). The
		// array is therefore filled before createComponents() is called.
		super("Vælg opdater operation");
		createComponents();
		setVisible(true);
	}
	// ///////////////////////////////////////////////////////////////////////

	@Override
	protected Component createCenterComponent() {
		final JPanel jPanel2 = new JPanel();
		jPanel2.setLayout(new BorderLayout());

		final JPanel jPanel8 = new JPanel();
		jPanel2.add(jPanel8, BorderLayout.WEST);
		jPanel8.add(new JLabel("Opdater operations type "), BorderLayout.WEST);

		final JPanel jPanel65 = new JPanel();
		jPanel2.add(jPanel65, BorderLayout.CENTER);

		opdaterOperationMyJComboBox = new MyJComboBox();
		jPanel65.add(opdaterOperationMyJComboBox);
		// Items are added in array order, so combo item i names opdaterOperationer[i].
		// firstCharUpperCase only changes the displayed text.
		for (int i = 0; i < opdaterOperationer.length; i++) {
			opdaterOperationMyJComboBox.addItem(StringUtil.firstCharUpperCase(opdaterOperationer[i].getNavn()));
		}

		// The stored value is used directly as an index into the same array order.
		opdaterOperationMyJComboBox.setSelectedIndex(Opsaetning.hent().getSidsteOpdaterOperationsType());

		return jPanel2;
	}

	@Override
	protected void save() {
		// The combo index maps straight to the array. For example, the third item gives index 2,
		// which is OpdaterAlleOperation. Storing the index lets the next dialog preselect it.
		int index = opdaterOperationMyJComboBox.getSelectedIndex();
		returnOpdaterOperation = opdaterOperationer[index];
		Opsaetning.hent().setSidsteOpdaterOperationsType(index);
	}

	/**
	 * @return Returnerer den valgte {@linkplain AbstractOpdaterOperation } .
	 */
	public AbstractOpdaterOperation getReturnOpdaterOperation() {
		// A cancelled dialog yields null, so callers must check for null before using the result.
		if (!getOkPressed()) {
			return null;
		}
		return returnOpdaterOperation;
	}

	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Det unikke versionsid for denne klasse: <code>{@value}</code>. Bruges ved
	 * serialisering.
	 */
	private static final long serialVersionUID = 3192676772074811737L;
}
