/*
 * Starts the service builder in one of two modes, chosen by the number of arguments. With a config
 * path plus more arguments it runs the command-line manager. Otherwise it shows a splash window,
 * builds the MasterModel and opens the main window. The history model is read from the first
 * argument before either mode, and a failed read ends the process with status 1.
 */
package com.hp.ov.activator.servicebuilder;

import com.hp.ov.activator.servicebuilder.cli.CLIManager;
import com.hp.ov.activator.servicebuilder.model.HistoryModel;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.HPIAServiceBuilderWindow;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ActivatorVersion;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class HPIAServiceBuilder {

	/**
	 * Pattern with one slot, {0}, which is filled with the config path given as the first
	 * argument.
	 */
	final static String configXmlError = MsgHandler.getString("540", //$NON-NLS-1$
	"Configuration file is wrong or missing: {0}.\nTry to run ActivatorConfig tool."); //$NON-NLS-1$

	public static void main(String[] args) {
		// The Windows look and feel is tried only in GUI mode with just the config path; if it
		// cannot be loaded, the default look stays.
		if (args.length == 1) {
			try {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); //$NON-NLS-1$
			} catch (Exception e) {
			}
		}

		boolean errorReading = false;
		// With no arguments, args[0] throws inside this try, so an empty command line is also
		// treated as a read error.
		try {
			HistoryModel.read(args[0]);
		} catch (Exception e) {
			errorReading = true;
		}

		if (args.length > 1) {
			if (errorReading) {
				String msg = MessageFormat.format(configXmlError, args[0]);
				System.out.println(msg);
				System.exit(1);
			}
			// Run in Command Line mode
			CLIManager clim = new CLIManager(args);
			if (args[1].equals("-help")) //$NON-NLS-1$
			{
				clim.printHelp();
			}
			else {
				clim.start();
			}
		} else {
			// Show Splash Window
			JWindow w = new JWindow();

			// The dialog falls back to an empty path when no argument was given.
			if (errorReading) {
				JOptionPane.showMessageDialog(null,
						MessageFormat.format(configXmlError, args.length > 0 ? args[0] : ""),
						MsgHandler.getString("541", "Configuration error"),
								JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}

			Toolkit tk = Toolkit.getDefaultToolkit();

			w.getContentPane().add(new JLabel(new ImageIcon(ClassLoader
					.getSystemResource("images/splash_service_builder.png"))), //$NON-NLS-1$
					BorderLayout.CENTER);
			w.getContentPane().add(
					new JLabel(ActivatorVersion.getVersion(),
							SwingConstants.CENTER), BorderLayout.SOUTH);

			w.pack();
			// Centres the splash: on a 1920x1080 screen, a 400x300 window is placed at (760, 390).
			w.setLocation((tk.getScreenSize().width - w.getSize().width) / 2,
					(tk.getScreenSize().height - w.getSize().height) / 2);

			w.setVisible(true);
			w.toFront();

			// Start the Gui
			MasterModel mm = null;
			try {
				mm = new MasterModel(args[0]);

			} catch (Exception e) {
				String msg = MessageFormat.format(MsgHandler.getString("542", //$NON-NLS-1$
				"Exception, Make sure path to config file is first parameter: {0}"), //$NON-NLS-1$
				e.toString());

				System.out.println(msg);
				System.exit(1);
			}

			// The splash is passed in and is only hidden and disposed after the main window
			// constructor returns.
			new HPIAServiceBuilderWindow(mm, w);

			// Close Splash Window
			w.setVisible(false);
			w.dispose();
		}
	}
}
