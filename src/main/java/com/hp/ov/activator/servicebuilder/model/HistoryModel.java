/*
 * Builds one in-memory settings model from a parsed XML configuration: tool paths, activation
 * server and proxy details, class paths and deployer URLs, plus a cache of functional services,
 * atomic services and PARs. The cache is read with GeneralIO from the configured
 * cache_serial_file. It also keeps a most-recent-first list of projects and their file names. Only
 * the file names are saved by store() to a properties file in the working directory, and the
 * constructor reads them back. Cache arrays are sorted and mirrored in hash maps keyed
 * "namespace.name"; setCachedFSs and setCachedPARs rebuild those maps, and the add and remove
 * methods go through them when the array length changes.
 */
package com.hp.ov.activator.servicebuilder.model;

import com.hp.ov.activator.servicebuilder.io.GeneralIO;
import com.hp.ov.activator.servicebuilder.model.event.ProjectEvent;
import com.hp.ov.activator.servicebuilder.model.event.ProjectListener;
import com.hp.ov.activator.util.XMLHelper;
import com.hp.ov.activator.util.XMLItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains the Servicebuilder configuration information.
 *
 */
public class HistoryModel
{
  /**
   * Caps both the project list and the file-name list; it is public, static and not final, so a
   * change affects every instance.
   */
  public static int MAX_HISTORY = 5;

  private String configFile;
  private String cacheSerialFile;

  /**
   * Called in list order by fireProjectChange; duplicates are kept out by addProjectListener.
   */
  transient List lProjectListeners;
  /**
   * Most recent project first, held only in memory, while lProjectFileNames below is what store()
   * persists.
   */
  private List lProjects;
  private List lProjectFileNames;

  private String javaCompilation;
  private String javaRuntime;
  private String javaDoc;
  private String javaHome;
  private String projectHome;
  private String xmlCompoundTaskHome;
  private String mostRecentBrowseDir;


  private String activationServerHost;
  private int activationServerPort;
  private String proxyHost;
  private int proxyPort;
  private String username;
  private String password;
  /**
   * Holds cached arrays and their lookup maps; every cache accessor below dereferences it, so the
   * constructor makes sure it is set.
   */
  private ServiceBuilderCache sbCache;

  private boolean bUseBrowser;

  private String compileClassPath;
  /**
   * Holds each compile_class_path entry separately; compileClassPath holds the same values joined
   * with the platform path separator.
   */
  private List lCompileClassPath = new LinkedList();

  private String javadocDocletPath;
  private List lJavadocDocletPath = new LinkedList();

  private String deployerTailUrl;
  private List lDeployerBaseUrls = new LinkedList();

