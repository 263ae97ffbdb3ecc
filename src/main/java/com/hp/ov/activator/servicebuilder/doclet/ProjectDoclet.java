package com.hp.ov.activator.servicebuilder.doclet;

import com.hp.ov.activator.servicebuilder.model.FunctionalService;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilder.widget.CompilationManager;
import com.hp.ov.activator.servicebuilder.widget.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the documentation of a whole project into <project root>/doc: one page per plug-in (through
 * javadoc and ASDoclet), one page per compound task (through FSDoclet) and an index.html linking
 * them. The static methods hold the page parts shared by ASDoclet and FSDoclet. They also run inside
 * the javadoc JVM, so they must not use the model or Swing.
 */
public class ProjectDoclet {
    /**
     * Every page links the stylesheet and the "back to top" image by these relative names, so both
     * files must sit next to the pages.
     */
    private static final String CSS_FILE = "doc.css";
    private static final String TOP_IMAGE = "top.gif";
    private static final String INDEX_FILE = "index.html";

    /**
     * Stylesheet for all generated pages. Table cells are tinted by default; cells of class "white"
     * (the page headers) are not. tableTop uses the box, boxtitle and boxbody classes.
     */
    private static final String CSS =
        "body { background-color: #ffffff; color: #000000; font-family: Arial, Helvetica, sans-serif; font-size: 10pt; }\n" +
        "h1 { font-size: 18pt; color: #333366; }\n" +
        "h2 { font-size: 14pt; color: #333366; }\n" +
        "h3 { font-size: 12pt; color: #333366; }\n" +
        "td { font-family: Arial, Helvetica, sans-serif; font-size: 10pt; background-color: #eeeef6; vertical-align: top; }\n" +
        "td.white { background-color: #ffffff; vertical-align: middle; }\n" +
        "table.box { background-color: #333366; }\n" +
        "td.boxtitle { background-color: #333366; color: #ffffff; font-weight: bold; }\n" +
        "td.boxbody { background-color: #eeeef6; }\n" +
        "a { color: #333399; }\n" +
        "a:hover { color: #cc0000; }\n" +
        "tt { font-family: Courier New, Courier, monospace; }\n" +
        "small { color: #666666; font-size: 8pt; }\n";


    private final Project project;
    private final CompilationManager compilationManager;
    private final File output;

    /**
     * The pages go to <project root>/doc, the folder the project's Documentation menu item reads
     * index.html from.
     */
    public ProjectDoclet(Project project, CompilationManager compilationManager) {
        super();
        this.project = project;
        this.compilationManager = compilationManager;
        this.output = new File(project.getRootDir(), Project.DOC);
    }

    /**
     * Documents every plug-in and compound task of the project, then writes index.html. Each
     * plug-in and task goes through CompilationManager.generic, which logs its own progress and
     * errors, so one failing item does not stop the others; the index links only the pages that
     * exist afterwards. Throws IOException when the stylesheet, the image or the index cannot be
     * written.
     */
    public void generateDoc() throws IOException {
        if (!writeCSS(output.toString())) {
            throw new IOException(MessageFormat.format("Cannot write {0}",
                    new Object[] { new File(output, CSS_FILE).toString() }));
        }
        if (!writeImage(output.toString())) {
            throw new IOException(MessageFormat.format("Cannot write {0}",
                    new Object[] { new File(output, TOP_IMAGE).toString() }));
        }

        // The lists are copied first, in case documenting an item touches the project.
        Object[] pars = _toArray(project.getPARs());
        Object[] fss = _toArray(project.getFunctionalServices());

        // Runs javadoc with ASDoclet for each plug-in, after regenerating its MANIFEST/par.xml.
        for (int i = 0; i < pars.length; i++) {
            compilationManager.generic(new String[2], true, project.getName(), (PAR) pars[i], null);
        }

        // With no plug-in given, each compound task page is written by FSDoclet into the project's
        // doc folder, next to index.html.
        for (int i = 0; i < fss.length; i++) {
            compilationManager.generic(new String[2], true, project.getName(), null,
                    (FunctionalService) fss[i]);
        }

        writeIndex(pars, fss);
    }

