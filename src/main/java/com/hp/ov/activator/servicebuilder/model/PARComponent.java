/*
 * Keeps an ordered, duplicate-free list of one kind of PAR content, such as atomic tasks, files,
 * scripts or libraries, for a single PAR. When notification is on, each add or removal is reported
 * to MasterModel's atomic services model with the affected index, and the PAR's project is then
 * marked dirty through PAR.setDirty.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PARComponent implements Serializable {

	private List items;
	private String name;
	private int type;
	private PAR par;

	// by default all the modifications to this component should be notified
	// setNotify(false) will prevent this.
	private boolean notifyModel = true;

	/**
	 * Type codes for this class; they do not match PAR's SCRIPT/FILE/PREPROV/LIB numbering.
	 */
	public static final int ATOMIC_SERVICE = 0;
	public static final int FILE = 1;
	public static final int PREPROV = 2;
	public static final int SCRIPT = 3;
	public static final int LIB = 4;
	public static final int JAVA_SOURCE = 5;
	

	public PARComponent(String name, PAR par, int type) {
		this.name = name;
		this.type = type;
		this.par = par;
		items = new ArrayList();
	}

	public PARComponent(String name, PAR par) {
		this(name, par, FILE);
	}

	public int getSize() {
		return items.size();
	}

	public int getType() {
		return type;
	}

	public Object get(int i) {
		return items.get(i);
	}

	/**
	 * Returns the stored instance that equals the given one, or null if there is none.
	 */
	public Object get(Object item) {
		int index = items.indexOf(item);
		if (index < 0)
			return null;
		return items.get(index);
	}

	public PAR getPAR() {
		return par;
	}

	/**
	 * Duplicates are detected with equals; a new item is reported at index size-1.
	 */
	public void add(Object item) throws ElementAlreadyExistsException {
		// Check that the element does not exist
		if (items.contains(item)) {
			String msg = MessageFormat.format(MsgHandler.getString(
					"618", "Element already exists: {0}"),
					new Object[] { item.toString() });
			throw new ElementAlreadyExistsException(msg);
		}

		items.add(item);
		if (notifyModel) {
			MasterModel mm = MasterModel.getMasterModel();
			if (mm != null) {
				mm.getAtomicServicesModel().fileAdded(par.getProject(), par,
						this, item, items.size() - 1);
			}

			par.setDirty();
		}
	}

	/**
	 * Removing an item that is not present does nothing and sends no notification.
	 */
	public void remove(Object item) {
		int index = items.indexOf(item);
		if (index >= 0) {
			Object value = items.remove(index);
			if (notifyModel) {
				MasterModel mm = MasterModel.getMasterModel();
				if (mm != null) {
					mm.getAtomicServicesModel().fileRemoved(par.getProject(),
							par, this, value, index);
				}

				par.setDirty();
			}
		}
	}

	/**
	 * Removes from the front, so every notification reports index 0, matching the list as it
	 * shrinks.
	 */
	public void removeAll() {

		int size = items.size();

		for (int x = 0; x < size; x++) {

			if (items.size() > 0) {
				Object value = items.remove(0);

				if (notifyModel) {
					MasterModel mm = MasterModel.getMasterModel();
					if (mm != null) {
						mm.getAtomicServicesModel().fileRemoved(
								par.getProject(), par, this, value, 0);
					}

					par.setDirty();
				}
			}
		}

	}

	public int getLength() {
		return items.size();
	}

	public String toString() {
		return name;
	}

	/**
	 * Uses the name alone, so a component built with a null name throws here.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	public void setNotify(boolean notify) {
		this.notifyModel = notify;
	}
}
