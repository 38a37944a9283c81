/*
 * Fills an installation descriptor for a bundled zip resource, then passes it with the
 * command-line arguments to the installer, which is built on the Swing event dispatch thread.
 */
import abt.packaging.desktop.PackageDesktopConstants;

import abtinstaller.AbtInstaller;
import abtinstaller.InstallationData;

import javax.swing.SwingUtilities;

public class InstallationMain
{
    public static void main(final String[] args)
    {
        // Every field is set here, before the runnable is queued, so the installer only ever sees
        // a fully filled descriptor.
        final InstallationData installationData = new InstallationData();
        installationData.type = InstallationData.Type.RESOURCE;
        installationData.moduleName = "File Tool";
        installationData.version = "2.0.6";
        installationData.applicationType = PackageDesktopConstants.ApplicationType.BOTH;
        installationData.resourceName = "/File Tool-2.0.6.zip";
        installationData.mainJarFileNameWithPathPrefix = "Jars/file-tool-";
        installationData.launchAfterInstall = true;
        installationData.compiledBy = "Compiled by ABT version 1.0.20 (Build: 843), AR Common version: 1.1.8 (Build: 1532)";
        
        // Start the installer on the EDT
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The new instance is not stored, so any installer work happens from within its
                // constructor.
                new AbtInstaller(args, installationData);
            }
        });
    }
}
