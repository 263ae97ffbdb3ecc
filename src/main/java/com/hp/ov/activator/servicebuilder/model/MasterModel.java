/*
 * Holds the application's project list, its atomic and functional services models and its history
 * model, and tracks what the user has selected: project, PAR, PAR component, functional service
 * and a generic object. The constructor loads the history model from a file, ending the JVM if
 * that fails, and then publishes the instance through the static getMasterModel accessor. Adding a
 * project appends it to the list, reports its index to the atomic services model, records it in
 * the history model and selects it. Selection setters notify registered ProjectListeners with a
 * ProjectEvent. Changing the project clears the PAR and functional service, and selecting either
 * of those clears the other.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilder.model.event.ProjectEvent;
import com.hp.ov.activator.servicebuilder.model.event.ProjectListener;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.text.Document;

/**
 * Storage area for all of the models used by the application.  Also keeps track of the objects
 * currently selected by the user, such as the selected project, PAR or functional service.
 */
@SuppressWarnings("serial")
public class MasterModel implements Serializable
{
	private AtomicServicesModel asm;
	private FunctionalServicesModel fsm;
	/**
	 * The same list instance is handed to the AtomicServicesModel constructor, and each add or
	 * remove here is followed by a matching index notification to that model.
	 */
	private List lpm;
	private HistoryModel hm;

	private String selectedProject;
	private PAR selectedPAR;
	private PARComponent selectedPARc;
	private FunctionalService selectedFunctionalService;
	private Object selectedObject;

	private transient MessageManager mm;
	/**
	 * Transient fields are not restored by deserialization, and the constructor does not run then,
	 * so on a deserialized instance these start as null.
	 */
	private transient List lProjectListeners;

	/**
	 * Each constructed instance overwrites this, so getMasterModel returns the most recently
	 * constructed one, or null before any.
	 */
	private static transient MasterModel masterModel = null;
    private transient Document mainClassDoc;

    private boolean isGraphical = true;

	public MasterModel( String historyFile )
	{
		lpm = new LinkedList();
		asm = new AtomicServicesModel(lpm);
		fsm = new FunctionalServicesModel();

		try
		{
			hm = HistoryModel.read(historyFile);
		}
		catch (Exception e)
		{
			String s = MsgHandler.getString("611", "Exception occured creating HistoryModel from: {0}");
			s = MessageFormat.format(s, historyFile);
			System.out.println(s);
			e.printStackTrace();
			// Exiting here means a returned instance never has a null history model.
			System.exit(1);
		}
		
		lProjectListeners = new java.util.LinkedList();

		masterModel = this;
	}

	public Project createProject( String sName, String sDescription, String sType, String sOwner )
	{
		Project p = new Project( sName, sDescription, sType, sOwner );

		// Duplicates are detected through Project.equals; on a duplicate nothing changes and null
		// is returned.
		if (lpm.contains(p))
			return null;

		lpm.add( p );
		// The new project is last, so with two projects already present it is reported at index 2.
		asm.projectAdded( p, lpm.size()-1 );
		hm.addProject( p );
		setSelectedProject( p.getName() );

		return p;
	}

	public boolean addProject( Project p )
	{
		if (lpm.contains(p))
			return false;

		lpm.add( p );
		asm.projectAdded( p, lpm.size()-1 );
		hm.addProject( p );
		setSelectedProject( p.getName() );

		return true;
	}

	public Project removeProject( String name )
	{
		// The probe carries only the name, so a match depends on Project.equals accepting a
		// project whose description, type and owner are null.
		Project original = new Project( name, null, null, null );
		int index = lpm.indexOf( original );

		if (index >= 0)
		{
			Project p = (Project)lpm.remove( index );
			asm.projectRemoved( p, index );
			// Selection is cleared only when the removed project was the selected one; the history
			// model is not updated on removal.
			if (null != selectedProject && selectedProject.equals(p.getName()))
				setSelectedProject(null);

			return p;
		}
		else
			return null;
	}
	
	public Project[] getDirtyProjects()
	{
		Vector v = new Vector();

		for (int i = 0; i < lpm.size(); i++)
		{
			Project p = (Project)lpm.get(i);
			if (p.isDirty())
				v.addElement(p);
		}

		// Returns null rather than an empty array when nothing is dirty.
		if (v.isEmpty())
			return null;

		Project[] dirtyProjs = new Project[v.size()];
		v.copyInto(dirtyProjs);

		return dirtyProjs;
	}

	public void setSelectedProject( String name )
	{
		// Only a non-null repeat is skipped; setting null again still clears and fires events.
		if ((null != name) && name.equals(getSelectedProject()))
			return;

		// These clears fire their own PAR and functional service events before the project event
		// below.
		this.setSelectedPAR( null );
		this.setSelectedFunctionalService(null);

		this.selectedProject = name;
		fireProjectChange( name );
	}

