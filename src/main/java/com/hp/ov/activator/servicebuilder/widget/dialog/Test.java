package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ArgParser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

public class Test extends JDialog
{
  /**
   * Parsed once when the class loads; a localized value that is not a plain integer throws
   * NumberFormatException there, so the class cannot be used at all.
   */
  public final static int SIZE_X = Integer.parseInt(MsgHandler.getString("15", "720"));
	public final static int SIZE_Y = Integer.parseInt(MsgHandler.getString("16", "630"));
  public final static int HGAP = 5;
  public final static int VGAP = 5;

  private class DTextArea extends JTextArea
  {
    DTextArea (int width, int height)
    {
      super("");
      setLineWrap (true);
      setWrapStyleWord (true);
      setEditable (false);
      setRequestFocusEnabled (false);
      setBackground (new Color(204,204,204));
      setPreferredSize (new Dimension(width, height));
    }
  }

  protected boolean modeIsTable = true;
  protected JTextField jtfName;
  protected JPanel tablePanel;
	protected JTable paramsTable;
  protected String[] parameterNames = new String[0];
	protected String[] parameterValues = new String[0];
  protected JPanel textPanel;
	protected DTextArea jlbParamsLabel;
	protected JTextField jtfParams;
  protected JEditorPane jepTrack;
  protected JButton jbtFinish;
	protected JButton jbtCancel;

	protected Object model;

  // This is the standard delimiter used by this widget to wrap parameters
  // that contain a single quote or a space.
  private static final char STD_DELIM = '\"';

  // This is used by the buildParamString method below. If a parameter is null,
  // or "", rather then have it appear as ", " in the model, have it appear
  // as: "". This is to allow empty ("") parameters to appear in the model.
  private static final String EMPTY_PARAM = STD_DELIM + "" + STD_DELIM;

