/*
 * Writes Java source for plug-in archives held in the master model. The no-argument generate()
 * works out the main class's path from the selected PAR, writes a skeleton class with init,
 * destroy and one task method per atomic service only when that file does not exist yet, and
 * registers the file with the PAR's classes. The Document overload instead inserts one new task
 * method just before the last closing brace of an open editor document. Both paths build each task
 * method through _addAtomicService, which uses _execScript for the body of each operation case.
 */
package com.hp.ov.activator.servicebuilder.cg;

import com.hp.ov.activator.servicebuilder.model.AtomicService;
import com.hp.ov.activator.servicebuilder.model.ElementAlreadyExistsException;
import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.model.PAR;
import com.hp.ov.activator.servicebuilder.model.PARComponent;
import com.hp.ov.activator.servicebuilder.model.PARFile;
import com.hp.ov.activator.servicebuilder.model.Project;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.MessageFormat;

import javax.swing.text.Document;

/**
 * 
 * Generates Java code for PARs.
 * 
 */
public class CodeGenerator
{
	private MasterModel mm;

	/**
	 * Constructs a code generator.
	 */
	public CodeGenerator(MasterModel mm)
	{
		this.mm = mm;
	}

	/**
	 * Generates code for the currently selected PAR.
	 */
	public PARFile generate()
	{
		PAR par = mm.getSelectedPAR();
		PARComponent classes = par.getPARClasses();
		
		try {
			// Example: root dir /p, package a.b and class Foo give /p, then Project.SRC, then
			// a/b/Foo.java, each joined by the platform separator; a null package puts the file
			// straight under the source directory.
			String base = par.getRootDir().toString() + File.separator + Project.SRC + File.separator
			+ (par.getPackage() == null ? "" : par.getPackage().replace('.', File.separatorChar) + File.separator) 
			+ par.getClassName() + ".java";
			File f = new File(base);
	
			// An existing file is never overwritten, so user edits survive and the file is only
			// registered again.
			if (!f.exists()) {
				// new file
				_generateCode(f);
			}
			
			PARFile parFile = PARFile.getPARFileForMainClass(par.getName(), f);
			
			// Adding a file that is already listed throws ElementAlreadyExistsException, which
			// yields null without any message.
			classes.add(parFile);
			return parFile;
		} catch(ElementAlreadyExistsException e) {
			return null;
		} catch(Exception e) {
			// Or that the new file could not be written; no entry is made for it.
			mm.getMessageManager().addMessageError(MessageFormat.format(MsgHandler.getString("581", "CodeGenerator.generate: {0}"), e.toString()));
			return null;
		}
	}
	
	public void generate(Document doc, AtomicService newService)
	{
		CharArrayWriter caw = new CharArrayWriter(2048);
		PrintWriter code = new PrintWriter(caw);		
		// The scan starts one position before the document's end position and walks backwards a
		// character at a time.
		int position = doc.getEndPosition().getOffset()-1;
				
		try {
			while ((position>=0) && (doc.getText(position, 1).charAt(0) != '}')) {
				position--;
			}
			
			// With no closing brace found, the error is reported and the method text goes at
			// offset 0 instead.
			if (position<0) {
				MasterModel.getMasterModel().getMessageManager().addMessageError(MsgHandler.getString("22", "Error adding atomic task to source code. Cannot find the end of the class"));
				position = 0;
			}
			
			_addAtomicService(code, newService);				
			// Inserting at the brace's own offset pushes the brace after the new text, so the
			// method lands inside the class body.
			doc.insertString(position, caw.toString(), null);
		} catch (Exception e) {
			// Failures here go only to standard error, not to the message manager.
			String msg = MessageFormat.format(MsgHandler.getString("581", "CodeGenerator.generate: {0}"), e.toString());
			System.err.println(msg);
		}
		
		code.close();
	}
	
