/*
 * Gives the configuration parameters dialog its behaviour. Add and Remove edit the table rows,
 * setModel fills the table from the selected PAR of a MasterModel, and finish writes the table
 * back into that PAR. setModel must be called before Finish, since finish reads the stored model
 * as a MasterModel. A duplicate attribute name stops Finish with an error and leaves the dialog
 * open.
 */
package com.hp.ov.activator.servicebuilder.widget.dialog;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.AttributeValue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class PluginWizardConfigurationParametersDialog extends PluginWizardConfigurationParameters implements Constants, ActionListener {

	public PluginWizardConfigurationParametersDialog(Frame frame) {
		super(frame);
	}

	/**
	 * Runs from the superclass constructor after the buttons exist, which is why they are wired
	 * here rather than in this constructor.
	 */
	public void afterConstructor() {
		jbtAdd.addActionListener(this);
		jbtRemove.addActionListener(this);
	}

	/**
	 * Any source other than Add is treated as Remove, which deletes the selected row and does
	 * nothing when no row is selected (row -1).
	 */
	public void actionPerformed (ActionEvent ae) {
		if (ae.getSource() == jbtAdd)
			((DefaultTableModel)jtConfParams.getModel()).addRow(new Object[] {null, null});
		else
		{
			int row = jtConfParams.getSelectedRow();
			if (row >= 0)
				((DefaultTableModel)jtConfParams.getModel()).removeRow(row);
		}
	}


	public void setModel(Object m) {
		super.setModel(m);
		MasterModel masterModel = (MasterModel)m;
		PAR par = masterModel.getSelectedPAR(); 
		// When the PAR has no parameters, the five blank rows from construction stay. Otherwise
		// the table model is replaced, which also renames the columns.
		AttributeValue[] params = par.getConfigParams();
		if (params != null)
		{
			String[][] rowData = new String[params.length][2];
			String []columnNames = {MsgHandler.getString("720","Attribute"),MsgHandler.getString("349","Value")};
			for (int i = 0 ; i < rowData.length; i++)
			{
				rowData[i][0] = params[i].attribute;
				rowData[i][1] = params[i].value;
			}
			jtConfParams.setModel(new DefaultTableModel(rowData, columnNames));
		}
	}

	public boolean finish() {
		// params only records the names seen so far, and its values stay unused; p keeps the rows
		// in table order.
		HashMap params = new HashMap(); 
		Vector p = new Vector();
		// Commit any cell still being edited before reading the table
		int editingRow = jtConfParams.getEditingRow();
		int editingCol = jtConfParams.getEditingColumn();
		if (editingRow != -1 && editingCol != -1)
			jtConfParams.getCellEditor(editingRow, editingCol).stopCellEditing();
		// Rows with no attribute name, or a name cleared to empty, are skipped, so unused blank
		// rows are never saved.
		for (int i = 0 ; i < jtConfParams.getRowCount(); i++)
		{
			// Example: for the rows "a"="1", then a blank row, then "a"="2", the blank row is
			// skipped and the second "a" raises the duplicate error, so nothing is saved.
			String a = (String)jtConfParams.getValueAt(i, 0);
			if (a != null && !a.equals("")) {
				if (params.containsKey(a))
				{
					Object[] msgArgs = {a};
					String msg = MessageFormat.format(MsgHandler.getString("721","Duplicate attribute name: {0}"),(msgArgs));
					JOptionPane.showMessageDialog(getOwner(), msg, MsgHandler.getString("147","Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				params.put(a, null);
				// The value is null if its cell was never filled.
				p.addElement(new AttributeValue(a,(String)jtConfParams.getValueAt(i, 1)));
			}
		}
		AttributeValue[] configParams = new AttributeValue[p.size()];
		p.copyInto(configParams);
		MasterModel masterModel = (MasterModel)model;
		PAR par = masterModel.getSelectedPAR();
		// The collected list replaces the PAR's parameters as a whole, so rows removed in the
		// table are dropped from the PAR too.
		par.setConfigParams(configParams);
		Object[] msgArgs = {par.getName()};
		String msg = MessageFormat.format(MsgHandler.getString("722","Configuration parameters changed for plug-in: {0}"),(msgArgs));
		masterModel.getMessageManager().addMessageInfo(msg);
		
		return super.finish();
	}

}
