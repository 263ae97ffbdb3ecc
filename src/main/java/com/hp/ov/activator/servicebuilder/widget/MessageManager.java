package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/** To manage the messages of the system, that will be shown
  * on the main window.
  */

public class MessageManager {

  /**
   * These values index TYPES, so they must stay 0 to 3 in the same order as the labels.
   */
  public static int ERROR = 0,
                    WARNING = 1,
                    INFO = 2,
                    OUTPUT = 3;

  public final static String STYLE_TYPE    = "type";
  public final static String STYLE_DATE    = "date";
  public final static String STYLE_MESSAGE = "message";
  public final static String STYLE_OUTPUT  = "output";
  public final static String STYLE_WARNING = "warning";
  public final static String STYLE_ERROR   = "error";

  /**
   * The default labels are padded to the same width, 11 characters as in "INFORMATIVE", so the
   * type column lines up.
   */
  public final static String[] TYPES = { MsgHandler.getString ("181","ERROR      "), MsgHandler.getString ("182","WARNING    "), MsgHandler.getString ("183","INFORMATIVE"), MsgHandler.getString ("184","OUTPUT     ") };
  private JTextPane jtp;

//========================================================================
  /**
   * Constructor
   * 
   * @param jtp Main complement
   */
  public MessageManager(JTextPane jtp) {
    super();
    this.jtp = jtp;
    jtp.setEditable (false);
    initStylesForTextPane (jtp);
  }

//========================================================================
  /**
   * Constructor without a text pane; messages are written to the standard output.
   */
  public MessageManager() {
    super();
  }

//========================================================================
  /** Adds a message of the given type to the collection.
    */
  public void addMessage (int type, String message) {
    addMessage (type, message, null);
  }

//========================================================================
  /** Adds a message of the given type to the collection. If the user
    * specify the style in this version, this style will be applied
    * when is inserted on the JTextPane.
    *
    * @param type The type of message.
    * @param message The message itself.
    * @param style The style of the message.
    */
  public void addMessage (int type, String message, String style) {
    // A locale-dependent short date and time stamp for every message.
    String timeStamp = DateFormat.getDateTimeInstance (DateFormat.SHORT,DateFormat.SHORT).format (new Date());
    if (jtp != null) {
      // An out-of-range type fails here, is caught, and is printed. In the console branch, the
      // same failure propagates to the caller.
      try {
        Document doc = jtp.getDocument();
        doc.insertString (doc.getLength(),"[" + timeStamp + "]", jtp.getStyle (STYLE_DATE));
        doc.insertString (doc.getLength(), "[" + TYPES[type] + "]", jtp.getStyle (STYLE_TYPE));
        doc.insertString (doc.getLength(), "[" + message + "]\n", jtp.getStyle (style == null ? STYLE_MESSAGE : style));
        // Moving the caret to the end scrolls the pane to the newest message.
        jtp.setCaretPosition(doc.getLength());
      } catch (Exception e) {
        System.out.println ("MessageManager.addMessage: " + e);
      }
    } else 
      System.out.println ("[" + timeStamp + "] [" + TYPES[type] + "] [" + message + "]");
  }

//========================================================================
  /** Adds an Informative message to the collection, with the default style.
    */
  public void addMessageInfo (String message) {
    addMessage (INFO, message, null);
  }

//========================================================================
  /** Adds an Error message to the collection.
    */
  public void addMessageError (String message) {
    addMessage (ERROR, message, STYLE_ERROR);
  }

//========================================================================
  /** Adds a Warning message to the collection.
    */
  public void addMessageWarning (String message) {
    addMessage (WARNING, message, STYLE_WARNING);
  }

//========================================================================
  /** Adds an Output message to the collection.
    */
  public void addMessageOutput (String message) {
    addMessage (OUTPUT, message, STYLE_OUTPUT);
  }

//========================================================================
  /**
   * Initializes the styles to use for the TextPane used to draw the
   * messages (date, type, message, output, warning, error)
   *
   * @param textPane Where the different styles, it is going to be applied
   */
  protected void initStylesForTextPane(JTextPane textPane) {
    // This is the shared default style of the default StyleContext. Setting SansSerif on it
    // affects every style derived from it, including message, warning and error.
    Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle (StyleContext.DEFAULT_STYLE);

    Style style = textPane.addStyle (STYLE_TYPE, defaultStyle);
    StyleConstants.setFontFamily(defaultStyle, "SansSerif");

    StyleConstants.setBold (style, true);
    StyleConstants.setFontFamily(style, "Monospaced");

    // Date inherits from type, so it starts out bold and monospaced.
    style = textPane.addStyle(STYLE_DATE, style);
    
    StyleConstants.setFontFamily(style, "Monospaced");
    StyleConstants.setBold (style, true);
    
    style = textPane.addStyle(STYLE_MESSAGE, defaultStyle);
    
    style = textPane.addStyle(STYLE_WARNING, defaultStyle);
    StyleConstants.setForeground (style, Color.magenta);
    style = textPane.addStyle(STYLE_ERROR, defaultStyle);
    StyleConstants.setForeground (style, Color.red);

    style = textPane.addStyle(STYLE_OUTPUT, defaultStyle);
    StyleConstants.setFontFamily(style, "Monospaced");
    StyleConstants.setBold (style, false);
    StyleConstants.setForeground (style, Color.blue);
  }

//========================================================================
  /** Clean all the messages */
  public void clean () {
    try {
      Document doc = jtp.getDocument();
      doc.remove(0, doc.getLength());
    } catch (Exception e) {
      System.out.println ("MessageManager.clean: " + e);    
    }
  }

//========================================================================
  /** Return the size of the message manager */
  public Dimension getSize () {
    // Reads the viewport's size, while setSize writes the enclosing JScrollPane's preferred size.
    // The pane must sit in a JScrollPane, or the cast in setSize throws a ClassCastException.
    return jtp.getParent().getSize();
  }

//========================================================================
  /** Set the given size to the message manager */
  public void setSize (Dimension dim) {
    ((JScrollPane)((JViewport)jtp.getParent()).getParent()).setPreferredSize(dim);
  }
}
