/*
 * Describes an atomic task: name, namespace, description, mode, ordered argument names and an
 * export flag. It can be built from given values, from a comma- or whitespace-separated argument
 * string, or from a deployment ServiceDescriptor. Identity rests on the name alone, because equals
 * and hashCode ignore namespace, arguments and mode. Two tasks with the same name in different
 * namespaces therefore count as equal in hashed collections.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.deployment.repository.ParameterDescriptor;
import com.hp.ov.activator.deployment.repository.ServiceDescriptor;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class AtomicService implements Serializable
{
	public static final int ON_LINE = 0;
	/**
	 * Indexed by mode value, so ON_LINE, which is 0, maps to the first entry.
	 */
	public static final String[] MODES_STR = new String[]{"ON_LINE"};
	private String name;
	private String namespace;
	private String desc;
	private String[] args;
	private int mode;
	private boolean bExport;

	/**
	 * Leaves args and desc null and mode at 0, which is ON_LINE.
	 */
	public AtomicService(String name)
	{
		this.name = name;
		namespace = "GLOBAL";
	}

	public AtomicService(String name, int mode, String[] args, String desc)
	{
		this.name = name;
		this.args = args;
		this.desc = desc;
		this.mode = mode;
		namespace = "GLOBAL";
	}

	/**
	 * Example: "a, b\tc" becomes ["a","b","c"]. A string with only delimiters yields null from
	 * _parseArgs, which the check below turns into IllegalArgumentException.
	 */
	public AtomicService(String name, int mode, String args, String desc)
	{
		this.name = name;
		namespace = "GLOBAL";
		this.args = _parseArgs(args);
		this.desc = desc;
		this.mode = mode;
		if (this.args == null)
		{
			throw new IllegalArgumentException(MsgHandler.getString("35", "No arguments to the Atomic Task"));
		}
	}

	/**
	 * Null args are rejected, but an empty array is accepted.
	 */
	public AtomicService(String name, String namespace, int mode, String[] args, String desc)
	{
		this.name = name;
		this.namespace = namespace;
		this.args = args;
		this.desc = desc;
		this.mode = mode;
		if (this.args == null)
		{
			throw new IllegalArgumentException(MsgHandler.getString("35", "No arguments to the Atomic Task"));
		}
	}

	public AtomicService(ServiceDescriptor sd)
	{
		this.name = sd.name;
		this.namespace = sd.namespace;
		this.desc = sd.description;
		this.mode = sd.mode;

		ArrayList parametersDescriptors = sd.inputParameters;
		Iterator it = parametersDescriptors.iterator();
		// Argument names keep the order of inputParameters; an empty list gives an empty array,
		// not null.
		String[] args = new String[parametersDescriptors.size()];
		int n = 0;
		while (it.hasNext())
		{
			ParameterDescriptor pd = (ParameterDescriptor) it.next();
			args[n++] = pd.name;
		}

		this.args = args;
	}

	public void setArgs(String[] args)
	{
		this.args = args;
	}

	public String[] getArgs()
	{
		return args;
	}

	public String getName()
	{
		return name;
	}

	public String getNameSpace()
	{
		return namespace;
	}

	public void setNameSpace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getDescription()
	{
		return desc;
	}

	public int getMode()
	{
		return mode;
	}

	public String toString()
	{
		return name;
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof AtomicService)
		{
			return ((AtomicService) obj).name.equals(name);
		}
		return false;
	}

	private String[] _parseArgs(String args)
	{
		// Comma, space, tab, newline and carriage return all separate tokens, and runs of them
		// yield no empty names: "a,,b" gives a and b.
		StringTokenizer st = new StringTokenizer(args, ", \t\n\r");
		Vector v = new Vector();
		while (st.hasMoreElements())
		{
			v.addElement(st.nextElement());
		}
		if (v.isEmpty())
		{
			return null;
		}
		String[] strs = new String[v.size()];
		v.copyInto(strs);
		return strs;
	}
	
	public void setExportable(boolean exportable)
	{
		bExport = exportable;
	}
	
	public boolean isExportable()
	{
		return bExport;
	}
}
