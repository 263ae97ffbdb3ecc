package com.hp.ov.activator.servicebuilder.widget;

import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.model.ServiceNode;
import com.hp.ov.activator.servicebuilder.widget.dnd.DnDJList;
import com.hp.ov.activator.servicebuilder.widget.dnd.DnDJTree;
import com.hp.ov.activator.servicebuilder.widget.renderer.FSTreeRenderer;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;
import com.hp.ov.activator.util.ServiceParams;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Panel stacking the PAR and atomic task lists, the compound tasks list, and the called-service
 * tree with its parameter tables. The master model must have a selected functional service when
 * this is constructed.
 */
public class FunctionalServiceArea extends JPanel implements Constants {

    /**
     * Table model whose first column, and the placeholder row of a task without parameters, are
     * read-only; setTableView swaps which table the shared right scroll pane shows.
     */
    private class ActiveTableModel
    extends DefaultTableModel {
        ActiveTableModel(String[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }
        @Override
        public boolean isCellEditable(int row, int col) {
            // Column 0 holds the called task's own parameter name; the NO_ARGUMENTS row holds none.
            if (col < 1 || NO_ARGUMENTS.equals(getValueAt(row, 0))) {
                return false;
            } else {
                return true;
            }
        }

        public void setTableView (JTable currentJTable, int width) {
            // Only acts when the table changes, so the preferred width is reset on a swap and not
            // on every refresh. Height 0 leaves the height to the layout.
            if (currentTable != currentJTable) {
                right.setPreferredSize(new Dimension(width, 0));
                right.setViewportView(currentJTable);
                currentTable = currentJTable;
            }
        }
    }

    /**
     * The table currently shown in right, compared by reference in setTableView.
     */
    private JTable currentTable = null;
    private JScrollPane right = new JScrollPane();


    /**
     * Writes a cell edit back into the selected called service's parameter string, then rebuilds
     * both tables. Only UPDATE events count: the row clearing and adding in putParams and
     * putRootParams fire DELETE and INSERT, so the rebuild does not call back here.
     */
    private class ActiveTableListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.UPDATE) {
                ServiceNode sn = getSelectedCalledService();
                ServiceInfo si = sn.getServiceInfo();
                int row = e.getFirstRow();
                int col = e.getColumn();
                ActiveTableModel tableModel =
                    (ActiveTableModel) e.getSource();
                String newValue = (String) tableModel.getValueAt(row, col);
                // Table row i was built from parms[i] by putParams, so row indexes the parameter
                // directly.
                String[] parms = si.getParams();
                String param;
                switch (col) {
                    case 0 :
                        // The parameter is kept unchanged and the edit is reported as an error.
                        param = parms[row];
                        mm.getMessageManager().addMessageError(MsgHandler.getString("133", "Cannot modify Atomic Parameter name"));
                        break;
                    // Keeps the parameter name and value and replaces the compound task name.
                    case 1 :
                        // Calling a service that uses a param from a compound task. Change the compound task param name
                        param =
                            ServiceParams.buildparamName(ServiceParams
                            .getParamName(parms[row]), newValue, ServiceParams
                            .getParamValue(parms[row]));
                        break;
                    // Keeps the parameter name and compound task name and replaces the value.
                    case 2 :
                        // Setting a value for the parameter of the service you are calling
                        param =
                            ServiceParams.buildparamName(ServiceParams
                            .getParamName(parms[row]), ServiceParams
                            .getCTparamName(parms[row]), newValue);
                        break;
                    // Any other column returns without storing anything.
                    default :
                        mm.getMessageManager().addMessageInfo(MsgHandler.getString("134", "Could not modify param"));
                        return;
                } //end switch col
                // Stored before refreshing, because putParams rebuilds the rows from si.
                si.setParam(row, param);
                // Refresh the parameter table after you change the param
                putParams(sn);

                if (si.getFunctionalService() != null)
                    si.getFunctionalService().putRootParams();
                else
                    mm.getMessageManager().addMessageError(MsgHandler.getString("135", "Unable to update Compound Task parameters due to null pointer in FunctionalServiceArea.ActiveTableListener.tableChanged()"));
                // false keeps the called task table in view instead of switching to the compound
                // table.
                putRootParams(false);
                // Same object as the mm field.
                MasterModel mm = getMasterModel();
                // Set the project as dirty. It has been modified.
                mm.getProject(mm.getSelectedProject()).setDirty(true);

