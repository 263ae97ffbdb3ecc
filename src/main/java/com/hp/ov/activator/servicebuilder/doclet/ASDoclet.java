/*
 * Builds one HTML page documenting a plug-in class, as a Javadoc doclet. start reads the
 * command-line options into static fields, writes the stylesheet and then calls write for the
 * first class only. write parses the PAR manifest named by -dd, then emits the page in order:
 * navigation bar, General table, task summary, component lists, one detail section per task_
 * method via writeMethod, and full component tables via _writePC. The options must be read before
 * write runs, since write and _writePC depend on static fields. The page is written as
 * Plugin_<qualified class name>.html under the -output directory.
 */
package com.hp.ov.activator.servicebuilder.doclet;

import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.widget.Constants;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ASDoclet
{
    /**
     * Set from -namespace and -deployment and printed verbatim in the General table; if an option
     * is absent, string concatenation prints "null".
     */
    private static String namespace;
    private static String deployment;

    private static String locking;

    /**
     * Directory for the stylesheet, image and page; the page path is built from this field, and
     * start passes the same value as the directory argument.
     */
    private static String output;

    /**
     * Manifest from -dd; if it is null or unreadable, the FileInputStream constructor throws
     * inside write's try, so write prints a message and returns false.
     */
    private static File manifest;

    /**
     * Becomes true the first time _writePC writes a non-empty component, so a single <hr> precedes
     * all component tables; being static, it is not reset between calls in the same JVM.
     */
    private static boolean bFirst = false;

    /**
     * Javadoc entry point; returning false reports failure. It returns false when the stylesheet
     * cannot be written and true when there are no classes.
     */
    public static boolean start(RootDoc root) throws Exception
    {
        ClassDoc[] classes = root.classes();
        _readOptions(root.options());
        if (!ProjectDoclet.writeCSS(output)) {
            return false;
        }

        // Only the first class is documented; any other classes passed to javadoc are ignored.
        if (classes != null && classes.length > 0) {
            return write(classes[0], new File(output));
        }

        return true;
    }

    /**
     * Javadoc calls this for each option to learn how many tokens it takes: 2 means the option
     * plus one value, and 0 marks it as not recognized by this doclet.
     */
    public static int optionLength(String option) {
        if (option.equals("-namespace")) {
            return 2;
        } else if (option.equals("-deployment")) {
            return 2;
        } else if (option.equals("-locking")) {
            return 2;
        } else if (option.equals("-output")) {
            return 2;
        } else if (option.equals("-dd")) {
            return 2;
        }
        return 0;
    }

    /**
     * Each entry holds the option name followed by its value, as sized by optionLength. If an
     * option repeats, the last value wins, and options not matched here are skipped.
     */
    private static void _readOptions(String[][] options) {
        for (int i = 0; i < options.length; i++) {
            String[] option = options[i];
            if (option[0].equals("-namespace")) {
                namespace = option[1];
            } else if (option[0].equals("-deployment")) {
                deployment = option[1];
            } else if (option[0].equals("-locking")) {
                locking = option[1];
            } else if (option[0].equals("-output")) {
                output = option[1];
            } else if (option[0].equals("-dd")) {
                manifest = new File(option[1]);
            }
        }
    }

    /**
     * The manifest is parsed before the directory or any file is touched, so a bad manifest leaves
     * no partial page behind.
     */
    public static boolean write(ClassDoc classDoc, File directory) throws Exception
    {
        PAR par;
        InputStream is = null;
        try {
            is = new FileInputStream(manifest);
            par = PAR.getPAR(is);
        } catch (Exception e) {
            System.out.println("cannot read manifest from " + manifest);
            return false;
        } finally {
            // The stream is closed whether parsing succeeded or not; a failed close is ignored
            // because the outcome is already decided.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        // Creates any missing parent directories; its result is not checked, and the next line
        // fails with an exception if the directory still does not exist.
        directory.mkdirs();
        ProjectDoclet.writeImage(output);

        // For a class com.example.MyPlugin the page is Plugin_com.example.MyPlugin.html.
        FileOutputStream fos = new FileOutputStream(output + File.separator + "Plugin_" + classDoc.qualifiedName() + ".html");
        // UTF-8 here matches the charset declared in the meta tag below.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, "UTF8"));

        pw.println("<html><head>");
        pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        pw.println("<link rel=\"stylesheet\" type=\"text/css\" charset=\"utf-8\" href=\"doc.css\"><title>Documentation for Plug-in " +
            classDoc.name() + "</title>");
        pw.println("</head>");

        pw.println("<body><a name=\"top\">");

        pw.println("<table width=100% border=0><tr><td class=\"white\"><h1>Plug-in <i>" + classDoc.name() + "</i></h1></td>");

        pw.println(" <td class=\"white\" align=right>");
        pw.println("   <a href=\"#GENERAL\">General</a>");

        // Each link appears only when that component has entries. The Atomic Tasks link depends on
        // the manifest's atomic services, while its section below is always written from the
        // class's task_ methods.
        if (par.getAtomicServices().getSize() > 0) {
            pw.println(" | <a href=\"#ATs\">Atomic Tasks</a>");
        }

        if (par.getPARScripts().getSize() > 0) {
            pw.println(" | <a href=\"#SCRIPTs\">Scripts</a>");
        }

        if (par.getPARFiles().getSize() > 0) {
            pw.println(" | <a href=\"#FILEs\">Files</a>");
        }

        if (par.getPARPreprov().getSize() > 0) {
            pw.println(" |  <a href=\"#PREPROVs\">Pre-provisioning</a>");
        }

        if (par.getPARJARs().getSize() > 0) {
            pw.println(" |  <a href=\"#LIBs\">Library</a>");
        }

        pw.println(" </tr>");

        pw.println("</table>");

        pw.println("<a name=GENERAL>");
        ProjectDoclet.tableTop(pw, "General");
        pw.println("<table border=0 width=100% cellpadding=0>");

        pw.println("  <tr>");
        pw.println("    <td align=left width=20%><b>Name</b></td><td align=left>" + classDoc.name() + "</td>");
        pw.println("  </tr>");

        pw.println("  <tr>");
        pw.println("    <td align=left><b>Class Name</b></td><td align=left>" + classDoc.qualifiedTypeName() + "</td>");
        pw.println("  </tr>");

        pw.println("  <tr>");
        pw.println("    <td align=left><b>Namespace</b></td><td align=left>" + namespace + "</td>");
        pw.println("  </tr>");

        pw.println("  <tr>");
        pw.println("    <td align=left><b>Deployment</b></td><td align=left>" + deployment + "</td>");
        pw.println("  </tr>");

        pw.println("  <tr>");
        pw.println("    <td align=left><b>Locking Arguments</b></td><td align=left>" + locking + "</td>");
        pw.println("  </tr>");

        pw.println("  <tr>");
        pw.println("    <td align=left><b>Description</b></td><td align=left>" + classDoc.commentText() + "</td>");
        pw.println("  </tr>");

        // Only the first tag of each kind is shown; further tags with the same name are ignored.
        Tag[] tags = classDoc.tags("preprov");
        if (tags != null && tags.length > 0) {
            pw.println("  <tr>");
            pw.println("    <td align=left><b>General pre-provisioning tasks</b></td><td align=left>" + tags[0].text() + "</td>");
            pw.println("  </tr>");
        }

        tags = classDoc.tags("platform");
        if (tags != null && tags.length > 0) {
            pw.println("  <tr>");
            pw.println("    <td align=left><b>Platform</b></td><td>" + tags[0].text() + "</td>");
            pw.println("  </tr>");
        }

        tags = classDoc.tags("version");
        if (tags != null && tags.length > 0) {
            pw.println("  <tr>");
            pw.println("    <td align=left><b>Version</b></td><td>" + tags[0].text() + "</td>");
            pw.println("  </tr>");
        }

        tags = classDoc.tags("author");
        if (tags != null && tags.length > 0) {
            pw.println("  <tr>");
            pw.println("    <td align=left><b>Author</b></td><td>" + tags[0].text() + "</td>");
            pw.println("  </tr>");
        }

        pw.println("</table>");
        ProjectDoclet.tableBottom(pw);

        pw.println("<a name=ATs>");
        ProjectDoclet.linkToTop(pw);
        ProjectDoclet.tableTop(pw, "Atomic Tasks");
        pw.println("<table border=0 width=100% cellpadding=0>");
        MethodDoc[] methods = classDoc.methods();

        if (methods.length != 0) {
            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].name();
                // Only methods named with the task_ prefix are tasks. For task_createVPN the
                // displayed name is createVPN and the link target is AS_createVPN, which is the
                // anchor writeMethod writes.
                if (name.startsWith("task_")) {
                    StringBuffer sb = new StringBuffer();
                    Parameter[] p = methods[i].parameters();
                    // the first parameter is not listed as a task argument
                    for (int j = 1; j < p.length; j++) {
                        // Separator before every listed argument after the first. For parameters
                        // (ctx, a, b) this yields "a, b".
                        if (j > 1) {
                            sb.append(", ");
                        }
                        sb.append(p[j].name());
                    }

                    pw.println("  <tr><td align=left width=20%><a href=#AS_" + _getServiceName(methods[i].name()) + ">" +
                        "<b><tt>" + _getServiceName(methods[i].name()) + "</tt></b></a><td><tt>" + sb + "</tt></td></tr>");
                }
            }
        }
        pw.println("</td></tr></table>");
        ProjectDoclet.tableBottom(pw);

        // Each list entry links to an anchor written later by _writePC with the matching prefix,
        // e.g. SCRIPTS_<name>; the prefixes here must stay in step with the ref arguments passed
        // to _writePC.
        PARComponent scripts = par.getPARScripts();
        if (scripts.getSize() != 0) {
            pw.println("<a name=SCRIPTs>");

            ProjectDoclet.linkToTop(pw);
            ProjectDoclet.tableTop(pw, "Scripts");
            pw.println("<table border=0 width=100% cellpadding=0 cellspacing=0>");
            pw.println("<tr><td>");

            pw.println("<ul>");
            for (int i = 0; i < scripts.getSize(); i++) {
                PARFile parFile = (PARFile)scripts.get(i);
                pw.println("  <li><a href=#SCRIPTS_" + parFile.getName() + ">" + parFile.getName() + "</a>");
            }
            pw.println("</ul>");
            pw.println("</td></tr></table>");
            ProjectDoclet.tableBottom(pw);
        }

        PARComponent files = par.getPARFiles();
        if (files.getSize() != 0) {
            pw.println("<a name=FILEs>");
            ProjectDoclet.linkToTop(pw);
            ProjectDoclet.tableTop(pw, "Files");
            pw.println("<table border=0 width=100% cellpadding=0 cellspacing=0>");
            pw.println("<tr><td>");

            pw.println("<ul>");
            for (int i = 0; i < files.getSize(); i++) {
                PARFile parFile = (PARFile)files.get(i);
                pw.println("  <li><a href=#FILES_" + parFile.getName() + ">" + parFile.getName() + "</a>");
            }
            pw.println("</ul>");
            pw.println("</td></tr></table>");
            ProjectDoclet.tableBottom(pw);
        }

        PARComponent preprov = par.getPARPreprov();
        if (preprov.getSize() != 0) {
            pw.println("<a name=PREPROVs>");
            ProjectDoclet.linkToTop(pw);
            ProjectDoclet.tableTop(pw, "Pre-provisioning");
            pw.println("<table border=0 width=100% cellpadding=0 cellspacing=0>");
            pw.println("<tr><td>");

            pw.println("<ul>");
            for (int i = 0; i < preprov.getSize(); i++) {
                PARFile parFile = (PARFile)preprov.get(i);
                pw.println("  <li><a href=#PREPROV_" + parFile.getName() + ">" + parFile.getName() + "</a>");
            }
            pw.println("</ul>");
            pw.println("</td></tr></table>");
            ProjectDoclet.tableBottom(pw);
        }

        PARComponent jars = par.getPARJARs();
        if (jars.getSize() != 0) {
            pw.println("<a name=LIBs>");
            ProjectDoclet.linkToTop(pw);
            ProjectDoclet.tableTop(pw, "Library");
            pw.println("<table border=0 width=100% cellpadding=0 cellspacing=0>");
            pw.println("<tr><td>");

            pw.println("<ul>");
            for (int i = 0; i < jars.getSize(); i++) {
                PARFile parFile = (PARFile)jars.get(i);
                pw.println("  <li><a href=#LIB_" + parFile.getName() + ">" + parFile.getName() + "</a>");
            }
            pw.println("</ul>");
            pw.println("</td></tr></table>");
            ProjectDoclet.tableBottom(pw);
        }

        // The detail sections follow the same task_ filter as the summary. The separator is left
        // out only when the task is the last method of the class.
        if (methods.length > 0) {
            pw.println("<hr>");

            for (int i = 0; i < methods.length; i++) {
                String name = methods[i].name();
                if (name.startsWith("task_")) {
                    writeMethod(pw, methods[i]);
                    if (i != methods.length-1) {
                        pw.println("<hr>");
                    }
                }
            }

        }

        // The title "LIB" is what makes _writePC drop the "File in PAR" column for libraries.
        _writePC(pw, "Scripts", "SCRIPTS", par.getPARScripts());
        _writePC(pw, "Files", "FILES", par.getPARFiles());
        _writePC(pw, "Pre-provisioning", "PREPROV", par.getPARPreprov());
        _writePC(pw, "LIB", "LIB", par.getPARJARs());

        pw.println("<hr>");
        pw.println("<small>HP Service Activator " + Constants.VERSION + "</small>");
        pw.println("</body>");
        pw.println("</html>");
        // Pushes the buffered page through to the file and closes it before returning.
        pw.close();

        return true;
    }

    /**
     * Writes one task section under anchor AS_<name>. It holds the heading, comment text,
     * synopsis, argument table, action tables and optional tag lists. As in the summary, the first
     * parameter is skipped everywhere.
     */
    public static void writeMethod(PrintWriter pw, MethodDoc methodDoc) {
        pw.println("<a name=AS_" + _getServiceName(methodDoc.name()) + ">");
        pw.println("<table border=0 width=100% cellspacing=0><tr><td class=\"white\">");
        pw.println(" <h2>Atomic Task <i>" + _getServiceName(methodDoc.name()) + "</i></h2></td>");
        pw.println(" <td align=right class=\"white\"><a href=\"#top\"><img src=top.gif border=0></a></td></tr></table>");
        pw.println("<p>" + methodDoc.commentText());
        pw.println("<h3>Synopsis</h3>");

        pw.print("<tt><b>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + _getServiceName(methodDoc.name()) + " (");
        Parameter[] p = methodDoc.parameters();
        // The comma is printed after every parameter except the last, so (ctx, a, b) prints "a,
        // b".
        for (int j = 1; j < p.length; j++) {
            pw.print(p[j].name());
            if (j != p.length-1) {
                pw.print(", ");
            }
        }
        pw.println(")</b></tt>");

        Tag[] params = methodDoc.tags("param");

        // parameter name -> description text from the @param tags
        HashMap paramDescriptions = new HashMap();

        // The first whitespace-separated token of each @param text is the parameter name. The
        // remaining tokens are joined with single spaces plus a trailing space, so "host  target
        // host" gives key host and value "target host ". An empty tag is skipped, a name with no
        // text maps to an empty string, and a repeated name keeps its last description.
        for (int i = 0; i < params.length; i++) {
            StringTokenizer st = new StringTokenizer(params[i].text());
            if (st.hasMoreTokens()) {
                String key = st.nextToken();
                StringBuffer sb = new StringBuffer();
                if (st.hasMoreTokens()) {
                    do {
                        sb.append(st.nextToken() + " ");
                    } while (st.hasMoreTokens());
                }
                paramDescriptions.put(key, sb.toString());
            }
        }

        pw.println("<h3>Arguments</h3>");
        Tag[] tags = methodDoc.tags("param");

        ProjectDoclet.tableTop(pw, "Parameters");
        pw.println("<table width=100% border=0>");
        // Rows follow the declared parameters, not the tags. An @param for the first or an
        // undeclared parameter is never shown, and a parameter without one gets a non-breaking
        // space so the cell still renders.
        for (int j = 1; j < p.length; j++) {
            String paramName = p[j].name();

            pw.print("<tr><td width=20%><b>" + paramName + "</b></td>");
            pw.println("<td>");

            String desc = (String) paramDescriptions.get(paramName);
            pw.println(desc == null ? "&nbsp;" : desc);
            pw.println("</td>");
            pw.println("</tr>");
        }
        pw.println("</table>");
        ProjectDoclet.tableBottom(pw);

        pw.println("<br>");

        Tag[] doTag = methodDoc.tags("do_and_check");
        Tag[] undoTag = methodDoc.tags("undo_and_check");

        // Both action tables are written when either tag kind is present, so one of them may be
        // empty.
        if (doTag.length > 0 || undoTag.length > 0) {
            pw.println("<h3>Actions</h3>");

            ProjectDoclet.tableTop(pw, "DO_AND_CHECK");
            pw.println("<table border=0 width=100% cellpadding=0>");

            for (int i = 0; i < doTag.length; i++) {
                pw.println("  <tr><td>" + doTag[i].text() + "</td></tr>");
            }
            pw.println("</table>");
            ProjectDoclet.tableBottom(pw);

            pw.println("<br><br>");

            ProjectDoclet.tableTop(pw, "UNDO_AND_CHECK");
            pw.println("<table border=0 width=100% cellpadding=0>");

            for (int i = 0; i < undoTag.length; i++) {
                pw.println("  <tr><td>" + undoTag[i].text() + "</td></tr>");
            }
            pw.println("</table>");
            ProjectDoclet.tableBottom(pw);
        }

        // Each remaining list is written only when the method has at least one such tag, with one
        // item per tag in source order.
        tags = methodDoc.tags("preprov");
        if (tags.length > 0) {
            pw.println("<p><br><h3>Pre-provisioning</h3>");
            pw.println("<ul>");
            for (int i = 0; i < tags.length; i++) {
                pw.println(" <li>" + tags[i].text());
            }
            pw.println("</ul>");
        }

        tags = methodDoc.tags("dependency");
        if (tags.length > 0) {
            pw.println("<p><br><h3>Dependencies</h3>");
            pw.println("<ul>");
            for (int i = 0; i < tags.length; i++) {
                pw.println(" <li>" + tags[i].text());
            }
            pw.println("</ul>");
        }

        tags = methodDoc.tags("warning");
        if (tags.length > 0) {
            pw.println("<p><br><h3>Warnings</h3>");
            pw.println("<ul>");
            for (int i = 0; i < tags.length; i++) {
                pw.println(" <li>" + tags[i].text());
            }
            pw.println("</ul>");
        }

    }

    /**
     * Writes the full table for one component, with each entry anchored as <ref>_<name> to match
     * the lists in write; nothing is written for an empty component. A null description becomes a
     * non-breaking space.
     */
    public static void _writePC(PrintWriter pw, String title, String ref, PARComponent pc) {
        if (pc.getSize() != 0) {
            if (!bFirst) {
                bFirst = true;
                pw.println("<hr>");
            }

            ProjectDoclet.linkToTop(pw);
            ProjectDoclet.tableTop(pw, title);
            pw.println("<table width=100% border=0 cellpadding=0>");
            pw.println("<tr>");
            pw.println("  <td width=20%><b>Name</b></td>");
            if (!title.equals("LIB")) {
                pw.println("  <td width=20%><b>File in PAR</b></td>");
            }
            pw.println("  <td><b>Description</b></td>");
            pw.println("</tr>");

            for (int i = 0; i < pc.getSize(); i++) {
                PARFile parFile = (PARFile)pc.get(i);

                pw.println("<tr>");
                pw.println("  <td><a name=\"" + ref + "_" + parFile.getName() + "\">" + parFile.getName() + "</a></td>");
                if (!title.equals("LIB")) {
                    pw.println("  <td>" + parFile.getInPARFile() + "</td>");
                }
                pw.println("  <td>" + (parFile.getDescription() == null ? "&nbsp;" : parFile.getDescription()) + "</td>");
                pw.println("</tr>");
            }
            pw.println("</table>");
            ProjectDoclet.tableBottom(pw);
        }
    }

    /**
     * Strips the first five characters. Within this class it is only reached for names already
     * checked to start with task_; a shorter name would throw StringIndexOutOfBoundsException.
     */
    private static String _getServiceName(String str) {
        return str.substring("task_".length());
    }

}
