/*
 * Builds a modal dialog that lists PARs in a scrolling JList, with Delete, Download and Refresh
 * buttons beneath it and a Finish button at the bottom right. The constructor lays out the
 * widgets, centers and sizes the window, then calls the afterConstructor hook. This class puts no
 * data in the list and attaches no listeners to the three action buttons. Finish and the window's
 * close box only hide and dispose the dialog, and setModel just stores an untyped model.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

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

public class ManagePARs
    extends JDialog
{
    /**
     * Parsed once at class load; a non-integer value makes Integer.parseInt throw and fails class
     * initialization.
     */
    public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("12", "510"));
    public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("18", "570"));

    public static final int HGAP = 5;
    public static final int VGAP = 10;

    protected JList jlPARs;
    protected JButton jbtDelete;
    protected JButton jbtDownload;
    protected JButton jbtRefresh;
    protected JButton jbtFinish;
    protected Object model;

    //Construct the frame
    public ManagePARs(Frame frame)
    {
        this(frame, true);
        //Listen for close
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // There is no cancel step here: closing the window always hides and disposes it.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
                dispose();
            }
        });
    }

    //Construct the frame
    public ManagePARs(Frame frame,
                              boolean bIsModal)
    {
        // Modality is passed to JDialog as true.
        super(frame, MsgHandler.getString("364", "Manage PARs"), true);


        //Panel container de los botones
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        JPanel panelFinish = new JPanel();
        JPanel panelCancel = new JPanel();

        panel.setLayout(new BorderLayout());
        panel.add(panelFinish, BorderLayout.EAST);
        panel.add(panelCancel, BorderLayout.WEST);

        container.add(panel, BorderLayout.SOUTH);

        //Boton de aceptar definir el metodo, que hace en Jbutton
        jbtFinish = new JButton(MsgHandler.getString("234", "Finish"));

        panelFinish.add(jbtFinish);
        jbtFinish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                finish();
            }
        });

        //Componentes de texto y selec.. etc creo la situacion aqui!.
        //Pero mejor tener el panel aparte para poderle aplicar diferentes Layouts!
        JPanel panelComponentes = new JPanel();
        panelComponentes.setLayout(new BoxLayout(panelComponentes, BoxLayout.Y_AXIS));
        container.add(panelComponentes, BorderLayout.CENTER);

        //Info de abajo
        JTextPane jtpInfo = new JTextPane();
        jtpInfo.setFont(new JLabel().getFont());
        jtpInfo.setText(MsgHandler.getString("511", "Manage deployed PARs"));
        jtpInfo.setEditable(false);
        jtpInfo.setBackground(getBackground());

        panelComponentes.add(jtpInfo);

        panelComponentes.add(Box.createVerticalStrut(50));   //Para que este un poco lejos

        //Centrar los dos items
        int maxWidth = 0;
        // Both labels are empty and alike, so their widths match and neither row gets a padding
        // strut; they keep the list row and the button row in the same label-then-content pattern
        // as the other dialogs.
        JLabel jlLabel1 = new JLabel("");
        if (jlLabel1.getPreferredSize().width > maxWidth)
            maxWidth = jlLabel1.getPreferredSize().width;
        JLabel jlLabel2 = new JLabel("");
        if (jlLabel2.getPreferredSize().width > maxWidth)
            maxWidth = jlLabel2.getPreferredSize().width;

        //Jlist
        JPanel panelsignature = new JPanel();
        // The center panel switches to a left-aligned FlowLayout, so the list row and button row
        // flow and wrap at the dialog's width.
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelsignature);
        //Label
        panelsignature.add(jlLabel1);
        if (jlLabel1.getPreferredSize().width < maxWidth)
            panelsignature.add(Box.createHorizontalStrut(maxWidth - jlLabel1.getPreferredSize().width - HGAP));

        //Jlist
        jlPARs = new JList();

        // The scroll pane's preferred size is set near the end of the constructor, after the
        // window is sized.
        JScrollPane scrollList = new JScrollPane(jlPARs);
        panelsignature.add(scrollList);

        //Botones
        JPanel panelbuttons = new JPanel();
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelbuttons);

        //Label
        panelbuttons.add(jlLabel2);
        if (jlLabel2.getPreferredSize().width < maxWidth)
            panelbuttons.add(Box.createHorizontalStrut(maxWidth - jlLabel2.getPreferredSize().width - HGAP));

        // Delete, Download and Refresh are exposed as protected fields; this class attaches no
        // action to them.
        jbtDelete = new JButton(MsgHandler.getString("366", "Delete"));
        panelbuttons.add(jbtDelete);

        jbtDownload = new JButton(MsgHandler.getString("81", "Download"));
        panelbuttons.add(jbtDownload);

        jbtRefresh = new JButton(MsgHandler.getString("367", "Refresh"));
        panelbuttons.add(jbtRefresh);

        //Extras de la ventana
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Centers the window, e.g. a 500 by 600 dialog on a 1280 by 1024 screen lands at (390,
        // 212).
        this.setLocation((toolkit.getScreenSize().width - SIZE_X) / 2, (toolkit.getScreenSize().height - SIZE_Y) / 2);
        this.setSize(ManagePARs.SIZE_X, ManagePARs.SIZE_Y);


        //Real size
        scrollList.setPreferredSize(new Dimension(470, 375));
        // Runs inside the constructor, so an override executes before the subclass's own field
        // initializers and before setModel.
        afterConstructor();
    }

    public void afterConstructor()
    {
    }

    /**
     * Hides, disposes and returns true; overrides may return false to keep the dialog open.
     */
    public boolean finish()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Stored as Object; subclasses cast it to their own model type.
     */
    public void setModel(Object model)
    {
        this.model = model;
    }
}
