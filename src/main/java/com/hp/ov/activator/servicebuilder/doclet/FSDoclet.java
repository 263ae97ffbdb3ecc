package com.hp.ov.activator.servicebuilder.doclet;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.model.ServiceInfo;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.hp.ov.activator.util.ServiceParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FSDoclet {
    private final FunctionalService functionalService;
    private final File output;
    private final HashMap hashFS;

    public FSDoclet(FunctionalService functionalService, File output) {
        super();
        this.functionalService = functionalService;
        this.output = output;
        // Creates the output directory up front so the CSS, the image and the page can be written
        // into it.
        output.mkdirs();

        MasterModel master = MasterModel.getMasterModel();
        Project projectModel = master.getProject(master.getSelectedProject());
        List fss = projectModel.getFunctionalServices();
        hashFS = new HashMap();

        if (fss != null) {
            for (int i = 0; i < fss.size(); i++) {
                FunctionalService fs = (FunctionalService) fss.get(i);
                // Functional services are keyed by their toString() value, and that value is also
                // the key used when looking up invoked tasks.
                hashFS.put(fs.toString(), fs);
            }
        }

        List pars = projectModel.getPARs();
        
        if ( pars != null ){
        	for (int i = 0; i < pars.size(); i++) {
                PAR aPar = (PAR) pars.get(i);
                String ns = aPar.getNameSpace();
                if (ns == null)
                	ns = "GLOBAL";

                PARComponent as =  aPar.getAtomicServices();
                for (int j = 0; j < as.getSize(); j++) {
        			AtomicService service = (AtomicService) as.get(j);
        			// Atomic services are keyed as namespace plus "." plus the service, with a
        			// null namespace stored as "GLOBAL". These entries map to the owning PAR
        			// rather than to the service, and because they are put after the functional
        			// services, an equal key replaces the functional-service entry.
        			hashFS.put(ns + "." + service.toString(), aPar);
                }
        	}
        }
    }

    public void generateDoc() throws IOException {
        ProjectDoclet.writeCSS(output.toString());
        ProjectDoclet.writeImage(output.toString());

        functionalService.putRootParams();

        // The page is named CT_<namespace>.<name>.html inside output, and output has already been
        // created by the constructor.
        FileOutputStream fos = new FileOutputStream(output + File.separator + "CT_" + functionalService.getNameSpace() + "." + functionalService.getName() + ".html");
        // UTF-8 output matches the charset declared in the meta tag below.
        PrintWriter os = new PrintWriter(new OutputStreamWriter(fos, "UTF8"));

        // Start of Page HEADER

        os.println("<html><head>");
        os.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        os.println("<link rel=\"stylesheet\" type=\"text/css\" charset=\"utf-8\" href=\"doc.css\"" + ">" + "<title>Documentation for Compound Task " + functionalService.getNameSpace() + "." + functionalService.getName() + "</title>");
        

        os.println("</head>");
        os.println("<body>" + "<table width=100%><tr>" + "<td class=\"white\">");

        os.println("<h1>Compound Task " + "<i>" + functionalService.getNameSpace() + "." + functionalService.getName() + "</i>" + "</h1></td>");
        os.println("<td align=right class=\"white\">");
        os.println("   <a href=\"#GENERAL\">General</a> |");
        os.println("   <a href=\"#INVOKED_TASKS\">Invoked Tasks</a> |");
        os.println("   <a href=\"#SUMMARY\">Summary</a>");
        os.println("</td></tr></table>");

        // End of Page HEADER
        os.println("<br><a name=GENERAL>");
        ProjectDoclet.tableTop(os, "General");
        os.println("<table border=0 width=100% cellpadding=0>"); // GENERAL

        // FUNCTIONAL SERVICE NAME
        os.println("  <tr>");
        os.println("    <td align=left width=20%><b>Name</b></td>" + "<td align=left>" + functionalService.getName() + "</td>");
        os.println("  </tr>");

        // FUNCTIONAL SERVICE NAMESPACE
        os.println("  <tr>");
        os.println("    <td align=left><b>Namespace</b></td>" + "<td align=left>" + functionalService.getNameSpace() + "</td>");
        os.println("  </tr>");

        // FUNCTIONAL SERVICE DESCRIPTION
        os.println("  <tr>");
        // A null or blank description is written as &nbsp; so the table cell is not empty.
        os.println("    <td align=left><b>Description</b></td>" + "<td align=left>" + (functionalService.getDescription() == null  || functionalService.getDescription().trim().equals("") ? "&nbsp;" : functionalService.getDescription()) + "</td>");
        os.println("  </tr>");

        // FUNCTIONAL SERVICE PARAMETERS
        os.println("  <tr>");
        os.println("    <td align=left><b>Parameters</b></td>" + "<td align=left>");

        String[] params = functionalService.getService().getParams();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                // A separator goes before every parameter except the first, which gives a
                // comma-separated list.
                if (i != 0)
                    os.print(", ");
                os.print(params[i]);
            }
            os.println("</td>");
        } else
            os.println("&nbsp;</td>");

        os.println("  </tr>");

        os.println("</table>");

        ProjectDoclet.tableBottom(os);
        os.println("<br><a name=INVOKED_TASKS>");
        ProjectDoclet.linkToTop(os);
        ProjectDoclet.tableTop(os, "Invoked Tasks");
        os.println("<table border=0 width=100%>");
        os.println("  <tr>");
        os.println("    <td align=left width=20%><b>Name</b></td>" + "<td align=left><b>Parameters</b></td>");
        os.println("  </tr>");

        // DEAL WITH INVOKED TASKS
        Vector calledServices = functionalService.getCalledServices();
        if (calledServices != null) {
            for (int i = 0; i < calledServices.size(); i++) {
                ServiceInfo fs = (ServiceInfo) calledServices.elementAt(i);
                os.println("  <tr>");
                os.println("    <td align=left>");
                // NEED TO FIND THE PACKAGE FOR THIS TASK
                // CREATE THE HREF
                Object o = hashFS.get(fs.toString());
                if (o != null) {
                    if (o instanceof FunctionalService){
                        FunctionalService fService = (FunctionalService)o;
                        os.print("<a href=\"CT_" + fService + ".html\">");
                        os.print(fs);
                        os.print("</a>");
                    }
                    else{
                        PAR aPar = (PAR)o;
                        // Builds a link, relative to this page, into a sibling directory of
                        // output: ../[ns.]parName/doc/Plugin_[package.]ClassName.html#AS_task. A
                        // null or "GLOBAL" namespace and a null package add no prefix. For
                        // example, a PAR named p with no package and class C, and a task t,
                        // give ../p/doc/Plugin_C.html#AS_t.
                        os.println("<a href=\".." + File.separator + (aPar.getNameSpace() == null || "GLOBAL".equals(aPar.getNameSpace()) ? "" : aPar.getNameSpace() + ".") + aPar.getName() + File.separator + "doc" + File.separator + "Plugin_" +
                            
                            (aPar.getPackage() == null ? "" : aPar.getPackage() +
                            
                        "." ) + aPar.getClassName() + ".html" + "#" + "AS_" + fs.getName() + "\">");
                        os.print(fs);
                        os.print("</a>");
                    }
                }
                else
                    os.println(fs);
                
                os.print("</td>");

                os.println("    <td align=left>");
                String[] fsparams = fs.getParams();
                if (fsparams != null) {
                    for (int j = 0; j < fsparams.length; j++) {
                        if (j != 0)
                            os.print(", ");
                        // A parameter with no value of its own is passed through from the calling
                        // task, so that task's parameter name is shown. A constant is shown bold
                        // and quoted.
                        if ( ServiceParams.getParamValue(fsparams[j]) == null )
                        	os.print(ServiceParams.getCallingTaskParamName( fsparams[j] ));
                        else
                        	os.print(formatConstant(ServiceParams.getParamValue(fsparams[j] )));
                    }
                }
                os.println("</td>");
                os.println("  </tr>");
            }
        }
        os.println("</table>");

        ProjectDoclet.tableBottom(os);

        doSummaryOfAtomics(os, functionalService);

        os.println("<hr>");
        os.println("<small>HP Service Activator " + Constants.VERSION + "</small>");
        os.println("</body>");
        os.println("</html>");
        os.flush();
        os.close();
    }

    private void printAtomicTasks(PrintWriter os, Vector atomics, Vector paramsList) {
        os.println("<a name=SUMMARY>");
        ProjectDoclet.linkToTop(os);
        ProjectDoclet.tableTop(os, "Summary of invoked Atomic Tasks");

        // DEAL WITH INVOKED TASKS

        os.println("<table width=100% cellpadding=0>");
        os.println("<tr><td width=20%><b>Name</b></td><td><b>Parameters</b></td></tr>");

        for (int i = 0; i < atomics.size(); i++) {
            AtomicService as = (AtomicService) atomics.elementAt(i);
            os.println("<tr><td align=left>");
            // The lookup key has the same namespace-dot-name form used for the PAR entries built
            // in the constructor. Only a PAR match gets a link; anything else is printed as plain
            // text.
            Object o  = hashFS.get(as.getNameSpace() + "." + as.getName());
            if ( o != null && o instanceof PAR){
                PAR aPar = (PAR)o;
                os.println("<a href=\".." + File.separator + (aPar.getNameSpace() == null || "GLOBAL".equals(aPar.getNameSpace()) ? "" : aPar.getNameSpace() + "." ) + aPar.getName() + File.separator + "doc" + File.separator + "Plugin_" + (aPar.getPackage() == null ? "" : aPar.getPackage() + "." ) + aPar.getClassName() + ".html" + "#" + "AS_" + as.getName() + "\">");
                os.print(as.getNameSpace() + "." + as.getName());
                os.print("</a>");                                
            }
            else
                os.print(as.getNameSpace() + "." + as.getName());

            os.println("</td>");

            os.println("<td align=left>");
            // Each entry is a String[] built by getAtomicTaskParams for the atomic at the same
            // index.
            String[] asparams = (String[]) paramsList.elementAt(i);

            for (int j = 0; j < asparams.length; j++) {
                if (j != 0)
                    os.print(", ");
                os.print(asparams[j]);
            }

            os.println("</td></tr>");
        }

        os.println("</table>");
        ProjectDoclet.tableBottom(os);
    }

    /**
     * This method will unroll all the atomics called and print them out in an atomics table at the bottom of the page 
     * @param os The print writer to print the html to
     * @param fs The functional service to print
     */
    private void doSummaryOfAtomics(PrintWriter os, FunctionalService fs) {
    	
        /** This map will hold a set of parameter information gathered as the FS
         * is traversed.  This will enable us to roll up parameter values and
         * print out the actual value to the caller.  Each element begins iteration
         * with an empty map.  Key is parameter name, value is parameter value,
         * either a constant or a parameter name.
         */
          
        // list is shared between all elements.
        Vector atomics = new Vector();
        
        // each element in this vector contains a String array where each element is one of the
        // original calling task's parameter names or a constant value.
        Vector paramsList = new Vector();
         
        // When unrolling stops early, the summary table is not written at all.
        if ( !unrollAtomicsFromFS(fs, atomics, paramsList, new HashMap() ) )
            return;
          
        printAtomicTasks(os, atomics, paramsList);
    }
    
    /**
     * @param functionalService The functional service to be unrolled
     * @param atomics The list to put all atomic tasks in
     * @param paramsList List of parameters per FS atomic, one to one with atomics vector
     * @param calledMap The map of all parameters and their values.
     * @return false if stop has been requested.  Otherwise true.
     */
    private boolean unrollAtomicsFromFS(FunctionalService functionalService, Vector atomics, Vector paramsList, HashMap calledMap) {
        functionalService.putRootParams();
    	
        Vector cs = functionalService.getCalledServices();
                
        // Depth-first walk: each called task gets its own new map resolved against the caller's
        // map, so sibling tasks never see each other's parameter values. The walk stops at the
        // first task that cannot be resolved.
        for (int i = 0; i < cs.size(); i++) {
            ServiceInfo aService = (ServiceInfo) cs.elementAt(i);
            // NOW DEAL WITH SERVICEINFO
            if ( !unrollAtomicsFromSI(aService, atomics, paramsList, getCalledTaskMap(calledMap, getMapFromSI(aService) ) ) )
        	return false;                    
        }
        return true;
    }

    /**
     * Resolves each value of the called task's map through the calling task's map,
     * keeping the original value when the calling map has no entry for it.
     */
    private HashMap getCalledTaskMap(HashMap calledMap, HashMap siMap) {
        HashMap aNewMap = new HashMap();
        for (Iterator it = siMap.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String value = (String) siMap.get(key);
            String toInspect = (String) calledMap.get(value);
            if ( toInspect == null )
                aNewMap.put(key, value); 
            else
                aNewMap.put(key, toInspect);
        }
        return aNewMap;
    }

    /**
     * Returns a map of the parameter names and their values for the given service info
     */
    private HashMap getMapFromSI(ServiceInfo aService) {
        HashMap fsMap = new HashMap();
        String[] params = aService.getParams();
        for (int j = 0; j < params.length; j++) {
            String aParam = params[j];
            
           	// If two parameters share a name, the later one overwrites the earlier one in the map.
           	String serviceParamName =  ServiceParams.getParamName(aParam);
            Object serviceParamValue = null;
            if ( ServiceParams.getParamValue(aParam) == null )
            	serviceParamValue = ServiceParams.getCallingTaskParamName(aParam);
            else
            	serviceParamValue = formatConstant( ServiceParams.getParamValue(aParam) );
            
            
            fsMap.put(serviceParamName, serviceParamValue);                        
        }
        return fsMap;
    }

    /**
     * @param serviceInfo
     * @param atomics
     * @param paramsList
     * @param calledMap
     * @return true if unrolling should continue, otherwise false if a stop has been triggered.
     */
    private boolean unrollAtomicsFromSI(ServiceInfo serviceInfo, Vector atomics, Vector paramsList, HashMap calledMap) {
        
        MasterModel master = MasterModel.getMasterModel();
        // The functional-service cache is checked first, so a name cached as both a functional and
        // an atomic service is unrolled as a functional service.
        FunctionalService fService = master.getHistoryModel().getCachedFS(serviceInfo.getNameSpace(), serviceInfo.getName());
               
        if (fService == null) {
            AtomicService atomicService = master.getHistoryModel().getCachedAS(serviceInfo.getNameSpace(), serviceInfo.getName());
            // A task in neither cache ends the whole summary: a warning is queued and false is
            // returned up through every level, so nothing more is collected.
            if ( atomicService == null ){
            	String message = MessageFormat.format("Unable to generate atomic task summary information - did not find task with name {0} in cache.  Please verify this task is deployed, then synchronize with server.", serviceInfo.getName() );
            	master.getMessageManager().addMessageWarning( message );
                        return false;
            }else {
                // atomics and paramsList are always appended together, so index i of one matches
                // index i of the other; printAtomicTasks depends on this pairing.
                atomics.addElement(atomicService);
                // As this is an atomic, the parameters are either
                // constant values or from the calling task.  SO
                // NO NEED TO UNROLL!!
                paramsList.addElement(getAtomicTaskParams(serviceInfo, calledMap));
            }
        } else{
             return unrollAtomicsFromFS(fService, atomics, paramsList, calledMap);
        }
        return true;
    }

    /**
     * Returns one entry per parameter of the service info, in the same order.
     */
    private String[] getAtomicTaskParams(ServiceInfo serviceInfo, HashMap map) {
        String[] fsparams = serviceInfo.getParams();
        String[] values = new String[fsparams.length];                  
        for (int i= 0; i < fsparams.length; i++) {
        	String sParam = fsparams[i];
        	
            if ( ServiceParams.getParamValue(sParam) != null )
                values[i] = formatConstant( ServiceParams.getParamValue(sParam) );
            else
                values[i] = (String)map.get(ServiceParams.getParamName(sParam));            
        }
        return values;
    }

    /**
     * Example: 5 becomes <b>"5"</b>. The text is inserted as it is.
     */
    private String formatConstant(String string) {
        return "<b>" + "\"" + string  + "\"" + "</b>"; 
    }
    
}
