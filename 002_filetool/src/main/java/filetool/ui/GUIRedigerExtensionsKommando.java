/*
 * Dialog that edits one ExtensionAabenKommando in place: the extension and the Windows and Linux
 * commands are loaded from it into the fields, and save writes them back into the same object. The
 * caller therefore sees the changes through its own reference. The no-argument constructor works
 * on a new, empty command.
 */
package filetool.ui;

import arcommon.ui.component.FileNameJComponent;
import arcommon.ui.component.LabelFieldJComponent;
import arcommon.ui.component.MyJTextField;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import filetool.en.ExtensionAabenKommando;

import java.awt.Component;

/**
 * Redigere extensions kommando.
 */
public class GUIRedigerExtensionsKommando extends AbstractOKCancelSettingsJDialog {
	/** Kommandoen. */
	private ExtensionAabenKommando extensionAabenKommando;

	/** MyJTextField extensionMyJTextField */
	private MyJTextField extensionMyJTextField;
	/** FileNameJComponent windowsCommandFileNameJComponent */
	private FileNameJComponent windowsCommandFileNameJComponent;
	/** FileNameJComponent linuxCommandFileNameJComponent */
	private FileNameJComponent linuxCommandFileNameJComponent;

	private static final long serialVersionUID = 5170646916727404173L;

	/** Redigere extensions kommando. */
	public GUIRedigerExtensionsKommando() {
		this(new ExtensionAabenKommando());
	}

	/**
	 * Redigere extensions kommando.
	 * @param extensionAabenKommando Kommandoen.
	 */
	public GUIRedigerExtensionsKommando(ExtensionAabenKommando extensionAabenKommando) {
		super("Rediger extensions kommando");
		// The command is stored before createComponents, since createCenterComponent fills the
		// fields from it.
		this.extensionAabenKommando = extensionAabenKommando;

		createComponents();
		this.setVisible(true);
	}

	/**
	 * Opret componenter.
	 * @return LabelFieldJComponent, hvor alle komponenter er samlet.
	 */
	protected Component createCenterComponent() {
		LabelFieldJComponent labelFieldJComponent = new LabelFieldJComponent();

		extensionMyJTextField = new MyJTextField();
		labelFieldJComponent.addLabelField("Extension", extensionMyJTextField);
		extensionMyJTextField.setText(extensionAabenKommando.getExtension());

		windowsCommandFileNameJComponent = new FileNameJComponent();
		labelFieldJComponent.addLabelField("Windows command", windowsCommandFileNameJComponent);
		windowsCommandFileNameJComponent.setFileName(extensionAabenKommando.getWindowsCommand());

		linuxCommandFileNameJComponent = new FileNameJComponent();
		labelFieldJComponent.addLabelField("Linux command", linuxCommandFileNameJComponent);
		linuxCommandFileNameJComponent.setFileName(extensionAabenKommando.getLinuxCommand());

		return labelFieldJComponent;
	}

	/**
	 * Gemme data.
	 * @see arcommon.ui.window.AbstractOKCancelSettingsJDialog#save
	 */
	protected void save() {
		// All three values of the passed object are overwritten, and no copy is made;
		// GUIRedigerExtensionsKommandoer relies on this when it adds the object it passed in.
		extensionAabenKommando.setExtension(extensionMyJTextField.getText());
		extensionAabenKommando.setWindowsCommand(windowsCommandFileNameJComponent.getFileName());
		extensionAabenKommando.setLinuxCommand(linuxCommandFileNameJComponent.getFileName());
	}
}
