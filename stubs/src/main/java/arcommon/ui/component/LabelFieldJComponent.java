/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of LabelFieldJComponent, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of rows, each a label with its field(s) to the right; the rows are added top down in
 * call order. The field column takes the extra width. Where a row has several components, the one
 * at the given index takes the row's extra width (the others keep their preferred width). A row
 * whose components are asked to fill vertically takes the extra height; without such a row the
 * rows stay at the top.
 */
public class LabelFieldJComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final Insets LABEL_INSETS = new Insets(2, 4, 2, 6);
	private static final Insets FELT_INSETS = new Insets(2, 0, 2, 4);
	private static final Insets OVERSKRIFT_INSETS = new Insets(10, 4, 4, 4);

	/** The next free row. */
	private int raekke;

	/** True once a row takes the extra height. */
	private boolean lodretUdfyldt;

	/** Keeps the rows at the top while no row takes the extra height; always in the last row. */
	private final Component fyld;

	public LabelFieldJComponent()
	{
		super(new GridBagLayout());
		fyld = Box.createGlue();
		placerFyld();
	}

	public void addLabelField(String label, JComponent component)
	{
		// A number field keeps the width its width factor gives it.
		int[] vandret = component instanceof NumberFieldJComponent ? new int[0] : new int[] { 0 };
		tilfoejRaekke(new JLabel(label), new JComponent[] { component }, vandret, new int[0]);
	}

	/**
	 * @param udfyldIndex index of the component that takes the row's extra width
	 */
	public void addLabelField(String label, JComponent[] components, int udfyldIndex)
	{
		tilfoejRaekke(new JLabel(label), components, new int[] { udfyldIndex }, new int[0]);
	}

	/**
	 * @param udfyldIndex index of the component that takes the row's extra width
	 */
	public void addLabelField(String label, ArrayList<JComponent> components, int udfyldIndex)
	{
		tilfoejRaekke(new JLabel(label), components.toArray(new JComponent[0]), new int[] { udfyldIndex }, new int[0]);
	}

	/**
	 * @param vandretUdfyldIndexes indexes of the components that take the row's extra width
	 * @param lodretUdfyldIndexes indexes of the components that fill the row's height; such a row
	 *        takes the extra height of the panel
	 */
	public void addLabelField(String label, ArrayList<JComponent> components, int[] vandretUdfyldIndexes, int[] lodretUdfyldIndexes)
	{
		tilfoejRaekke(new JLabel(label), components.toArray(new JComponent[0]), vandretUdfyldIndexes, lodretUdfyldIndexes);
	}

	/**
	 * A check box alone in the field column.
	 */
	public void addCheckBox(JCheckBox checkBox)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = raekke;
		c.anchor = GridBagConstraints.WEST;
		c.insets = FELT_INSETS;
		add(checkBox, c);
		naesteRaekke(false);
	}

	/**
	 * The check box in the label column and the components in the field column.
	 *
	 * @param udfyldIndex index of the component that takes the row's extra width
	 */
	public void addCheckBox(JCheckBox checkBox, JComponent[] components, int udfyldIndex)
	{
		tilfoejRaekke(checkBox, components, new int[] { udfyldIndex }, new int[0]);
	}

	/**
	 * A bold heading over the rows that follow, across both columns.
	 */
	public void addHeader(String header)
	{
		JLabel jLabel = new JLabel(header);
		jLabel.setFont(jLabel.getFont().deriveFont(Font.BOLD));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = raekke;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = OVERSKRIFT_INSETS;
		add(jLabel, c);
		naesteRaekke(false);
	}

	private void tilfoejRaekke(JComponent label, JComponent[] components, int[] vandretUdfyld, int[] lodretUdfyld)
	{
		boolean lodret = lodretUdfyld.length > 0;

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = raekke;
		c.anchor = lodret ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
		c.insets = LABEL_INSETS;
		add(label, c);

		JPanel felter = new JPanel(new GridBagLayout());
		felter.setOpaque(false);
		boolean noget = false;
		for (int i = 0; i < components.length; i++)
		{
			boolean v = indeholder(vandretUdfyld, i);
			boolean l = indeholder(lodretUdfyld, i);
			noget |= v;
			GridBagConstraints fc = new GridBagConstraints();
			fc.gridx = i;
			fc.gridy = 0;
			fc.weightx = v ? 1 : 0;
			fc.weighty = l ? 1 : 0;
			fc.fill = v && l ? GridBagConstraints.BOTH : v ? GridBagConstraints.HORIZONTAL : l ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
			fc.anchor = lodret ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
			fc.insets = new Insets(0, i == 0 ? 0 : 4, 0, 0);
			felter.add(components[i], fc);
		}
		if (!noget)
		{
			// Nothing takes the extra width, so the components stay together at the left.
			GridBagConstraints fc = new GridBagConstraints();
			fc.gridx = components.length;
			fc.gridy = 0;
			fc.weightx = 1;
			felter.add(Box.createHorizontalGlue(), fc);
		}

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = raekke;
		c.weightx = 1;
		c.weighty = lodret ? 1 : 0;
		c.fill = lodret ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = FELT_INSETS;
		add(felter, c);
		naesteRaekke(lodret);
	}

	private void naesteRaekke(boolean lodret)
	{
		raekke++;
		lodretUdfyldt |= lodret;
		placerFyld();
		revalidate();
	}

	private void placerFyld()
	{
		remove(fyld);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = raekke;
		c.gridwidth = 2;
		c.weighty = lodretUdfyldt ? 0 : 1;
		add(fyld, c);
	}

	private static boolean indeholder(int[] tal, int vaerdi)
	{
		for (int t : tal)
			if (t == vaerdi)
				return true;
		return false;
	}
}
