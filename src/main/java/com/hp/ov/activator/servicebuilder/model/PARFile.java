/*
 * Describes one file packaged in a PAR: its symbolic name, the source file on disk, its copy
 * inside the PAR, the destination path on the target, a type code and a timestamp. The main-class
 * factory sets only the name and the in-PAR file, with type JAVA_SOURCE, while the public
 * constructor also records the source file's modification time. At most one Doc2PARSynchronizer is
 * attached. Setting one is ignored while one exists, and removal asks it to shut down before
 * dropping it.
 */
package com.hp.ov.activator.servicebuilder.model;

import java.io.File;
import java.io.Serializable;

public class PARFile implements Serializable {
	private String symbolicName;
	private boolean isMainClass;
	private File originalFile;
	private File fileInPAR;
	private String destinationOnTarget;
	private long lastModified;
	private int type;
	/**
	 * Transient, so a deserialized instance has no synchronizer and a new one can be attached.
	 */
	private transient Doc2PARSynchronizer _doc2PARSynchronizer;
    private boolean isExecutable;
	private String description;
    private String interpreter;

	public static PARFile getPARFileForMainClass(String symbolicName, File fileInPAR) {
		PARFile result = new PARFile();
		result.symbolicName = symbolicName;
		result.fileInPAR = fileInPAR;
		result.type = PARComponent.JAVA_SOURCE;
		result.isMainClass = true;
		return result;
	}

	private PARFile() {
		_doc2PARSynchronizer = null;
	}

	public PARFile(String symbolicName, File originalFile, File inPARFile, String pathOnTarget, int type) {
		this();
		this.symbolicName = symbolicName;
		this.originalFile = originalFile;
		this.fileInPAR = inPARFile;
		this.destinationOnTarget = pathOnTarget;
		this.type = type;
		if (originalFile != null) {
			// Stays 0 when no original file is given; File.lastModified also returns 0 for a file
			// that does not exist.
			this.lastModified = originalFile.lastModified();
		}
	}

    public void setDoc2PARSynchronizer(Doc2PARSynchronizer synchronizer) {
        if (!hasDoc2PARSynchronizer())
            _doc2PARSynchronizer = synchronizer;
    }
    
    public void removeDoc2PARSynchronizer() {
        if (hasDoc2PARSynchronizer()) {
            // Shutdown is requested before the reference is cleared.
            _doc2PARSynchronizer.requestShutdown();
            _doc2PARSynchronizer = null;
        }
    }
    
    public boolean hasDoc2PARSynchronizer() {
        return _doc2PARSynchronizer != null;
    }
    
	/**@return Returns the isMainClass.
	 */
	public boolean isMainClass() {
		return isMainClass;
	}
	/**@param isMainClass The isMainClass to set.
	 */
	public void setMainClass(boolean isMainClass) {
		this.isMainClass = isMainClass;
	}

	public String getName() {
		return symbolicName;
	}

	public File getFile() {
		return originalFile;
	}
	
	public File getInPARFile() {
		return fileInPAR;
	}

	public long lastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified)	{
		this.lastModified = lastModified;
	}

	public String getDestPath() {
		return destinationOnTarget;
	}

	public void setDestPath(String string) {
		destinationOnTarget = string;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		// Shows the in-PAR copy when it is set, otherwise the original file.
		return symbolicName + " at " + (fileInPAR == null ? originalFile : fileInPAR);
	}
	
	public boolean equals(Object o) {
		if (o instanceof PARFile) {
			PARFile pf = (PARFile) o;
			// A null file on this side matches any value on the other side. So a main-class entry
			// with no original file equals any entry that has the same name and the same in-PAR
			// file.
			return 
                pf.symbolicName.equals(this.symbolicName) && 
                (this.originalFile == null || this.originalFile.equals(pf.originalFile)) && 
                (this.fileInPAR == null || this.fileInPAR.equals(pf.fileInPAR));
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Only the name is hashed, which stays consistent with equals because equal entries share
		// a name.
		return this.symbolicName.hashCode();
	}

	public void setExecutable(boolean isExecutable) {
        this.isExecutable = isExecutable;
	}
	
    public boolean isExecutable() {
        return isExecutable;
    }	
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }

    public void setInterpreter(String interpreter) {
        this.interpreter = interpreter;
    }

    public String getInterpreter() {
        return interpreter;
    }
}
