/*
 * Builds a modal dialog with three one-line fields for the Java compile, run and javadoc commands,
 * an image on the left, and Finish and Cancel buttons. The constructor lays everything out,
 * centers and sizes the window, then calls the overridable afterConstructor hook. Finish, Cancel
 * and the close box lead to finish() and cancel(), which here only hide and dispose the dialog.
 * Subclasses read and store the fields and use the untyped model from setModel.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class JavaSettings
    extends JDialog
{
    /**
     * Parsed once at class load; a non-integer value makes Integer.parseInt throw and fails class
     * initialization.
     */
    public static final int SIZE_X = Integer.parseInt(MsgHandler.getString("1", "500"));
    public static final int SIZE_Y = Integer.parseInt(MsgHandler.getString("2", "400"));

    public static final int HGAP = 5;
    public static final int VGAP = 10;

    protected JTextField jtfCompile;
    protected JTextField jtfExecution;
    protected JTextField jtfJavadoc;
    protected JButton jbtFinish;
    protected JButton jbtCancel;
    protected Object model;

    public JavaSettings(Frame frame)
    {
        this(frame, true);
        //Listen for close
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // The close box goes through cancel(), so an override returning false keeps the dialog
        // open; DO_NOTHING_ON_CLOSE stops Swing from closing it any other way.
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

    public JavaSettings(Frame frame,
                        boolean bIsModal)
    {
        // Modality is passed to JDialog as true.
        super(frame, MsgHandler.getString("233", "Java Settings"), true);

        //Panel container de los botones
        Container container = getContentPane();
        container.setLayout(new BorderLayout());

        //Añadir imagen
        container.add(new JLabel(new ImageIcon(JavaSettings.class.getResource("/images/Java.gif"))), BorderLayout.WEST);

        JPanel panel = new JPanel();
        JPanel panelFinish = new JPanel();
        JPanel panelCancel = new JPanel();

        panel.setLayout(new BorderLayout());
        // Finish goes bottom right and Cancel bottom left, each in a wrapper panel that keeps the
        // button at its preferred size.
        panel.add(panelFinish, BorderLayout.EAST);
        panel.add(panelCancel, BorderLayout.WEST);

        container.add(panel, BorderLayout.SOUTH);

        //Boton de aceptar definir el metodo
        jbtFinish = new JButton(MsgHandler.getString("234", "Finish"));
        panelFinish.add(jbtFinish);
        jbtFinish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                finish();
            }
        });

        //Boton de cancel definir el metodo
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
        // The label font and dialog background make the read-only info pane look like a label.
        jtpInfo.setFont(new JLabel().getFont());
        jtpInfo.setText(MsgHandler.getString("236", "Javac compiler, runtime and javadoc settings.\n"));
        jtpInfo.setEditable(false);
        jtpInfo.setBackground(getBackground());

        panelComponentes.add(jtpInfo);

        panelComponentes.add(Box.createVerticalStrut(50));   //Para que este un poco lejos

        //Centrar los tres items
        int maxWidth = 0;
        // maxWidth becomes the widest of the three label widths, e.g. 130, 120 and 115 pixels give
        // 130.
        JLabel jlCompile = new JLabel(MsgHandler.getString("237", "Compilation Command"));
        if (jlCompile.getPreferredSize().width > maxWidth)
            maxWidth = jlCompile.getPreferredSize().width;
        JLabel jlExecution = new JLabel(MsgHandler.getString("238", "Execution Command"));
        if (jlExecution.getPreferredSize().width > maxWidth)
            maxWidth = jlExecution.getPreferredSize().width;
        JLabel jlJavadoc = new JLabel(MsgHandler.getString("239", "Javadoc Command"));
        if (jlJavadoc.getPreferredSize().width > maxWidth)
            maxWidth = jlJavadoc.getPreferredSize().width;

        //Para cada elemento, panel que utilizare
        JPanel panelCompile = new JPanel();
        // From here the center panel switches to a left-aligned FlowLayout, so its children flow
        // left to right and wrap at the dialog's width.
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelCompile);
        //Label
        panelCompile.add(jlCompile);
        // Pads a shorter label so all fields line up; HGAP is subtracted because the strut adds
        // one more 5-pixel gap. With the widths above, Execution gets 130 - 120 - 5 = 5 and
        // Javadoc 10, and 115 + 5 + 10 + 5 = 135 equals 130 + 5.
        if (jlCompile.getPreferredSize().width < maxWidth)
            panelCompile.add(Box.createHorizontalStrut(maxWidth - jlCompile.getPreferredSize().width - HGAP));
        //textbox
        jtfCompile = new JTextField(15);
        panelCompile.add(jtfCompile);

        //Para cada elemento, panel que utilizare
        JPanel panelExecution = new JPanel();
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelExecution);
        //Label
        panelExecution.add(jlExecution);
        if (jlExecution.getPreferredSize().width < maxWidth)
            panelExecution.add(Box.createHorizontalStrut(maxWidth - jlExecution.getPreferredSize().width - HGAP));
        //textbox
        jtfExecution = new JTextField(15);
        panelExecution.add(jtfExecution);

        //Para cada elemento, panel que utilizare
        JPanel panelJavadoc = new JPanel();
        panelComponentes.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
        panelComponentes.add(panelJavadoc);
        //Label
        panelJavadoc.add(jlJavadoc);
        if (jlJavadoc.getPreferredSize().width < maxWidth)
            panelJavadoc.add(Box.createHorizontalStrut(maxWidth - jlJavadoc.getPreferredSize().width - HGAP));
        //textbox
        jtfJavadoc = new JTextField(15);
        panelJavadoc.add(jtfJavadoc);

        //Extras de la ventana
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Centers the window; a dialog larger than the screen gets a negative coordinate and
        // starts off-screen.
        this.setLocation((toolkit.getScreenSize().width - SIZE_X) / 2, (toolkit.getScreenSize().height - SIZE_Y) / 2);
        this.setSize(JavaSettings.SIZE_X, JavaSettings.SIZE_Y);
        // Called from inside this constructor, so an override runs before the subclass's own field
        // initializers and constructor body, and before setModel; it can rely only on the widgets
        // built here.
        afterConstructor();
    }

    public void afterConstructor()
    {
    }

    /**
     * Base Finish action: hides, disposes and returns true; overrides return false to keep the
     * dialog open.
     */
    public boolean finish()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Returning true lets the windowClosing handler close the window as well.
     */
    public boolean cancel()
    {
        setVisible(false);
        dispose();
        return true;
    }

    /**
     * Stored as Object; subclasses cast it when they need it.
     */
    public void setModel(Object model)
    {
        this.model = model;
    }
}