    /**
     * Writes <project root>/doc/index.html. Plug-in pages are linked as
     * ../[ns.]parName/doc/Plugin_[package.]Class.html and compound task pages as
     * CT_<namespace>.<name>.html. A page that was not generated is listed as plain text.
     */
    private void writeIndex(Object[] pars, Object[] fss) throws IOException {
        File index = new File(output, INDEX_FILE);
        // UTF-8 output matches the charset declared in the meta tag below.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(index), "UTF8"));

        try {
            pw.println("<html><head>");
            pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
            pw.println("<link rel=\"stylesheet\" type=\"text/css\" charset=\"utf-8\" href=\"" + CSS_FILE + "\"><title>Documentation for Project " +
                project.getName() + "</title>");
            pw.println("</head>");

            pw.println("<body><a name=\"top\">");

            pw.println("<table width=100% border=0><tr><td class=\"white\"><h1>Project <i>" + project.getName() + "</i></h1></td>");
            pw.println(" <td class=\"white\" align=right>");
            pw.println("   <a href=\"#GENERAL\">General</a>");
            pw.println(" | <a href=\"#PARs\">Plug-ins</a>");
            pw.println(" | <a href=\"#CTs\">Compound Tasks</a>");
            pw.println(" </td></tr>");
            pw.println("</table>");

            // GENERAL
            pw.println("<a name=GENERAL>");
            tableTop(pw, "General");
            pw.println("<table border=0 width=100% cellpadding=0>");
            pw.println("  <tr>");
            pw.println("    <td align=left width=20%><b>Name</b></td><td align=left>" + project.getName() + "</td>");
            pw.println("  </tr>");
            pw.println("  <tr>");
            // A null or blank description is written as &nbsp; so the table cell is not empty.
            pw.println("    <td align=left><b>Description</b></td><td align=left>" +
                (project.getDescription() == null || project.getDescription().trim().equals("") ? "&nbsp;" : project.getDescription()) + "</td>");
            pw.println("  </tr>");
            pw.println("</table>");
            tableBottom(pw);

            // PLUG-INS
            pw.println("<br><a name=PARs>");
            linkToTop(pw);
            tableTop(pw, "Plug-ins");
            pw.println("<table border=0 width=100% cellpadding=0>");
            pw.println("  <tr>");
            pw.println("    <td align=left width=20%><b>Name</b></td><td align=left width=15%><b>Namespace</b></td>" +
                "<td align=left width=20%><b>Class Name</b></td><td align=left width=10%><b>Version</b></td>" +
                "<td align=left><b>Description</b></td>");
            pw.println("  </tr>");

            for (int i = 0; i < pars.length; i++) {
                PAR par = (PAR) pars[i];
                String className = (par.getPackage() == null ? "" : par.getPackage() + ".") + par.getClassName();
                String page = "Plugin_" + className + ".html";
                // Built from the project root rather than par.getRootDir(), which is the same folder.
                File parDoc = new File(new File(project.getRootDir(), par.getFullName()), Project.DOC);

                pw.println("  <tr>");
                pw.print("    <td align=left>");
                if (new File(parDoc, page).exists()) {
                    pw.print("<a href=\"../" + par.getFullName() + "/" + Project.DOC + "/" + page + "\">" + par.getName() + "</a>");
                } else {
                    pw.print(par.getName());
                }
                pw.println("</td>");
                pw.println("    <td align=left>" + (par.getNameSpace() == null ? PAR.GLOBAL : par.getNameSpace()) + "</td>");
                pw.println("    <td align=left><tt>" + className + "</tt></td>");
                pw.println("    <td align=left>" + par.getMajor() + "." + par.getMinor() + "." + par.getRevision() + "</td>");
                pw.println("    <td align=left>" +
                    (par.getDescription() == null || par.getDescription().trim().equals("") ? "&nbsp;" : par.getDescription()) + "</td>");
                pw.println("  </tr>");
            }
            if (pars.length == 0) {
                pw.println("  <tr><td colspan=5>&nbsp;</td></tr>");
            }
            pw.println("</table>");
            tableBottom(pw);

            // COMPOUND TASKS
            pw.println("<br><a name=CTs>");
            linkToTop(pw);
            tableTop(pw, "Compound Tasks");
            pw.println("<table border=0 width=100% cellpadding=0>");
            pw.println("  <tr>");
            pw.println("    <td align=left width=35%><b>Name</b></td><td align=left><b>Description</b></td>");
            pw.println("  </tr>");

            for (int i = 0; i < fss.length; i++) {
                FunctionalService fs = (FunctionalService) fss[i];
                String name = fs.getNameSpace() + "." + fs.getName();
                // The same file name FSDoclet writes.
                String page = "CT_" + name + ".html";

                pw.println("  <tr>");
                pw.print("    <td align=left>");
                if (new File(output, page).exists()) {
                    pw.print("<a href=\"" + page + "\">" + name + "</a>");
                } else {
                    pw.print(name);
                }
                pw.println("</td>");
                pw.println("    <td align=left>" +
                    (fs.getDescription() == null || fs.getDescription().trim().equals("") ? "&nbsp;" : fs.getDescription()) + "</td>");
                pw.println("  </tr>");
            }
            if (fss.length == 0) {
                pw.println("  <tr><td colspan=2>&nbsp;</td></tr>");
            }
            pw.println("</table>");
            tableBottom(pw);

            pw.println("<hr>");
            pw.println("<small>" + Constants.PRODUCT_NAME + " " + Constants.VERSION + "</small>");
            pw.println("</body>");
            pw.println("</html>");
            pw.flush();

            // PrintWriter hides write errors, so they are checked once at the end.
            if (pw.checkError()) {
                throw new IOException(MessageFormat.format("Cannot write {0}",
                        new Object[] { index.toString() }));
            }
        } finally {
            pw.close();
        }
    }