	public String getSelectedProject()
	{
		return selectedProject;
	}

	public void setSelectedPAR( PAR p )
	{
		if ((null != p) && p.equals(getSelectedPAR()))
			return;

		this.selectedPAR = p;
		firePARChange( p );

		// Recursion stops because clearing the functional service with null does not call back
		// into setSelectedPAR.
		if (null != p)
			this.setSelectedFunctionalService(null);
	}

	public PAR getSelectedPAR()
	{
		return selectedPAR;
	}

	public void setSelectedFunctionalService( FunctionalService fs )
	{
		if ((null != fs) && fs.equals(getSelectedFunctionalService()))
			return;

		this.selectedFunctionalService = fs;
		fireFunctionalServiceChange( fs );

		if (null != fs)
			this.setSelectedPAR(null);
	}
	
	public FunctionalService getSelectedFunctionalService()
	{
		return selectedFunctionalService;
	}
	
	public void setSelectedPARComponent( PARComponent p )
	{
		if ((null != p) && p.equals(getSelectedPARComponent()))
			return;

		// No listener is notified for a PAR component change.
		this.selectedPARc = p;
	}

	public PARComponent getSelectedPARComponent()
	{
		return selectedPARc;
	}

	public Project getProject( String name )
	{
		Project original = new Project( name, null, null, null );
		// An unknown name is not checked here: indexOf gives -1 and LinkedList.get(-1) throws
		// IndexOutOfBoundsException.
		return (Project)lpm.get( lpm.indexOf(original) );
	}

	public AtomicServicesModel getAtomicServicesModel()
	{
		return asm;
	}

	public FunctionalServicesModel getFunctionalServicesModel()
	{
		return fsm;
	}

	public void addMessageManager( MessageManager mm )
	{
		this.mm = mm;
	}

	public MessageManager getMessageManager()
	{
		return mm;
	}

	public HistoryModel getHistoryModel()
	{
		return hm;
	}
	
	public void setHistoryModel( HistoryModel hm )
	{
		this.hm = hm;
	}
	
	public void addProjectListener ( ProjectListener pl )
	{
		// Registering the same listener twice has no effect.
		if (!lProjectListeners.contains(pl))
			lProjectListeners.add(pl);
	}

	public void removeProjectListener( ProjectListener pl )
	{
		lProjectListeners.remove(pl);
	}
	
	private void fireProjectChange(String project)
	{
		ProjectEvent pe = null;
		// A null selection produces an event built without a name.
		if ( null != project ) {
			pe = new ProjectEvent(this, project);
		} else {
			pe = new ProjectEvent(this);
		}

		// Listeners run synchronously in registration order on the caller's thread.
		for ( int i = 0 ; i < lProjectListeners.size() ; i++ )
		{
			ProjectListener pl = (ProjectListener)lProjectListeners.get(i);
			pl.projectChanged( pe );
		}
	}

	private void firePARChange(PAR p)
	{
		ProjectEvent pe = null;
		if ( null != p ) {
			pe = new ProjectEvent(this, p.getName());
		} else {
			pe = new ProjectEvent(this);
		}

		for ( int i = 0 ; i < lProjectListeners.size() ; i++ )
		{
			ProjectListener pl = (ProjectListener)lProjectListeners.get(i);
			pl.PARChanged( pe );
		}
	}
	
	private void fireFunctionalServiceChange(FunctionalService fs)
	{
		ProjectEvent pe = null;
		if ( null != fs ) {
			pe = new ProjectEvent(this, fs.getName());
		} else {
			pe = new ProjectEvent(this);
		}

		for ( int i = 0 ; i < lProjectListeners.size() ; i++ )
		{
			ProjectListener pl = (ProjectListener)lProjectListeners.get(i);
			pl.functionalServiceChanged( pe );
		}
	}
	
	public static MasterModel getMasterModel()
	{
		return masterModel;
	}

    public void setMainClassDocument(Document aDoc)
    {
        this.mainClassDoc = aDoc;
    }

    public Document getMainClassDocument()
    {
        return this.mainClassDoc;
    }

    public void setSelectedObject(Object o)
    {
        this.selectedObject = o;

        // Selecting an object clears only the functional service; the selected PAR is left as it
        // is.
        if (null != o)
			this.setSelectedFunctionalService(null);
    }

    public Object getSelectedObject()
    {
        return this.selectedObject;
    }

    /**
     * @return Returns the isGraphical.
     */
    public boolean isGraphical() {
        return isGraphical;
    }
    /**
     * @param isGraphical The isGraphical to set.
     */
    public void setGraphical(boolean isGraphical) {
        this.isGraphical = isGraphical;
    }
}