  /**
   * Creates the test dialog; closing the window goes through cancel().
   * @param frame The parent frame
   */
  public Test(Frame frame)
  {
    // The full layout, including afterConstructor, is built before the close handling below is
    // installed.
    this(frame, true);
		// Closing the window does nothing by itself, so that closing always goes through cancel()
		// and the dialog only goes away when cancel returns true.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if(cancel())
				{
					setVisible(false);
					dispose();
				}
			}
		});
  }

  /**
   * Creates the test dialog with a default size. The dialog is always modal.
   * @param frame The parent frame
   * @param modal - not used, the dialog is always modal.
   */
  public Test(Frame frame, boolean modal)
  {
    // The modal argument is ignored; the dialog is always modal.
    super(frame, MsgHandler.getString("115", "Test & Track"), true);
	  // create the top panel
    JPanel jpTopPanel = new JPanel();
    // set layout manager to flow with left justification
    jpTopPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
    // create label with name field to go with it
    jpTopPanel.add(new JLabel(MsgHandler.getString("345", "Task Name")));
    jtfName = new JTextField(50);
    jpTopPanel.add(jtfName);

    JPanel jpParamsHeader = new JPanel();
    jpParamsHeader.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
    JLabel jlbParams = new JLabel(MsgHandler.getString("269", "Parameters"));
    jpParamsHeader.add(jlbParams);
    jpParamsHeader.add(Box.createHorizontalStrut(50));
    ButtonGroup paramModeButtons = new ButtonGroup();
    JRadioButton jrbTableMode = new JRadioButton(MsgHandler.getString("346", "Table mode"));
    jrbTableMode.setSelected(true);
    JRadioButton jrbTextMode = new JRadioButton(MsgHandler.getString("347", "Text mode"));
    jrbTextMode.setSelected(true);
    // The add order decides which button stays selected. Both are selected above, and
    // ButtonGroup.add deselects a selected button when the group already holds one. So Table mode
    // stays selected, matching modeIsTable.
    paramModeButtons.add(jrbTableMode);
    paramModeButtons.add(jrbTextMode);
    jpParamsHeader.add(jrbTableMode);
    jpParamsHeader.add(jrbTextMode);
    jrbTableMode.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        // editCellAt first stops any active cell editor, which commits its text through
        // setValueAt. Column 0 is never editable, so no new editor opens. With no edit in progress
        // the row is -1 and the call changes nothing.
        paramsTable.editCellAt(paramsTable.getEditingRow(), 0);
        // Only a switch from text mode reads the text; a null parse result leaves the table
        // values as they were.
        if (!modeIsTable)
          setParamValues(parseParams(jtfParams.getText()));
        paramsTable.requestFocus();
        modeIsTable = true;
        tablePanel.setVisible(modeIsTable);
        textPanel.setVisible(!modeIsTable);
      }
    });
    jrbTextMode.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        paramsTable.editCellAt(paramsTable.getEditingRow(), 0);
        // Commit any pending cell edit before the values are joined into text; only a switch from
        // table mode rewrites the text.
        if (modeIsTable)
          jtfParams.setText(buildParamString(parameterValues));
        jtfParams.requestFocus();
        modeIsTable = false;
        tablePanel.setVisible(modeIsTable);
        textPanel.setVisible(!modeIsTable);
      }
    });

    tablePanel = new JPanel();
    tablePanel.setVisible(modeIsTable);
    tablePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, HGAP, VGAP));
    tablePanel.add(Box.createHorizontalStrut(25));

    class ParameterTableModel extends AbstractTableModel
    {
      final String[] columnNames = { MsgHandler.getString("348", "Parameter Name"), MsgHandler.getString("349", "Value") };

      public String getColumnName(int col)
      {
        return columnNames[col];
      }

      public int getRowCount()
      {
        return parameterNames.length;
      }

      public int getColumnCount()
      {
        return columnNames.length;
      }

      public Object getValueAt(int row, int col)
      {
        if(col == 0)
        {
          if(row > parameterNames.length)
            return "";
          return parameterNames[row];
        }
        // Values may be shorter than names; missing or null entries show as empty cells.
        if((parameterValues == null) || (row >= parameterValues.length) ||
           (parameterValues[row] == null))
          return "";
        return parameterValues[row];
      }

      public void setValueAt(Object value, int row, int col)
      {
        // Only column 1 reaches here, since isCellEditable rejects column 0.
        if(col == 1)
					parameterValues[row] = value.toString();
      }

      public boolean isCellEditable(int row, int col)
      {
        return (col == 1);
      }
    }

    paramsTable = new JTable(new ParameterTableModel());
    // At this point parameterNames is empty, so row 0 does not exist and no editor opens.
    paramsTable.editCellAt(0, 1);
    paramsTable.setPreferredScrollableViewportSize(new Dimension(650, 80));
    paramsTable.setRequestFocusEnabled(true);

    tablePanel.add(new JScrollPane(paramsTable));

    textPanel = new JPanel();
    textPanel.setVisible(!modeIsTable);
    textPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, HGAP, VGAP));
    Box pBox = new Box(BoxLayout.Y_AXIS);
    textPanel.add(pBox);
    jlbParamsLabel = new DTextArea(550, 70);
    jlbParamsLabel.setForeground(jlbParams.getForeground());
    jlbParamsLabel.setFont(jlbParams.getFont());
    jtfParams = new JTextField(90);
    jtfParams.setFont(new Font("Monospaced", Font.PLAIN, 12));
    pBox.add(jtfParams);
    pBox.add(Box.createVerticalStrut(5));
    pBox.add(jlbParamsLabel);

    JPanel jpTrackPanel = new JPanel();
    jpTrackPanel.setLayout(new FlowLayout(FlowLayout.LEFT, HGAP, VGAP));
    jpTrackPanel.add(new JLabel(MsgHandler.getString("350", "Tracking output")));
    jepTrack = new JEditorPane("text/html", "");
    JScrollPane jspTrack = new JScrollPane(jepTrack);
    jspTrack.setPreferredSize(new Dimension(680, 290));
    jpTrackPanel.add(jspTrack);

    // create the button panel
    JPanel jpButtonPanel = new JPanel();
    // set layout manager to flow with center justification
    jpButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, HGAP, VGAP));
    // create finish button and add it to the panel
    jbtFinish = new JButton(MsgHandler.getString("116", "Test"));
    jpButtonPanel.add(jbtFinish);
    jbtFinish.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        // Commits the open cell edit before finish() reads the values, then reopens the editor on
        // the same row. With no edit in progress nothing happens.
        paramsTable.editCellAt(paramsTable.getEditingRow(), 1);
        finish();
      }
    });
    // Pressing Enter in the dialog triggers the Test button.
    getRootPane().setDefaultButton(jbtFinish);
    // create cancel button and add it to the panel
    jbtCancel = new JButton(MsgHandler.getString("235", "Cancel"));
    jpButtonPanel.add(jbtCancel);
    jbtCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        cancel();
      }
    });

    // setup the content pane of the dialog window and add the panels
    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.add(jpTopPanel);
    contentPane.add(jpParamsHeader);
    contentPane.add(tablePanel);
    contentPane.add(textPanel);
    contentPane.add(jpTrackPanel);
    contentPane.add(jpButtonPanel);

    // center the dialog on the screen
    Toolkit tk = Toolkit.getDefaultToolkit();
    // The dialog is centered on the screen, e.g. a 1920x1080 screen and 720x630 dialog give (600,
    // 225).
    setLocation((tk.getScreenSize().width - SIZE_X) / 2, (tk.getScreenSize().height - SIZE_Y) / 2);
    setSize(SIZE_X, SIZE_Y);

    // This runs before any subclass constructor body or field initializer, so overrides may only
    // rely on the fields set above.
    afterConstructor();
  }

  /**
   * You might want to add extra layout items after the constructor.
   */
  public void afterConstructor()
  {
  }

  /**
   * This method is called when the Test button is pressed. This hides and
   * disposes the dialog.
   * @return boolean tells if done is true or false.
   */
  public boolean finish()
  {
		setVisible(false);
		dispose();
	  return true;
  }

  /**
   * Cancel this dialog.
   * @return boolean, indicates if cancel actually happened.
   */
  public boolean cancel()
  {
		setVisible(false);
		dispose();
		return true;
  }

	/**
	 * Set the model for this dialog
	 * @param model of the dialog
	 */
	public void setModel(Object model)
	{
		this.model = model;
	}

	/**
	 * Builds a comma separated string of the given parameters. A parameter that
   * includes a single quote (') is wrapped in quotation marks (\"), one that
   * includes a quotation mark is wrapped in single quotes, and one that
   * includes a space is wrapped in quotation marks. Null or empty parameters
   * appear as "", unless all of them are empty.
	 * @param values the parameters to join
	 * @return the parameters joined, encapsulated if necessary
	 */
  protected String buildParamString(String[] values)
  {
    StringBuffer buf = new StringBuffer();
    // This stays 0 only if every entry was null or empty after trimming, since any appended
    // non-empty param leaves the buffer non-empty.
    int lastEffective = 0; // keeps track of the last entry with a real param.
    for (int n = 0; n < values.length; n++)
    {
      if (n > 0)
        buf.append(", ");
      if (values[n] == null)
        buf.append(EMPTY_PARAM);
      else
      {
        // Old quotes and outer spaces are stripped first, so the quoting below is decided from the
        // bare value.
        String param = trimParam(values[n]);
        if (param.equals(""))
          buf.append(EMPTY_PARAM);
        else
        {
          // A single quote takes precedence, so a value holding both kinds of quote is wrapped in
          // double quotes.
          if (param.indexOf('\'') > -1)
          {
            buf.append(STD_DELIM);
            buf.append(param);
            buf.append(STD_DELIM);
          }
          else if (param.indexOf('\"') > -1)
          {
            buf.append('\'');
            buf.append(param);
            buf.append('\'');
          }
          else if (param.indexOf(' ') > -1)
          {
            buf.append('\"');
            buf.append(param);
            buf.append('\"');
          }
          else
            buf.append(param);
          lastEffective = buf.length(); // Remember index in case we delete.
        }
      }
    }
    // All entries empty: {null, " "} would give "", "" and is cleared to an empty string. {"a",
    // null} keeps a, "" with the trailing empty entry.
    if (lastEffective == 0) // Then all params are empty. Return an empty string.
      buf.delete(lastEffective, buf.length());
    return buf.toString();
  }

  /**
   * Set the task name of the test dialog
   * @param name to set the task name to
   */
  protected void setTaskName(String name)
  {
    jtfName.setText(name);
  }

  /**
   * Initialize the values for the parameters of the activation/audition
   * @param names of the parameters
   */
	protected void initParamValues(String[] names)
	{
		// The new names replace the old ones, and all earlier values are dropped. The values array
		// always has the same length as the names.
		parameterNames = names;
		jlbParamsLabel.setText(buildParamString(parameterNames));
		parameterValues = new String[parameterNames.length];
  }

  /**
   * Set the parameter values of the test dialog
   * @param values array of values
   */
	protected void setParamValues(String[] values)
	{
		if(values == null)
		{
			return;
		}
		// Only as many values as there are names are kept. With 3 names and {"a"} the result is
		// {"a", null, null}.
		for(int i = 0; i < parameterValues.length; i++)
		{
			if(i < values.length)
			{
        String value = values[i];
        if (value.length() >= 2)
        {
          // A value in single quotes keeps its quotes by being wrapped in double quotes.
          if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'')
          {
            // e.g. 'x' is stored as "'x'", and trimParam later strips only the outer pair, giving
            // back 'x'.
            parameterValues[i] = "\"" + value + "\"";
            continue;
          }
          // A value in double quotes keeps its quotes by being wrapped in single quotes.
          if (value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"')
          {
            parameterValues[i] = "'" + value + "'";
            continue;
          }
        }
        // If param has a leading or trailing space, then add single quotes.
        if (value.length() > 0 &&
            (value.charAt(0) == ' ' || value.charAt(values[i].length() - 1) == ' '))
					parameterValues[i] = '\'' + values[i] + '\'';
				else
					parameterValues[i] = values[i];
			}
			else
				parameterValues[i] = null;
		}
	}

  /**
   * Trim the parameter string
   * @param param to trim
   * @return the trimmed parameter
   */
  // This method strips any leading and trailing spaces, and one pair of
	// matching leading and trailing quotes, applied to the parameter string.
	private String trimParam(String param)
	{
		// Only one pair of matching quotes is removed, after trimming. For example, "a b" becomes
		// a b, while 'x" is left as it is. Spaces inside the quotes survive: " a " becomes  a .
		StringBuffer pbuf = new StringBuffer(param.trim());
    if (pbuf.length() >= 2 &&
        ((pbuf.charAt(0) == '\"' && pbuf.charAt(pbuf.length() - 1) == '\"') ||
         (pbuf.charAt(0) == '\'' && pbuf.charAt(pbuf.length() - 1) == '\'')))
		{
			pbuf.deleteCharAt(0);
			pbuf.deleteCharAt(pbuf.length() - 1);
		}
		return (pbuf.toString());
	}

  /**
   * ArgParser parses a single line string that has defined delimiters.
   */
  private static ArgParser argParser;
  static
  {
    argParser = new ArgParser(" ", ",", "\'\"");
  }

  /**
   * This method can handle different parameter delimiters through ArgParser
   * class. It always parses the text of the parameters field.
   * @param str - not used; the text of the parameters field is parsed.
   * @return the parsed parameters.
   */
	private String[] parseParams(String str)
	{
		return argParser.parse(jtfParams.getText());
	}

  /**
   * Get the parameters of the test dialog
   * @return array of strings representing parameters
   */
  protected String[] getParams()
  {
    String[] params = null;
    // In table mode the result has one entry per parameter name, with null shown as "". In text
    // mode it is whatever the parser returns, which may be null.
    if(modeIsTable)
    {
      params = new String[parameterValues.length];
			for(int i = 0; i < parameterValues.length; i++)
      {
        if (parameterValues[i] == null)
        {
          params[i] = "";
        }
        else
        {
          params[i] = trimParam (parameterValues [i]);
        }
      }
    }
    else
    {
      params = parseParams(jtfParams.getText());
    }
    return params;
  }
}