	/*
	 * Generate actual source code
	 */
	private void _generateCode(File target) throws Exception
	{
		// Stays null until the stream is open, so the cleanup code below closes and deletes only a
		// file it actually opened.
		PrintWriter out = null; 	
		PAR par = mm.getSelectedPAR();
		
		try {
			// Creates the package directories the path from generate() may need.
			target.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(target);
			out = new PrintWriter(new OutputStreamWriter(fos, "UTF8"));
	
			// The package line is left out when the PAR has no package, which matches the path
			// built in generate().
			if (par.getPackage() != null) {
				out.println("package " + par.getPackage() + ";");
				out.println();
			}
			out.println("import com.hp.ov.activator.resmgr.*;");
			out.println("import com.hp.ov.activator.resmgr.par.*;");
			out.println("import com.hp.ov.activator.util.*;");
			out.println();
			out.println("import java.net.*;");
			out.println();
			
			out.println("/**");
			
			if (par.getDescription() != null) {
				out.println(" * <p>");
				
				try {
					// print the description with a small margin
					BufferedReader brDesc = new BufferedReader(new StringReader(par.getDescription()));
					String strLine;
					while ((strLine = brDesc.readLine()) != null) {
						out.println(" * " + strLine);
					}
					brDesc.close();
				} catch (Exception e) {
				}
			}
			
			out.println(" *");
			out.println(" * @preprov <i>General pre-provisioning information</i>");
			out.println(" * @platform <i>Platform here</i>");
			out.println(" *");
			out.println(" * @author   Acme Service Activator ServiceBuilder");
			// Major, minor and revision 1, 2 and 3 are written as 1.2.3.
			out.println(" * @version  " + par.getMajor() + "." + par.getMinor() + "." + par.getRevision());
			out.println(" * (c) Copyright 2010 Acme Corp.");
			out.println(" */");
			// The class name matches the file name chosen in generate(), as a public class
			// requires.
			out.println("public class " + par.getClassName() + " extends PARPlugin");
			out.println("{");
			out.println("\t/**");
			out.println("\t * Method invoked prior to any atomic task call.");
			out.println("\t * ");
			out.println("\t * @param config The plug-in configuration object.");
			out.println("\t */ ");
			out.println("\tpublic void init (AttributeTable config) throws PluginException");
			out.println("\t{");
			out.println("\t\t// Store the config object for later use");
			out.println("\t\tsuper.init (config);");
			out.println();
			out.println("\t\t// Insert your code here");
			out.println("\t}");
			out.println();
			out.println("\t/**");
			out.println("\t * Method invoked before destroying the plug-in.");
			out.println("\t * <p>");
			out.println("\t * Intended for resource clean-up.");
			out.println("\t */ ");
			out.println("\tpublic void destroy ()");
			out.println("\t{");
			out.println("\t\t// Insert your code here");
			out.println("\t}");
		
			// add here the atomic tasks
			PARComponent parCom = par.getAtomicServices();
			
			// Emits one task method per atomic service, in list order, inside the class body.
			for (int i = 0; i < parCom.getLength(); i++) {
				AtomicService as = (AtomicService) parCom.get(i);
				
				_addAtomicService(out, as);
			}
	
			out.println("}");
			
			out.flush();
			// PrintWriter swallows write errors, so checkError, which also flushes, is the only
			// way to learn of them; a failure becomes an IOException naming the file.
			if (out.checkError()) {
				throw new IOException(target.toString());
			}
			
		} catch (Exception e) {
			// A partly written file would be taken as the finished class next time, so it goes.
			if (out != null) {
				// Closing first releases the file before the delete; the second close in the
				// finally block has no further effect.
				out.close();
				target.delete();
			}
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		
		// Reached only when writing succeeded, since every exception is rethrown above.
		String msg = MessageFormat.format(MsgHandler.getString("582", "Code generated for plug-in: {0}"), par.getName());
		mm.getMessageManager().addMessageInfo(msg);
	}
	
	
	/**
	 * Writes two commented-out executeScript calls for the user to choose from; the first argument
	 * is passed as the second call argument and the rest fill the String array, so args {a, b, c}
	 * give ("do_x_script", a, new String[] {b, c}) with or without the trailing true.
	 */
	private void _execScript(String scriptName, PrintWriter out, AtomicService as)
	{
		out.println("\t\t\t\t// Insert your code here");
		out.println("\n\t\t\t\t// Uncomment the following version of context.executeScript()");
		out.println("\t\t\t\t// if this task makes use of configuration parameters");
		out.println("\t\t\t\t// that need to be exported on the target as environment");
		out.println("\t\t\t\t// variables. ");
		out.print  ("\t\t\t\t// return context.executeScript (\"" + scriptName + "\", " + as.getArgs()[0] + ", new String[] {");
		// Starting at 1 skips the argument already written, and the comma is left off before the
		// first array element.
		for (int u = 1; u < as.getArgs().length; u++) {
			out.print((u == 1 ? "" : ", ") + as.getArgs()[u]);
		}
		out.println("}, true);");
		out.println("\n\t\t\t\t// OTHERWISE - uncomment this version:");
		out.print  ("\t\t\t\t// return context.executeScript (\"" + scriptName + "\", " + as.getArgs()[0] + ", new String[] {");
		for (int u = 1; u < as.getArgs().length; u++) {
			out.print((u == 1 ? "" : ", ") + as.getArgs()[u]);
		}
		out.println("});\n");
	}
	
	
	/**
	 * Writes a documented task method for one atomic service to any PrintWriter, used both for new
	 * files and for insertion into an open document.
	 */
	private void _addAtomicService(PrintWriter out, AtomicService as)
	{
		out.println();
		out.println("\t/**");
		
		if (as.getDescription() != null) {
			out.println("\t * <p>");

			try {
				// print the description with a small margin
				BufferedReader brDesc = new BufferedReader(new StringReader(as.getDescription()));
				
				String strLine;
				while ((strLine = brDesc.readLine()) != null) {
					out.println("\t * " + strLine);
				}
				
				brDesc.close();
			} catch (Exception e) {}
		}

		out.println("\t *");
		
		for (int i = 0; i < as.getArgs().length; i++) {
			out.println("\t * @param " + as.getArgs()[i]);
		}
		
		out.println("\t *");
		out.println("\t * @do_and_check   <i>DO_AND_CHECK description</i>");
		out.println("\t * @undo_and_check <i>UNDO_AND_CHECK description</i>");
		out.println("\t * @preprov <i>Pre-provisioning requirements</i>");
		out.println("\t * @warning <i>Additional warnings</i>");
		out.println("\t * @dependency <i>Dependencies with other elements</i>");
		out.println("\t */");
		// Name ping with args {host} gives "public ExecutionDescriptor task_ping (int op, String
		// host) throws PluginException".
		out.print("\tpublic ExecutionDescriptor task_" + as.getName()+ " (" + "int op");
		for (int u = 0; u < as.getArgs().length; u++) {
			out.print(", String " + as.getArgs()[u]);
		}
		out.println(") throws PluginException");
		out.println("\t{");
		out.println("\t\t// Check which operation the atomic task has to perform");
		out.println("\t\tswitch (op) {");
		out.println("\t\t\tcase DO_AND_CHECK:");
		// Each operation case points at its own script name, do_<name>_script or
		// undo_<name>_script.
		_execScript("do_" + as.getName() + "_script", out, as);
		out.println("\t\t\t\tbreak;");
		out.println("\t\t\tcase UNDO_AND_CHECK:");
		_execScript("undo_" + as.getName() + "_script", out, as);
		out.println("\t\t\t\tbreak;");
		out.println("\t\t\tdefault:");
		out.println("\t\t\t\tthrow new PluginException (\"Operation not supported\");");
		out.println("\t\t}");
		// The script calls are emitted commented out, so the generated method returns null until
		// the user edits it.
		out.println("\t\treturn null;");
		out.println("\t}");
		
		String msg = MessageFormat.format(MsgHandler.getString("583", "Code successfully generated for atomic task: {0}"), as.getName());
		// Reports through the model returned by MasterModel.getMasterModel() rather than the mm
		// field.
		MasterModel.getMasterModel().getMessageManager().addMessageInfo(msg);
	}	
	
}