  public HistoryModel(Document document, String configFile)
  {
    this.configFile = configFile;
    lProjects = new LinkedList();
    lProjectListeners = new LinkedList();
    lProjectFileNames = new LinkedList();

    javaHome = XMLItem.getItem(document,"java/home");
    // The three tool paths are derived from java/home, e.g. home "/opt/jdk" on Unix gives
    // "/opt/jdk/bin/javac"; the setters can override them later.
    javaCompilation = javaHome + File.separator + "bin" + File.separator + "javac";
    javaRuntime = javaHome + File.separator + "bin" + File.separator + "java";
    javaDoc = javaHome + File.separator + "bin" + File.separator + "javadoc";

    activationServerHost
      = XMLItem.getItem(document,"activation_server/host");
    // The port is parsed only when a host is present; a missing or non-numeric port then throws
    // NumberFormatException out of the constructor.
    if (activationServerHost!=null)
      activationServerPort
        = (new Integer(XMLItem.getItem(document,"activation_server/port"))).intValue();

    proxyHost
      = XMLItem.getItem(document,"activation_server/proxy_host");
    if (proxyHost!=null)
      proxyPort
        = (new Integer(XMLItem.getItem(document,"activation_server/proxy_port"))).intValue();

    username = XMLItem.getItem(document,"activation_server/username");
    password = XMLItem.getItem(document,"activation_server/password");

    projectHome = XMLItem.getItem(document,"servicebuilder/project_home");
    mostRecentBrowseDir = projectHome;

    xmlCompoundTaskHome = XMLItem.getItem(document,"servicebuilder/compound_xml_home");

    cacheSerialFile
      = XMLItem.getItem(document,"servicebuilder/cache_serial_file");
    String useBrowserString
      = XMLItem.getItem(document,"servicebuilder/use_browser");
    // Anything other than a case-insensitive "true", including an absent element, leaves browser
    // control off.
    bUseBrowser = (useBrowserString != null &&
      useBrowserString.equalsIgnoreCase("true") ? true : false);

    // Only the first servicebuilder element is consulted below, and item(0) is cast without a
    // check, so the document needs at least one.
    NodeList nlServiceBuilder = document.getElementsByTagName("servicebuilder");


    // Relative name, so the recent-files list is read from, and stored to, the current working
    // directory.
    File file = new File("service_builder_recent_files");
    if (file.exists())
    {
      Properties props = new Properties();
      try (FileInputStream in = new FileInputStream(file))
      {
        props.load(in);
        // Reads keys file0 through file(n-1), where n is the property count, in the same order
        // store() wrote them.
        for(int i=0;i<props.size();i++)
        {
          lProjectFileNames.add(i,props.get("file"+i));
        }
      }
      catch (Exception e)
      {
        // An unreadable recent-files file is deleted, so the next store() starts from this empty
        // list.
        file.delete();
      }
    }

    NodeList cct = ((Element)nlServiceBuilder.item(0)).getElementsByTagName("compile_class_path");
    String classpathSeparator = System.getProperty("path.separator");

    if (cct != null && cct.getLength() > 0)
    {
      NodeList entry = ((Element)cct.item(0)).getElementsByTagName("entry");
      if (entry != null && entry.getLength() > 0)
      {
        for (int i = 0; i < entry.getLength(); i++)
        {
          String val = entry.item(i).getFirstChild().getNodeValue();

          // Joins the entries with the platform separator, e.g. "a.jar" and "b.jar" on Unix give
          // "a.jar:b.jar". With no entries the string stays null.
          if (compileClassPath == null)
          {
            compileClassPath = new String("");
          } else
          {
            compileClassPath += classpathSeparator;
          }
          compileClassPath += val;
          lCompileClassPath.add(val);
        }
      }
    }

    cct = ((Element)nlServiceBuilder.item(0)).getElementsByTagName("javadoc_doclet_path");
    if (cct != null && cct.getLength() > 0)
    {
      NodeList entry = ((Element)cct.item(0)).getElementsByTagName("entry");
      if (entry != null && entry.getLength() > 0)
      {
        for (int i = 0; i < entry.getLength(); i++)
        {
          // Each entry needs a text child; getFirstChild() on an empty element returns null.
          String val = entry.item(i).getFirstChild().getNodeValue();

          if (javadocDocletPath == null)
          {
            javadocDocletPath = new String("");
          } else
          {
            javadocDocletPath += classpathSeparator;
          }
          javadocDocletPath += val;
          lJavadocDocletPath.add(val);
        }
      }
    }

     deployerTailUrl = XMLItem.getItem(document,"servicebuilder/deployer_tail_url");

    cct = ((Element)nlServiceBuilder.item(0)).getElementsByTagName("deployer_base_urls");

    if (cct != null && cct.getLength() > 0)
    {
      NodeList entry = ((Element)cct.item(0)).getElementsByTagName("url");
      if (entry != null && entry.getLength() > 0)
      {
        for (int i = 0; i < entry.getLength(); i++)
        {
          String val = entry.item(i).getFirstChild().getNodeValue();
          // Base URLs keep document order; getDeployerBaseUrls hands out this same list, not a
          // copy.
          lDeployerBaseUrls.add(val);
        }
      }
    }
    // Both homes must be configured: new File(null) throws, so the constructor fails if either
    // element is missing.
    new File(projectHome).mkdirs();
    new File(xmlCompoundTaskHome).mkdirs();


    try {
      sbCache = (ServiceBuilderCache)GeneralIO.read(cacheSerialFile);
    }
    catch (Exception e) {
      // If reading the cache throws, the model starts from a new ServiceBuilderCache.
      if (sbCache == null) sbCache = new ServiceBuilderCache();
    }
  }

