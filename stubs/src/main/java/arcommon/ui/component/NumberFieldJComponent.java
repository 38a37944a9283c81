/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of NumberFieldJComponent, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a whole number between a minimum and a maximum (both included; by default the
 * whole long range). Only digits, and a leading minus when the minimum is negative, can be typed.
 * A number outside the range is clamped to it: getNumber returns the clamped value and the field
 * shows it once the user presses Enter or leaves the field; an empty field counts as 0 (clamped).
 * Action listeners fire on Enter and when the field loses focus with a changed number.
 */
public class NumberFieldJComponent extends JTextField
{
	private static final long serialVersionUID = 1L;

	private static final int STANDARD_KOLONNER = 8;

	/** Columns per width factor: factor 1 holds four digits. */
	private static final int KOLONNER_PR_FAKTOR = 4;

	private long minimum = Long.MIN_VALUE;
	private long maximum = Long.MAX_VALUE;

	/** The number last shown by setNumber or reported to the action listeners. */
	private long sidsteTal;

	public NumberFieldJComponent()
	{
		this(0L);
	}

	public NumberFieldJComponent(long number)
	{
		this(number, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public NumberFieldJComponent(long number, long minimum, long maximum)
	{
		super(STANDARD_KOLONNER);
		this.minimum = minimum;
		this.maximum = maximum;
		((AbstractDocument) getDocument()).setDocumentFilter(new TalFilter());
		setHorizontalAlignment(JTextField.RIGHT);
		setNumber(number);
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				if (e.isTemporary())
					return;
				long tal = getNumber();
				visTal(tal);
				if (tal != sidsteTal)
					postActionEvent();
			}
		});
	}

	/**
	 * The number in the field, clamped to the minimum and maximum.
	 */
	public long getNumber()
	{
		String tekst = getText().trim();
		long tal;
		if (tekst.length() == 0 || tekst.equals("-"))
			tal = 0;
		else
		{
			try
			{
				tal = Long.parseLong(tekst);
			}
			catch (NumberFormatException e)
			{
				// Only digits can be typed, so this is a number beyond the long range.
				tal = tekst.startsWith("-") ? Long.MIN_VALUE : Long.MAX_VALUE;
			}
		}
		return begraens(tal);
	}

	public void setNumber(long number)
	{
		sidsteTal = begraens(number);
		visTal(sidsteTal);
	}

	public void setMinimum(long minimum)
	{
		this.minimum = minimum;
		sidsteTal = begraens(sidsteTal);
		visBegraenset();
	}

	public void setMaximum(long maximum)
	{
		this.maximum = maximum;
		sidsteTal = begraens(sidsteTal);
		visBegraenset();
	}

	/**
	 * Sets the preferred width: factor 1 fits four digits, each further factor four more.
	 */
	public void setWidthFactor(int widthFactor)
	{
		setColumns(Math.max(1, widthFactor) * KOLONNER_PR_FAKTOR);
		revalidate();
	}

	/**
	 * Enter: the field first shows the clamped number, which is then the reported one.
	 */
	@Override
	protected void fireActionPerformed()
	{
		long tal = getNumber();
		visTal(tal);
		sidsteTal = tal;
		super.fireActionPerformed();
	}

	private long begraens(long tal)
	{
		if (tal < minimum)
			return minimum;
		if (tal > maximum)
			return maximum;
		return tal;
	}

	/**
	 * A new range changes the shown number only when it lies outside the range.
	 */
	private void visBegraenset()
	{
		if (getText().trim().length() == 0)
			return;
		visTal(getNumber());
	}

	private void visTal(long tal)
	{
		String tekst = Long.toString(tal);
		if (!tekst.equals(getText()))
			setText(tekst);
	}

	/**
	 * Lets through only changes that leave digits, with a minus first when negatives are allowed.
	 */
	private class TalFilter extends DocumentFilter
	{
		@Override
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
		{
			replace(fb, offset, 0, string, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			String gammel = fb.getDocument().getText(0, fb.getDocument().getLength());
			String ny = gammel.substring(0, offset) + (text == null ? "" : text) + gammel.substring(offset + length);
			if (erGyldig(ny))
				fb.replace(offset, length, text, attrs);
			else
				UIManager.getLookAndFeel().provideErrorFeedback(NumberFieldJComponent.this);
		}

		@Override
		public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
		{
			replace(fb, offset, length, "", null);
		}

		private boolean erGyldig(String tekst)
		{
			for (int i = 0; i < tekst.length(); i++)
			{
				char c = tekst.charAt(i);
				if (c >= '0' && c <= '9')
					continue;
				if (c == '-' && i == 0 && minimum < 0)
					continue;
				return false;
			}
			return true;
		}
	}
}