                // Log the parameter update
                String name = ServiceParams.getParamName(param);
                // The task appears in the message through its string form.
                Object[] arguments = { name, si };
                String info =
                    MessageFormat.format(
                        MsgHandler.getString("503", "Parameter {0} successfully updated for task {1}"),
                        arguments);
                mm.getMessageManager().addMessageInfo(info);

            }
        }
    }

    private Frame f;
    private MasterModel mm;

    private JList PARList = null;
    private DnDJList ASList = null;
    private DnDJTree tree = null;
	private JTable paramList;
	private JTable compoundParamList;
    private FunctionalService selectedFunctionalService = null;
    private FunctionalServiceWizard fsw;


    public FunctionalServiceArea(Frame f, MasterModel mm) {
        this.f = f;
        this.mm = mm;
        // Created before the tree because the tree's mouse listener needs it.
        this.fsw = new FunctionalServiceWizard(f, this);

        initComponents();
        // Vertical box: the components added at the end of this constructor stack top to bottom in
        // the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // setup functional service's tree
        selectedFunctionalService = mm.getSelectedFunctionalService();
        // Root node: the compound task itself, flagged as root.
        ServiceInfo si = new ServiceInfo(selectedFunctionalService.getName(), true, selectedFunctionalService);
        ServiceNode sn = new ServiceNode(si);
        Vector calledServices = selectedFunctionalService.getCalledServices();

        // One child per called service, in the called-services order. insert only builds the
        // tree: ServiceNode.add would add each task to the compound task once more.
        for (int i=0; i < calledServices.size(); i++) {
            si = selectedFunctionalService.getCalledService(i);
            sn.insert(new ServiceNode(si), i);
        }

        tree = new DnDJTree(sn, f, mm);
        tree.setCellRenderer(new FSTreeRenderer());
        tree.addMouseListener(new FSTreeMouseListener(this, fsw));

        // setup parameter list tables
		DefaultTableModel         paramModel           = new ActiveTableModel(new String[] { MsgHandler.getString("137", "Called Task Parameters"), MsgHandler.getString("138", "Compound Task Parameters"), MsgHandler.getString("139", "Constant Value")}, 5);
		paramList = new JTable(paramModel);
		DefaultTableModel         compoundParamModel           = new ActiveTableModel(new String[] { MsgHandler.getString("138", "Compound Task Parameters")}, 5);
		compoundParamList = new JTable(compoundParamModel);
		// Used only to copy the default label font and colors onto the table headers.
		JLabel temp = new JLabel();
		paramList.getTableHeader().setFont(temp.getFont());
		paramList.getTableHeader().setForeground(temp.getForeground());
		paramList.getTableHeader().setBackground(temp.getBackground());
		paramModel.addTableModelListener(new ActiveTableListener());
		compoundParamList.getTableHeader().setFont(temp.getFont());
		compoundParamList.getTableHeader().setForeground(temp.getForeground());
		compoundParamList.getTableHeader().setBackground(temp.getBackground());
		compoundParamModel.addTableModelListener(new ActiveTableListener());
		// With update true this also brings the compound table into view.
		this.putRootParams();

        // define scroll panes
        JScrollPane treePane = new JScrollPane(tree);
        // A zero minimum lets the box layouts shrink the pane freely.
        treePane.setMinimumSize(new Dimension(0,0));

        // Start with the compound parameter table in view.
        ((ActiveTableModel) compoundParamModel).setTableView(compoundParamList, 410);

        // lay-out the tree and the parameter table
        JPanel paramsPanel = new JPanel();
        paramsPanel.setLayout(new BoxLayout(paramsPanel, BoxLayout.X_AXIS));
        JPanel treePanel = new JPanel();
        treePanel.setLayout(new BoxLayout(treePanel, BoxLayout.Y_AXIS));
        treePanel.add(treePane);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.add(right);
        paramsPanel.add(treePanel);
        paramsPanel.add(rightPanel);

        // lay-out the two lists in the service bottom panel
        PAR[] parsArray = mm.getHistoryModel().getCachedPARs();
        // Without cached PARs the list starts empty.
        if (null != parsArray) {
            PARList = new JList(parsArray);
          } else {
            PARList = new JList();
          }
          PARList.addListSelectionListener(new PARListListener(this, fsw));

        JScrollPane paramListPane = new JScrollPane(PARList);
        paramListPane.setMinimumSize(new Dimension(0,0));
        ASList = new DnDJList(f);
        ASList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane ASListPane = new JScrollPane(ASList);
        ASListPane.setMinimumSize(new Dimension(0,0));
        JPanel serviceListPanel = new JPanel();
        serviceListPanel.setLayout(new BoxLayout(serviceListPanel, BoxLayout.X_AXIS));
        JPanel paramListPanel = new JPanel();
        paramListPanel.setLayout(new BoxLayout(paramListPanel, BoxLayout.Y_AXIS));
        paramListPanel.add(new JLabel(MsgHandler.getString("140", "Available PARs")));
        paramListPanel.add(paramListPane);
        JPanel ASListPanel = new JPanel();
        ASListPanel.setLayout(new BoxLayout(ASListPanel, BoxLayout.Y_AXIS));
        ASListPanel.add(new JLabel(MsgHandler.getString("50", "Atomic Tasks")));
        ASListPanel.add(ASListPane);
        serviceListPanel.add(paramListPanel);
        serviceListPanel.add(ASListPanel);

         // lay-out the compound tasks list
        FunctionalService[] fsArray = mm.getHistoryModel().getCachedFSs();

        // Stays null when no compound tasks are cached, giving an empty list.
        ServiceNode[] snArray = null;
        if (null != fsArray) {
            snArray = new ServiceNode[fsArray.length];
            for (int i=0; i < fsArray.length; i++) {
                snArray[i] = new ServiceNode(fsArray[i].getService());
            }
          }

        DnDJList functionalServiceList = null;

        if (null != snArray) {
            functionalServiceList = new DnDJList(snArray, f);
        } else {
            functionalServiceList = new DnDJList(f);
        }
        JScrollPane functionalServiceListPane = new JScrollPane(functionalServiceList );
        functionalServiceListPane.setMinimumSize(new Dimension(0,0));

        // finish the bottom panel
        this.add(serviceListPanel);
        this.add(new JLabel(MsgHandler.getString("141", "Compound Tasks List")));
        this.add(functionalServiceListPane);
        this.add(paramsPanel);

    // Stop any parameter cell editing in progress when the lists are clicked.

      PARList.addMouseListener( new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
             if (paramList.isEditing()) {
                paramList.getCellEditor(paramList.getEditingRow(),
                                                       paramList.getEditingColumn()).stopCellEditing();
            }
        }
      });

    ASList.addMouseMotionListener( new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent me) {
              ASList.setOnDragged(true);
        }
    });

   ASList.addMouseListener( new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
              if (paramList.isEditing()) {
                paramList.getCellEditor(paramList.getEditingRow(),
                                                       paramList.getEditingColumn()).stopCellEditing();
            }
        }
     });

    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * This routine fills the Called Services Argument Grid with the specified
     * servicenode's params.
     * @param sn the service whose params are to be displayed
     */
    public void putParams(ServiceNode sn) {
        String[] params = null;

        // first, bring the Called Services Args table into view
		ActiveTableModel tableModel = (ActiveTableModel) paramList.getModel();
		// Switches only if another table was in view.
		tableModel.setTableView(paramList, 410);

        ServiceInfo serviceInfo = sn.getServiceInfo();
        // Null params show a single NO_ARGUMENTS row with its other two cells empty.
        params = serviceInfo.getParams();

        if (params != null) {
			// Removes row 0 once per existing row, emptying the table.
			for (int i = tableModel.getRowCount(); i != 0;) {
				tableModel.removeRow(0);
				i--;
			}
			for (int i = 0; i < params.length; i++) {
				// Without a compound task name the parameter keeps its own name, so column 1
				// repeats column 0.
				if (ServiceParams.getCTparamName(params[i]) == null) {
					tableModel.addRow(new String[] { ServiceParams.getParamName(params[i]), ServiceParams.getParamName(params[i]), ServiceParams.getParamValue(params[i])});
				} else {
					tableModel.addRow(new String[] { ServiceParams.getParamName(params[i]), ServiceParams.getCTparamName(params[i]), ServiceParams.getParamValue(params[i])});
				}
			}
        } else {
			for (int i = tableModel.getRowCount(); i != 0;) {
				tableModel.removeRow(0);
				i--;
			}
			tableModel.addRow(new String[] { NO_ARGUMENTS });
        }
    }

    public void putRootParams() {
        putRootParams(true);
    }

    /**
     * Rebuilds the compound task parameter list: every valueless parameter of the called services,
     * under its compound task name where it has one, without duplicates, merged with the root's
     * current parameters. The result is written back into the root ServiceInfo; update decides
     * whether the compound table is brought into view.
     */
    public void putRootParams(boolean update) {
        Vector compoundTaskVector, finalParms;
        boolean fsParams = false;
        String param, integratedParam;
        String[] params;
        ServiceInfo rootServiceInfo = selectedFunctionalService.getService();

        // Setup a vector to update the functional task arg grid
        compoundTaskVector = new Vector();
        ServiceInfo calledService = null;

        // here we build the list from the called services' parms.
        Enumeration cs = selectedFunctionalService.getCalledServices().elements();
        integratedParam = null;
        while (cs.hasMoreElements()) {
            calledService = (ServiceInfo) cs.nextElement();
            params = calledService.getParams();
            if (params != null) {
                for (int j = 0; j < params.length; j++) {
                    // if any param has a value, it's a constant
                    // and is skipped.  Otherwise it gets added to
                    // our vector, without double adding
                    param = params[j];
                    if (ServiceParams.getParamValue(param) == null) {
                        // it doesn't have a value, just add to the ct table
                        // but there may be a renaming at this layer.
                        integratedParam = ServiceParams.getCTparamName(param);
                        if (null != integratedParam) {
                            // There is a rename at this layer.  Add it as the parm that
                            // is visible.
                            if (!compoundTaskVector.contains(integratedParam)) {
                                compoundTaskVector.add(integratedParam);
                            }
                        } else {
                            // No rename at this layer.  Add it at this level,
                            // and don't rename it. Do not add the duplicate
                            if(!compoundTaskVector.contains(param))
                                    compoundTaskVector.add(param);
                        }
                    }
                } // end the for j loop to end this called service
            }
        } // end while processing the tree
        // we have a vector of parms obtained from the top node, now compare w/ the bottom
        finalParms = this._compareAndMerge(rootServiceInfo.getParams(), compoundTaskVector);
        // if the vector is > 0, we have parms. otherwise type none.
        if (finalParms.size() > 0) {
            fsParams = true;
        } else {
            fsParams = false;
        }

        // the final parameters are now inside the finalParms vector, so either put
        // them in the table or simply say 'NONE'

        ActiveTableModel tableModel =  (ActiveTableModel) compoundParamList.getModel();

		for (int i = tableModel.getRowCount(); i != 0;) {
			tableModel.removeRow(0); // clear the table
			i--;
		}

        if (fsParams) {
            for (int i = 0; i < finalParms.size(); i++) {
                param = (String) finalParms.get(i);
                integratedParam = null;
                // Shows the compound task name where there is one, else the parameter name.
                if ((integratedParam = ServiceParams.getCTparamName(param)) == null) {
                    integratedParam = ServiceParams.getParamName(param);
                }
                tableModel.addRow(new String[] { integratedParam });
            } // end for
        } // end if
        else {
            tableModel.addRow(new String[] { NO_ARGUMENTS });
        }

        if (update) {
            tableModel.setTableView(compoundParamList, 410);
        }

        // create the param[] for the return from the vector
        params = new String[finalParms.size()];
        // An empty list is stored as an empty array, not null.
        finalParms.copyInto(params);
        // set them back into the serviceInfo object that roots the functionalservice;
        // this serviceInfo represents the functionalServiceTask.
        rootServiceInfo.setParams(params);
    }

    /**
     * Keeps the entries of array that are also in vector, in array order, then appends the rest of
     * vector; entries of array missing from vector are dropped. Example: array {a, b, z} and
     * vector [c, b, a] give [a, b, c]. Matched entries are removed from vector. A null or empty
     * array returns vector itself.
     */
    private static Vector _compareAndMerge(String[] array, Vector vector) {
        Vector returnVector = null;
        if ((array == null)||(array.length == 0)) {
            return vector;
        } else {
            // match first
            returnVector = new Vector();
            int i = 0;
            for (i = 0; i < array.length; i++) {
                if (vector.contains(array[i])) {
                    returnVector.add(array[i]);
                    vector.remove(array[i]);
                }
            }
            // adjust for non matching
            i=0;
            for (i = 0; i < vector.size(); i++) {
                returnVector.add((String) vector.get(i));
            }
            return returnVector;
        }
    }

    /**
     * This routine fills the Atomic Services JList with the specified array
     * of service nodes
     * @param services the nodes to be displayed
     */
    public void putAtomicServices(ServiceNode[] services) {
        // Null leaves the current list contents in place.
        if (services != null) {
            ASList.setListData(services);
        }
    }

    public void redrawTree() {
        tree.redraw();
    }

    public FunctionalService getSelectedFunctionalService() {
        return selectedFunctionalService;
    }

    public ServiceNode getSelectedCalledService() {
        return tree.getSelectedNode();
    }

    public MasterModel getMasterModel() {
        return mm;
    }

    public JTable getParamList()
    {
        return paramList ;
    }

}