  public void addProject(Project project)
  {
    // Removing first lets a reopened project move to the front instead of appearing twice. With
    // five entries and the project at index 2, removal leaves four, nothing is trimmed, and the
    // insert restores five.
    lProjects.remove(project);
    int projectCount = lProjects.size();
    // At the cap the oldest entry, the last one, is dropped before inserting at index 0, so the
    // list never grows past MAX_HISTORY.
    if (projectCount >= MAX_HISTORY)
      lProjects.remove((projectCount-1));
    lProjects.add(0,project);
    String fileName = project.getFile();
    // File names are matched by string equality, so the same file under a different path spelling
    // counts as a new entry.
    for (int i=0; i < lProjectFileNames.size(); i++)
    {
      if (fileName.equals((String)lProjectFileNames.get(i)))
      {
        lProjectFileNames.remove(i);
        break;
      }
    }
    projectCount = lProjectFileNames.size();
    if (projectCount >= MAX_HISTORY)
      lProjectFileNames.remove((projectCount-1));
    lProjectFileNames.add(0,fileName);

    // Listeners are told after both lists are updated, so a listener that calls
    // getRecentProjectFiles sees the new order.
    fireProjectChange(project.getName());
  }

  public String[] getRecentProjectFiles()
  {
    String[] recentFiles = (String[])lProjectFileNames.toArray(new String[0]);
    // Returns null rather than an empty array when there is no history, so callers must check for
    // null.
    return (recentFiles.length==0 ? null : recentFiles);
  }

  public void addProjectListener(ProjectListener projectListener)
  {
    if (!lProjectListeners.contains(projectListener))
      lProjectListeners.add(projectListener);
  }

  public void removeProjectListener(ProjectListener projectListener)
  {
    lProjectListeners.remove(projectListener);
  }

  private void fireProjectChange(String projectName)
  {
    // A null project name produces the event form without a name.
    ProjectEvent projectEvent
      = (projectName==null ? new ProjectEvent(this) : new ProjectEvent(this,projectName));
    for (int i=0; i < lProjectListeners.size(); i++)
      ((ProjectListener)lProjectListeners.get(i)).projectChanged(projectEvent);
  }

  public void setJavaCompilation(String javaCompilation)
  {
    this.javaCompilation = javaCompilation;
  }

  public String getJavaCompilation()
  {
    return javaCompilation;
  }

  public void setJavaRuntime(String javaRuntime)
  {
    this.javaRuntime = javaRuntime;
  }

  public String getJavaRuntime()
  {
    return javaRuntime;
  }

  public void setJavaDoc(String javaDoc)
  {
    this.javaDoc = javaDoc;
  }

  public String getJavaDoc()
  {
    return javaDoc;
  }

  public void setProjectHome(String projectHome)
  {
    this.projectHome = projectHome;
  }

  public String getProjectHome()
  {
    return projectHome;
  }

  public void setMostRecentBrowseDir(String mostRecentBrowseDir)
  {
    this.mostRecentBrowseDir = mostRecentBrowseDir;
  }

  public String getMostRecentBrowseDir()
  {
    return mostRecentBrowseDir;
  }

  public void setXMLFunctionalServiceHome(String xmlCompoundTaskHome)
  {
    this.xmlCompoundTaskHome = xmlCompoundTaskHome;
  }

