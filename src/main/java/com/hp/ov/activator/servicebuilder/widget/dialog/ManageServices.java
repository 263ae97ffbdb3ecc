/*
 * Builds a modal task-management dialog: an information pane, a scrolled task list, a row of
 * Delete, Enable/Disable, export, Add to Project and Refresh buttons, and a Finish button that
 * closes the dialog. The widgets are protected fields, and the constructor ends by calling the
 * empty afterConstructor hook, where a subclass adds listeners and initial states. The model field
 * is untyped storage, set by setModel, that subclasses cast to their own type.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class ManageServices extends JDialog {
	/**
	 * Width and height come from the message bundle, with 550 and 570 as fallbacks. A localized
	 * value that is not an integer makes parseInt throw while the class loads.
	 */
	public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("11", "550"));

	public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("18", "570"));

	public static final int HGAP = 5;

	public static final int VGAP = 10;

	protected JList jlServices;

	protected JButton jbtDelete;

	protected JButton jbtEnable;

	protected JButton jbtExport;

	protected JButton jbtAddToProject;

	protected JButton jbtRefresh;

	protected JButton jbtFinish;

	protected Object model;

	/**
	 * After building the dialog, this changes close handling so the window's close box acts like
	 * Finish: hide, then dispose.
	 */
	public ManageServices(final Frame frame) {
		this(frame, true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});
	}

	public ManageServices(final Frame frame, final boolean modal) {
		super(frame, MsgHandler.getString("118", "Manage Tasks"), true);
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		final JPanel panelFinish = new JPanel();
		final JPanel panelCancel = new JPanel();
		final JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout());
		panel.add(panelFinish, BorderLayout.EAST);
		panel.add(panelCancel, BorderLayout.WEST);
		contentPane.add(panel, BorderLayout.SOUTH);

		jbtFinish = new JButton(MsgHandler.getString("234", "Finish"));
		panelFinish.add(jbtFinish);
		jbtFinish.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				finish();
			}
		});

		final JPanel servicesPanel = new JPanel();
		servicesPanel.setLayout(new BoxLayout(servicesPanel, BoxLayout.Y_AXIS));
		contentPane.add(servicesPanel, BorderLayout.CENTER);
		final JTextPane jtpInfo = new JTextPane();
		
		jtpInfo.setFont(new JLabel().getFont());
		jtpInfo.setText(MsgHandler.getString("514", "Manage deployed Compound and Atomic Tasks"));
		jtpInfo.setEditable(false);
		jtpInfo.setBackground(getBackground());
		
		servicesPanel.add(jtpInfo);
		servicesPanel.add(Box.createVerticalStrut(50));

		// position becomes the wider of the two labels' preferred widths. The narrower label gets
		// a strut of the difference minus HGAP, so widths 40 and 25 give a 10-pixel strut and the
		// list lines up with the button row. Both labels are empty here, so their widths match and
		// no strut is added.
		int position = 0;
		final JLabel jlServiceInfo = new JLabel("");
		if (jlServiceInfo.getPreferredSize().width > position)
			position = jlServiceInfo.getPreferredSize().width;
		
		final JLabel jlList = new JLabel("");
		if (jlList.getPreferredSize().width > position)
			position = jlList.getPreferredSize().width;
		
		final JPanel panelServices = new JPanel();
		// This replaces the BoxLayout set earlier, so the info text, the spacer and both rows are
		// laid out left-aligned with FlowLayout gaps.
		servicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		servicesPanel.add(panelServices);
		panelServices.add(jlServiceInfo);
		if (jlServiceInfo.getPreferredSize().width < position)
			panelServices.add(Box.createHorizontalStrut(position - jlServiceInfo.getPreferredSize().width - HGAP));
		final JScrollPane sp = new JScrollPane(jlServices = new JList());
		panelServices.add(sp);
		final JPanel panelButtons = new JPanel();
		servicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
		servicesPanel.add(panelButtons);
		panelButtons.add(jlList);
		if (jlList.getPreferredSize().width < position)
			panelButtons.add(Box.createHorizontalStrut(position - jlList.getPreferredSize().width - HGAP));
		panelButtons.add(jbtDelete = new JButton(MsgHandler.getString("366", "Delete")));
		panelButtons.add(jbtEnable = new JButton(MsgHandler.getString("376", "Enable/Disable")));
		panelButtons.add(jbtExport = new JButton(Constants.DOWNLOAD_FUNCTIONAL_SERVICE));
		panelButtons.add(jbtAddToProject = new JButton(MsgHandler.getString("377", "Add to Project")));
		panelButtons.add(jbtRefresh = new JButton(MsgHandler.getString("367", "Refresh")));

		final Toolkit tk = Toolkit.getDefaultToolkit();
		// Centers the dialog on screen; for example, a 1920-pixel-wide screen with width 550 puts
		// the left edge at 685.
		setLocation((tk.getScreenSize().width - SIZE_X) / 2, (tk.getScreenSize().height - SIZE_Y) / 2);
		setSize(SIZE_X, SIZE_Y);
		sp.setPreferredSize(new Dimension(510, 375));

		// This call runs inside the constructor, before any subclass constructor body or field
		// initializer. Overrides may use the widgets above but not subclass state.
		afterConstructor();
	}

	public void afterConstructor() {

	}

	public boolean finish() {
		setVisible(false);
		dispose();
		return true;
	}

	public void setModel(final Object model) {
		this.model = model;
	}
}