    /**
     * A null list gives an empty array.
     */
    private static Object[] _toArray(List list) {
        return (list == null) ? new Object[0] : list.toArray();
    }

    /**
     * Creates the folder if needed and writes doc.css into it. Returns false when dir is null (for
     * example when javadoc got no -output) or when the file cannot be written.
     */
    public static boolean writeCSS(String dir) {
        if (dir == null) {
            return false;
        }

        File directory = new File(dir);
        // ASDoclet calls this before creating the output folder itself.
        directory.mkdirs();

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(directory, CSS_FILE)), "UTF8"));
            pw.print(CSS);
            pw.flush();
            return !pw.checkError();
        } catch (IOException e) {
            return false;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Creates the folder if needed and writes top.gif, the "back to top" arrow, into it. Returns
     * false when dir is null or the file cannot be written.
     */
    public static boolean writeImage(String dir) {
        if (dir == null) {
            return false;
        }

        File directory = new File(dir);
        directory.mkdirs();

        try {
            // A blank placeholder image.
            return ImageIO.write(new BufferedImage(11, 11, BufferedImage.TYPE_INT_ARGB), "gif", new File(directory, TOP_IMAGE));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens a titled box. The caller writes its own table into it and then calls tableBottom. The
     * title is written as is, so it may hold HTML.
     */
    public static void tableTop(PrintWriter pw, String title) {
        pw.println("<table class=\"box\" width=100% border=0 cellspacing=1 cellpadding=3>");
        pw.println(" <tr><td class=\"boxtitle\">" + title + "</td></tr>");
        pw.println(" <tr><td class=\"boxbody\">");
    }

    /**
     * Closes the box opened by tableTop.
     */
    public static void tableBottom(PrintWriter pw) {
        pw.println(" </td></tr>");
        pw.println("</table>");
    }

    /**
     * Writes a right-aligned arrow linking to the top of the page, the same link ASDoclet puts
     * beside each atomic task heading.
     */
    public static void linkToTop(PrintWriter pw) {
        pw.println("<div align=right><a href=\"#top\"><img src=" + TOP_IMAGE + " border=0 alt=\"Top\"></a></div>");
    }
}