  public String getXMLFunctionalServiceHome()
  {
    return xmlCompoundTaskHome;
  }

  public void setActivationServerHost(String activationServerHost)
  {
    this.activationServerHost = activationServerHost;
  }

  public String getActivationServerHost()
  {
    return activationServerHost;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getUsername()
  {
    return username;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getPassword()
  {
    return password;
  }

  public void setActivationServerPort(int activationServerPort)
  {
    this.activationServerPort = activationServerPort;
  }

  public int getActivationServerPort()
  {
    return activationServerPort;
  }

  public String getCompileClassPath()
  {
    return compileClassPath;
  }

  public String getJavadocDocletPath()
  {
    return javadocDocletPath;
  }

  public String getDeployerTailUrl()
  {
    return deployerTailUrl;
  }

  public List getDeployerBaseUrls()
  {
    return lDeployerBaseUrls;
  }

  public void store() throws Exception
  {
    File file = new File("service_builder_recent_files");
    // The old file is deleted and rewritten from scratch, so keys from a longer earlier list do
    // not linger.
    file.delete();
    Properties props = new Properties();
    for (int i=0; i < lProjectFileNames.size(); i++)
      props.put("file"+i,lProjectFileNames.get(i));
    try (FileOutputStream out = new FileOutputStream(file))
    {
      props.store(out,"Service Builder recent files");
    }
  }

  public static HistoryModel read(String xmlFile)
    throws Exception
  {
    // Parses without validation, judging by the false flag, and passes the path on as configFile.
    Document document = XMLHelper.parse(new File(xmlFile),false,null,null);
    return new HistoryModel(document,xmlFile);
  }

  public String getProxyHost()
  {
    return proxyHost;
  }

  public int getProxyPort()
  {
    return proxyPort;
  }

  public void setProxyPort(int port)
  {
    proxyPort = port;
  }

  public void setProxyHost(String host)
  {
    proxyHost = host;
  }

  public void setCachedFSs(FunctionalService[] cachedFSs)
  {
    sbCache.cachedFSs = cachedFSs;
    if (sbCache.cachedFSs != null) {
      // Sorts the caller's own array in place, because the reference is stored. The elements must
      // be mutually Comparable.
      Arrays.sort(sbCache.cachedFSs);
      sbCache.hashCachedFSs.clear();
      for (int i = 0; i < sbCache.cachedFSs.length; i++) {
        // The key is namespace + "." + name, the same form getCachedFS and addCachedFS build.
        sbCache.hashCachedFSs.put(cachedFSs[i].getNameSpace() + "." + cachedFSs[i].getName(),
                                  cachedFSs[i]);
      }
    }
  }

  public FunctionalService[] getCachedFSs()
  {
    return sbCache.cachedFSs;
  }

  public FunctionalService getCachedFS(String namespace, String localname) {
    return (FunctionalService) sbCache.hashCachedFSs.get(namespace + "." + localname);
  }

  public void setCachedASs(AtomicService[] cachedASs)
  {
    // Only the array is replaced; getCachedAS looks in hashCachedASs, which setCachedPARs fills
    // from the PARs' atomic services, not from this array.
    sbCache.cachedASs = cachedASs;
  }

  public AtomicService[] getCachedASs()
  {
    return sbCache.cachedASs;
  }

  public AtomicService getCachedAS(String namespace, String localname)
  {
    return (AtomicService)sbCache.hashCachedASs.get(namespace + "." + localname);
  }

  public void setCachedPARs(PAR[] cachedPARs)
  {
    sbCache.cachedPARs = cachedPARs;
    if (sbCache.cachedPARs != null) {
      Arrays.sort(sbCache.cachedPARs);
      // The atomic-service map is rebuilt entirely from the PARs, so entries from a removed PAR
      // disappear.
      sbCache.hashCachedASs.clear();
      for (int i = 0; i < sbCache.cachedPARs.length; i++) {
        PARComponent parComp = cachedPARs[i].getAtomicServices();
        for (int j = 0; j < parComp.getSize(); j++) {
          AtomicService as = (AtomicService)parComp.get(j);
          // A PAR without a namespace files its atomic services under "GLOBAL", which matches the
          // default isASCached uses.
          String namespace = (cachedPARs[i].getNameSpace() == null) ? "GLOBAL" : cachedPARs[i].getNameSpace();
          sbCache.hashCachedASs.put(namespace + "." + as.getName(), as);
        }
      }
    }
  }

  public void addCachedPAR(PAR par) {
    if (sbCache.cachedPARs != null) {
      int pos = -1;
      for (int i = 0; i < sbCache.cachedPARs.length; i++) {
        // Matches with PAR.equals. A hit replaces the slot in place without re-sorting or
        // rebuilding the atomic-service map.
        if (par.equals(sbCache.cachedPARs[i])) {
          pos = i;
          break;
        }
      }
      if (pos >= 0) {
        sbCache.cachedPARs[pos] = par;
        return;
      } else {
        // A new PAR is appended and the array passed to setCachedPARs, which sorts it and rebuilds
        // the map.
        PAR[] newCachedPars = new PAR[sbCache.cachedPARs.length + 1];
        System.arraycopy(sbCache.cachedPARs, 0, newCachedPars, 0, sbCache.cachedPARs.length);
        newCachedPars[sbCache.cachedPARs.length] = par;
        setCachedPARs(newCachedPars);
      }
    } else {
      PAR[] newCachedPars = new PAR[1];
      newCachedPars[0] = par;
      setCachedPARs(newCachedPars);
    }
  }


  public void addCachedFS(FunctionalService fs) {

    if (sbCache.cachedFSs != null) {
      int pos = -1;
      for (int i = 0; i < sbCache.cachedFSs.length; i++) {
        // Unlike addCachedPAR, identity here is namespace plus name, compared with equals;
        // fs.getNameSpace() must not be null.
        if (fs.getNameSpace().equals(sbCache.cachedFSs[i].getNameSpace()) &&
            fs.getName().equals(sbCache.cachedFSs[i].getName())) {
          pos = i;
          break;
        }
      }
      if (pos >= 0) {
        sbCache.cachedFSs[pos] = fs;
      } else {
        FunctionalService[] newCachedfs = new FunctionalService[sbCache.cachedFSs.length + 1];
        System.arraycopy(sbCache.cachedFSs, 0, newCachedfs, 0, sbCache.cachedFSs.length);
        newCachedfs[sbCache.cachedFSs.length] = fs;
        setCachedFSs(newCachedfs);
      }
    } else {
      FunctionalService[] newCachedfs = new FunctionalService[1];
      newCachedfs[0] = fs;
      // The first entry is stored directly, without setCachedFSs; the map entry is added just
      // below.
      sbCache.cachedFSs = newCachedfs;
    }
    // Keeps the map current in all three branches, including the in-place replacement, which did
    // not rebuild it.
    sbCache.hashCachedFSs.put(fs.getNameSpace() + "." + fs.getName(), fs);

  }

  /**
   * Matches the bare PAR name, as download and delete send it, plus the major, minor and revision
   * numbers. The result is one slot shorter, e.g. three PARs become two.
   */
  public void rmCachedPAR(String name, int major, int minor, int fix)
  {
    // An empty or absent cache is left untouched.
    if (sbCache.cachedPARs == null) return;
    if (sbCache.cachedPARs.length == 0) return;

    PAR[] newCachedPars = new PAR[sbCache.cachedPARs.length - 1];
    int k = 0;
    boolean found = false;
    // Copies every non-matching PAR in order, e.g. removing B from [A, B, C] gives [A, C].
    for (int i=0; i<sbCache.cachedPARs.length; i++)
    {
      PAR par = sbCache.cachedPARs[i];
      if (name.equals(par.getName())
        && major == par.getMajor()
        && minor == par.getMinor()
        && fix == par.getRevision()) found = true;
      else
      {
        // Reaching the last element with nothing matched means the PAR is absent, so the method
        // returns and the cache stays unchanged.
        if (i == sbCache.cachedPARs.length - 1 && !found) return;
        newCachedPars[k++] = sbCache.cachedPARs[i];
      }
    }
    // Passing the shorter array through setCachedPARs re-sorts it and rebuilds the atomic-service
    // map without the removed PAR's services.
    setCachedPARs(newCachedPars);
  }

    public void rmCachedFS(String functionalService,String namespace)
  {
    if (sbCache.cachedFSs == null) return;
    if (sbCache.cachedFSs.length == 0) return;

    FunctionalService[] newCachedFSs = new FunctionalService[sbCache.cachedFSs.length - 1];
    int k=0;
    boolean found = false;
    for (int i=0; i<sbCache.cachedFSs.length; i++)
    {
      // Matches on namespace and name, in the same order of checks as addCachedFS; both arguments
      // must be non-null.
      if (namespace.equals(sbCache.cachedFSs[i].getNameSpace()) && functionalService.equals(sbCache.cachedFSs[i].getName())) found = true;
      else
      {
        if (i == sbCache.cachedFSs.length - 1 && !found) return;
        newCachedFSs[k++] = sbCache.cachedFSs[i];
      }
    }
    setCachedFSs(newCachedFSs);
    // Drops the removed service's key from the lookup map.
    sbCache.hashCachedFSs.remove(namespace + "." + functionalService);
  }

  public PAR[] getCachedPARs()
  {
    return sbCache.cachedPARs;
  }

  public boolean isFSCached(FunctionalService tmpFS)
  {
    for (int i=0; i<sbCache.cachedFSs.length; i++) {
      // Relies on FunctionalService.equals, which may differ from the namespace-and-name test used
      // elsewhere here.
      if (tmpFS.equals(sbCache.cachedFSs[i]))
        return true;
    }
    return false;
  }


  public boolean isFSCached(String fsname, String fsnamespace, String[] args)
  {
    String fs = null;
    String ns = null;
    String[] pms = null;

    // A null namespace is treated as "GLOBAL".
    if (null == fsnamespace) {
      fsnamespace = "GLOBAL";
    }

    for (int i = 0; i < sbCache.cachedFSs.length; i++) {
      fs = sbCache.cachedFSs[i].getName();
      ns = sbCache.cachedFSs[i].getNameSpace();
      pms = sbCache.cachedFSs[i].getService().getParams();
      // A match needs only the name, the namespace and the same number of parameters; parameter
      // values and types are not compared.
      if (fsname.equals(fs) && fsnamespace.equals(ns) && pms.length == args.length) {
        return true;
      }
    }
    return false;
  }

  public boolean isASCached(String asname, String asnamespace, String[] args)
  {
    // Returns false when no atomic services are cached. The check uses the cachedASs array, not
    // the map built from PARs.
    if (sbCache.cachedASs == null) return false;
    String as = null;
    String ns = null;
    String[] pms = null;

    if (null == asnamespace) {
      asnamespace = "GLOBAL";
    }

    for (int i = 0; i < sbCache.cachedASs.length; i++) {
      as = sbCache.cachedASs[i].getName();
      ns = sbCache.cachedASs[i].getNameSpace();
      pms = sbCache.cachedASs[i].getArgs();
      // Like the functional-service check, only the argument count is compared, e.g. two cached
      // args against two given args matches regardless of their contents.
      if (asname.equals(as) && asnamespace.equals(ns)  && pms.length == args.length) {
        return true;
      }
    }
    return false;
  }

  public void setBrowserControl(boolean b) {
    bUseBrowser = b;
  }

  public boolean isBrowserControl() {
    return bUseBrowser;
  }
}
