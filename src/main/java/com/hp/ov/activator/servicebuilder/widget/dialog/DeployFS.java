/*
 * Builds a modal Swing dialog that shows a compound task's qualified name, its input parameters
 * and the tasks it calls, with Finish and Cancel buttons along the bottom. The constructors only
 * lay out the components. The name field and both lists start empty, and callers or subclasses
 * fill them. setModel stores an untyped model for a subclass to cast. Finish, Cancel and the
 * window's close box all lead to finish() and cancel(), which here just hide and dispose the
 * dialog, so subclasses override them to check or act before closing.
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
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class DeployFS
    extends JDialog
{
    /**
     * Read once when the class loads and parsed as an int. A value that isn't a plain integer
     * makes Integer.parseInt throw, which fails class initialization and every later use of
     * DeployFS.
     */
    public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("534", "575"));
    public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("18", "570"));

    /**
     * HGAP and VGAP are the gaps of the center panel's FlowLayout; HGAP also sizes the padding
     * struts beside the shorter labels.
     */
    public static final int HGAP = 5;
    public static final int VGAP = 10;

    protected JTextField jtfName;
    protected JList jlInputParameters;
    protected JList jlcalledServices;
    protected JButton jbtFinish;
    protected JButton jbtCancel;
    protected Object model;

    //Construct the frame
    public DeployFS(Frame frame)
    {
        this(frame, true);
        //Listen for close
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Closing from the title bar goes through cancel(), so an override that returns false
        // keeps the dialog open; with DO_NOTHING_ON_CLOSE set just above, nothing else closes it.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (cancel())
                {
                    setVisible(false);
                    dispose();
                }
            }
        });
    }

    //Construct the frame
    public DeployFS(Frame frame,
                            boolean bIsModal)
    {
        // Modality is passed to JDialog as true.
        super(frame, MsgHandler.getString("118", "Manage Tasks"), true);


        //Panel container de los botones
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        JPanel panelFinish = new JPanel();
        JPanel panelCancel = new JPanel();

        panel.setLayout(new BorderLayout());
        // Finish sits at the bottom right and Cancel at the bottom left, each wrapped in its own
        // FlowLayout panel so the button keeps its preferred size instead of stretching to the
        // border region's height.
        panel.add(panelFinish, BorderLayout.EAST);
        panel.add(panelCancel, BorderLayout.WEST);

        container.add(panel, BorderLayout.SOUTH);

        //Boton de aceptar definir el metodo, que hace en Jbutton
        jbtFinish = new JButton(MsgHandler.getString("234", "Finish"));

        panelFinish.add(jbtFinish);
        // The buttons ignore the boolean results of finish() and cancel(); whether the dialog
        // closes is decided inside those methods.
        jbtFinish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                finish();
            }
        });


        //Boton de cancel define el metodo, que hace en el Jbutton
        jbtCancel = new JButton(MsgHandler.getString("235", "Cancel"));
        panelCancel.add(jbtCancel);
        jbtCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });

        //Componentes de texto y selec.. etc creo la situacion aqui!.
        //Pero mejor tener el panel aparte para poderle aplicar diferentes Layouts!
        JPanel panelComponentes = new JPanel();
        panelComponentes.setLayout(new BoxLayout(panelComponentes, BoxLayout.Y_AXIS));
        container.add(panelComponentes, BorderLayout.CENTER);

        //Info de abajo
        JTextPane jtpInfo = new JTextPane();
        // Giving the read-only pane a plain JLabel's font and the dialog's background makes it
        // read as a label rather than an input box.
        jtpInfo.setFont(new JLabel().getFont());
        jtpInfo.setText(MsgHandler.getString("358", "Shows information for deployment of a Compound Task."));
        jtpInfo.setEditable(false);
        jtpInfo.setBackground(getBackground());

        panelComponentes.add(jtpInfo);

        panelComponentes.add(Box.createVerticalStrut(50));   //Para que este un poco lejos

        //Centrar los tres items
        int maxWidth = 0;
        // maxWidth ends as the widest label's preferred width, e.g. labels of 70, 95 and 80 pixels
        // give 95.
        JLabel jlName = new JLabel(MsgHandler.getString("359", "Basic Data"));
        if (jlName.getPreferredSize().width > maxWidth)
            maxWidth = jlName.getPreferredSize().width;
        JLabel jlInputParameters = new JLabel(MsgHandler.getString("360", "Input Parameters"));
        if (jlInputParameters.getPreferredSize().width > maxWidth)
            maxWidth = jlInputParameters.getPreferredSize().width;
        JLabel jlCalledTasks = new JLabel(MsgHandler.getString("361", "Called Tasks"));
        if (jlCalledTasks.getPreferredSize().width > maxWidth)
            maxWidth = jlCalledTasks.getPreferredSize().width;

        //Para cada elemento, panel que utilizare
        JPanel panelName = new JPanel();
        // From here the center panel uses a left-aligned FlowLayout in place of the BoxLayout, so
        // the info pane, the strut and each row flow left to right and wrap at the dialog's width.
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelName);
        //Label
        panelName.add(jlName);
        // Pads a narrower label so every field starts at the same x. The strut brings one more
        // 5-pixel FlowLayout gap, hence HGAP is subtracted. A 70-pixel label gets 95 - 70 - 5 =
        // 20, and 70 + 5 + 20 + 5 = 100 matches 95 + 5 for the widest label.
        if (jlName.getPreferredSize().width < maxWidth)
            panelName.add(Box.createHorizontalStrut(maxWidth - jlName.getPreferredSize().width - HGAP));
        //textbox
        jtfName = new JTextField(20);
        panelName.add(jtfName);

        //Para cada elemento, panel que utilizare
        JPanel panelInputParameters = new JPanel();
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelInputParameters);
        //Label
        panelInputParameters.add(jlInputParameters);
        if (jlInputParameters.getPreferredSize().width < maxWidth)
            panelInputParameters.add(Box.createHorizontalStrut(maxWidth - jlInputParameters.getPreferredSize().width - HGAP));
        //Lista

        this.jlInputParameters = new JList();
        // Each list sits in a scroll pane whose preferred size is fixed at the end of the
        // constructor.
        JScrollPane scrollInputParameters = new JScrollPane(this.jlInputParameters);
        panelInputParameters.add(scrollInputParameters);

        //Para cada elemento, panel que utilizare
        JPanel panelCalledServices = new JPanel();
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelCalledServices);
        //Label
        panelCalledServices.add(jlCalledTasks);
        if (jlCalledTasks.getPreferredSize().width < maxWidth)
            panelCalledServices.add(Box.createHorizontalStrut(maxWidth - jlCalledTasks.getPreferredSize().width - HGAP));
        //Lista

        this.jlcalledServices = new JList();
        JScrollPane scrollServices = new JScrollPane(this.jlcalledServices);
        panelCalledServices.add(scrollServices);


        //Extras de la ventana
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Centers the dialog on screen, e.g. a 500 by 400 dialog on a 1280 by 1024 screen lands at
        // (390, 312).
        this.setLocation((toolkit.getScreenSize().width - SIZE_X) / 2, (toolkit.getScreenSize().height - SIZE_Y) / 2);
        this.setSize(DeployFS.SIZE_X, DeployFS.SIZE_Y);

        //Real size
        scrollInputParameters.setPreferredSize(new Dimension(450, 150));
        scrollServices.setPreferredSize(new Dimension(450, 150));
    }

    /**
     * Base Finish action: hides, disposes and returns true. Overrides may return false to leave
     * the dialog open.
     */
    public boolean finish()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Returning true tells the windowClosing handler to close the window as well.
     */
    public boolean cancel()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Kept as Object; subclasses cast it to their own model type.
     */
    public void setModel(Object model)
    {
        this.model = model;
    }
}
