package com.hp.ov.activator.servicebuilder.cg;

import com.hp.ov.activator.servicebuilder.model.AtomicService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Rebuilds AtomicService entries from task method signatures in Java source text, using a sliding
 * window of ten non-whitespace tokens.
 */
public class Synchronizer
{
	private String text;
	private boolean bWarnings;

	public Synchronizer(String text)
	{
		this.text = text;
	}
	
	public boolean hasWarnings()
	{
		return bWarnings;
	}
	
	public AtomicService[] sync()
	{
		List atoms = new LinkedList();
		// Delimiters are returned as tokens so "(", ")" and "," can be matched; whitespace tokens
		// are filtered out by hand.
		StringTokenizer tok = new StringTokenizer(text, " \t\n\r,()", true);
		int count = 0;
		
		// check for enough token to make any action
		while (tok.hasMoreElements() && (count < 10)) {
			String str = tok.nextToken();
			if (!str.equals(" ") && !str.equals("\t") && !str.equals("\r") && !str.equals("\n")) {
				atoms.add(str);
				count++;
			}
		}
		// Text with fewer than ten real tokens cannot hold a task signature, and this counts as a
		// warning.
		if (count < 10) {
			bWarnings = true;
			return null;					// not enough tokens found in the source code
		}
		
		List result = new LinkedList();

		// here we should have at least 10 tokens
		while (true) {
			// The check may read further tokens from tok for extra arguments. Those never enter
			// the window, so the window then skips past them.
			_checkForAtomicService(atoms, result, tok);
			
			if (!tok.hasMoreTokens()) {
				break;
			}

			String str = tok.nextToken();
			
			// ignore white spaces
			while ((str.equals(" ") || str.equals("\t") || str.equals("\r") || str.equals("\n")) && tok.hasMoreTokens()) {
				str = tok.nextToken();
			}

			// first one in row will be deleted
			atoms.remove(0);			
			// ...and new token will be added
			atoms.add(str);
		}
		
		// Null, not an empty array, when no task was found.
		if (result.isEmpty()) {
			return null;
		}
		
		return (AtomicService[]) result.toArray(new AtomicService[0]);
	}

	
	/*
	 * atomic task should be recognized by 
	 * public ExecutionDescriptor task_<task_name> (int op, String args...)
	 * 
	 * placed between non-whitespace tokens
	 * 
	 * word0 = "public"
	 * word1 = "ExecutionDescriptor" or "com.hp.ov.activator.resmgr.ExecutionDescriptor"
	 * word2 = "task_<task_name>"
	 * word3 = "(" -> start of the list of args
	 * word4 = "int" -> mandatory first parameter ('op')
 	 * word5 = name of the first parameter
 	 * word6 = "," -> arguments separator
	 * word7 = "String" or "java.lang.String"
 	 * word8 = variable_name
	 * word9 = "," -> more args, or ")" for last argument
	 */
	private void _checkForAtomicService(List atoms, List result, StringTokenizer tok)
	{
		String word0, word1, word2, word3, word4, word5, word6, word7, word8, word9;

		word0 = (String) atoms.get(0);
		word1 = (String) atoms.get(1);
		word2 = (String) atoms.get(2);
		word3 = (String) atoms.get(3);
		word4 = (String) atoms.get(4);
		word5 = (String) atoms.get(5);
		word6 = (String) atoms.get(6);
		word7 = (String) atoms.get(7);
		word8 = (String) atoms.get(8);
		word9 = (String) atoms.get(9);
		
		// The name of the 'op' parameter (word5) is not checked. The part after "task_" must be
		// non-empty; "task_addUser" yields task "addUser".
		if (    word0.equals("public") && 
				(word1.equals("ExecutionDescriptor") || word1.equals("com.hp.ov.activator.resmgr.ExecutionDescriptor")) &&
				word2.startsWith("task_") && word2.length() > "task_".length() &&
				word3.equals("(") && 
				word4.equals("int") && word6.equals(",") && (word7.equals("String") || word7.equals("java.lang.String"))
		) {
			boolean bHasInvalidToken = false;
			Vector params = new Vector();

			// check first arg
			if (isValidIdentifier(word8)) {
				params.addElement(word8);
			} else {
				bHasInvalidToken = true;
			}
			// does have more args???
			if (word9.equals(",")) {
				while (tok.hasMoreTokens()) {
					String str = tok.nextToken();
					
					// ignore white spaces
					while ((str.equals(" ") || str.equals("\t") || str.equals("\r") || str.equals("\n")) && tok.hasMoreTokens()) {
						str = tok.nextToken();
					}

					if (str.equals(")")) {
						break;
					}
					// Only names that follow String or java.lang.String are collected; commas and
					// other tokens are skipped.
					if (str.equals("String") || str.equals("java.lang.String")) {
						if (tok.hasMoreTokens()) {
							str = tok.nextToken();
							
							// ignore white spaces
							while ((str.equals(" ") || str.equals("\t") || str.equals("\r") || str.equals("\n")) && tok.hasMoreTokens()) {
								str = tok.nextToken();
							}
							
							if (isValidIdentifier(str)) {
								params.addElement(str);
							} else {
								bHasInvalidToken = true;
							}
						} else {
							bHasInvalidToken = true;
						}
					}
					else {
						continue;
					}
				}
			}
			else if (!word9.equals(")")) {
				bHasInvalidToken = true;
			}
			
			if (!bHasInvalidToken) {
				String[] strParams = new String[params.size()];
				params.copyInto(strParams);

				// check if the tasks params are valid
				if (!checkParams(strParams)) {
					return;						// do not add the atomic task
				}

				AtomicService as = new AtomicService(word2.substring("task_".length()), 0, strParams, null);
				result.add(as);
			} else {
				// An argument type without a valid name, or a word9 other than "," or ")", drops
				// the task and raises a warning.
				bWarnings = true;
			}
		}
	}
	
	/**
	 * Checks whether the given argument is a valid identifier.
	 */
	public static boolean isValidIdentifier(String arg) 
	{
		// An empty string passes because the loop never runs, and keywords such as "int" also
		// pass.
		for (int idx = 0; idx < arg.length(); idx++) {
			if (idx == 0) {
				if (!Character.isJavaIdentifierStart(arg.charAt(0))) {
					return false;
				}
			}
			else {
				if (!Character.isJavaIdentifierPart(arg.charAt(idx))) {
					return false;
				}
			}
		}

		return true;
	}
	
	
	/**
	 * Checks whether the given Strings can be used as arguments
	 * for an atomic task. The name "op" is reserved
	 * and the arguments must all be different.
	 * 
	 * @return true if the arguments are ok, false otherwise
	 */
	public static boolean checkParams(String[] params)
	{
		HashMap values = new HashMap();
		
		// "op" is preloaded so a parameter named op counts as a duplicate. {"host","host"} and
		// {"op"} fail, while an empty array passes.
		values.put("op", null);
		
		for (int i = 0; i < params.length; i++) {
			if (values.containsKey(params[i])) {
				return false;
			}
			
			values.put(params[i], null);
		}
		
		return true;
	}
}
