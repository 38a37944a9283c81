/*
 * A modal dialog that either creates a subfolder inside libNavn or renames the folder libNavn,
 * depending on opret, using a name typed in a single text field. The constructor shows the dialog
 * and blocks until it closes. validateDialogData does the file system work and returns false after
 * an error message when that fails. getLibNavn then returns the resulting folder path.
 */
package filetool.util.ui;

import arcommon.FileUtil;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractOKCancelSettingsJDialog;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.TextField;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpretOmdoebMappeJDialog extends AbstractOKCancelSettingsJDialog {
    private TextField libTextField;
    private boolean        opret;
    private String          parentLib;
    private String          libNavn;
    
    private static final long serialVersionUID = -6540354550915437163L;
    
    // The user has to write the name of the folder
    public  OpretOmdoebMappeJDialog(String libNavn, boolean opret) {
        super(opret ? "Opret mappe" : "Omdøb mappe");
        
        // createCenterComponent and validateDialogData read opret and libNavn, so both are set
        // before the components are built.
        this.opret  = opret;
        this.libNavn  = libNavn;
        
        createComponents();
        
        setModal(true);
        setVisible(true);
    }
    
    /**
     * Creates the field for the folder name
     */
    protected Component createCenterComponent() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1,2));
        panel.add(new JLabel("Sti"));
        libTextField = new TextField();
        panel.add(libTextField);
        String oldNavn = FileUtil.calculateLastDirectoryName(libNavn);
        // Only a rename starts from the current folder name; when creating, the field starts
        // empty.
        if (!opret)
            libTextField.setText(oldNavn);
        // parentLib is libNavn without its last directory name and one more character. Example:
        // for libNavn "/a/b/" with a last name of "b", 5 - 1 - 1 = 3 keeps "/a/".
        parentLib = libNavn.substring(0,libNavn.length() - oldNavn.length() - 1); // -1 for the slash
        
        return panel;
    }
    
    protected void save()
    {
        // Nothing to save
    }
    
    protected boolean validateDialogData() {
        if (opret)
        {
            // The new folder name is appended directly to libNavn, so libNavn is expected to end
            // with a separator.
            String newLib = libNavn + libTextField.getText();
            if (!(new File(newLib)).mkdir())
            {
                GUIUtil.showErrorMessage("Oprettelse af mappen \"" + newLib + "\" fejlede");
                return false;
            }
        }
        else
        {
            String newLib = parentLib + libTextField.getText();
            // The rename keeps the folder in parentLib and only changes its last name.
            if (!(new File(libNavn)).renameTo(new File(newLib)))
            {
                GUIUtil.showErrorMessage("Omdøbning af mappen \"" + newLib + "\" fejlede");
                return false;
            }
            
        }
        return true;
    }
    
    public String getLibNavn() {
        // A created folder's path gets a trailing separator; a renamed folder's path is parentLib
        // plus the typed name, with no separator added.
        if (opret)
            return libNavn + libTextField.getText() + File.separator;
        else
            return parentLib + libTextField.getText();
    }
}
