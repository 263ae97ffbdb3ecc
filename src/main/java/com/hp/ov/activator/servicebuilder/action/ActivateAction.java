/*
 * Sends a named task and its parameters through HttpIO's activate call. It reports the outcome in
 * the message manager and, when a pane was given, in an HTML editor pane. An optional tracker
 * thread is stopped once the call returns. An Exception result is reported as an error. Any other
 * result is cast to ActivationResult and rendered as HTML sections for its execution descriptor,
 * uploaded data and UID.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.resmgr.ActivationResult;
import com.hp.ov.activator.resmgr.ActivationResultFormatter;
import com.hp.ov.activator.resmgr.ExecutionDescriptor;
import com.hp.ov.activator.resmgr.ImmutableExecutionDescriptor;
import com.hp.ov.activator.resmgr.UID;
import com.hp.ov.activator.resmgr.UploadedData;
import com.hp.ov.activator.servicebuilder.io.HttpIO;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.text.MessageFormat;

import javax.swing.JEditorPane;

public class ActivateAction extends Action {
    
    
    /**
     * Target for the rendered result; may be null, in which case only the message manager is
     * updated.
     */
    private final JEditorPane jepTrack;
    /**
     * Optional thread that is interrupted and then joined once the call has returned.
     */
    private final Thread trackThread; 
    private final String name;
    private final String[] params;

    
    public ActivateAction(JEditorPane jepTrack, Thread trackThread, String name, String[] params) {
        
        this.jepTrack = jepTrack;
        this.trackThread = trackThread;
        this.name = name;
        this.params = params;
    }
    
    public void doAction() throws Exception {
    	
		try {
			
			HttpIO io = new HttpIO(mm);
			
			String msg = MessageFormat
					.format(
							MsgHandler.getString("543", //$NON-NLS-1$
									"Testing task: {0}"), //$NON-NLS-1$
							new Object[] { name });
			mm.getMessageManager().addMessageInfo(msg);
			
			// A failure can arrive either as a returned Exception object, handled below, or as a
			// thrown one, handled by the outer catch.
			Object result = io.sendObject(
					"activate", null, true, new Object[] { //$NON-NLS-1$
							name, params }); 
			//FS has been tested, cancel the tracker thread
			if (trackThread != null) {
				// join waits for the tracker to end, so it has finished before jepTrack is set
				// below.
				trackThread.interrupt();
				trackThread.join();
			}
				
			if (result instanceof Exception) {
				msg = MessageFormat
						.format(
								MsgHandler.getString("544", //$NON-NLS-1$
										"Error testing task {0}: {1}"), //$NON-NLS-1$
										new Object[] { 
										name, 
										result.toString() });
				mm.getMessageManager().addMessageError(msg);
				
				if( jepTrack != null ){
					String errorTesting = MsgHandler.getString("393", "Error testing task");
					jepTrack.setText("<html> <body> <b>" + errorTesting + "<i>"+ name + "<i> </b>: " + result + "</body> </html>" );
				}
				
			} else {
				// Any non-Exception result is cast here; a result of another type throws
				// ClassCastException, which the outer catch logs as a testing error.
				ActivationResult ar = (ActivationResult) result;

				if (jepTrack != null)
					jepTrack.setText(_renderResponse(ar));
				
				// The log gets a plain newline-separated form of the result, while the pane gets
				// the HTML form.
				msg = MessageFormat
					.format(
							MsgHandler.getString("515", //$NON-NLS-1$
									"Task {0} returned an activation result of:\n{1}"), //$NON-NLS-1$
									new Object[] { 
											name, 
											new ActivationResultFormatter(ar).convertToNewLinedString() });
				mm.getMessageManager().addMessageInfo(msg);				
			}
			
		} catch (Exception e1) {
			// Uses getMessage, so an exception without a message prints as null in slot {1}.
			String msg = MessageFormat
			.format(
					MsgHandler.getString("544", //$NON-NLS-1$
							"Error testing task {0}: {1}"), //$NON-NLS-1$
							new Object[] { 
							name, 
							e1.getMessage() });
			mm.getMessageManager().addMessageError(msg);
		}
    }

	/**
	 * Joins three sections in a fixed order: execution descriptor, uploaded data, UID. A null part
	 * adds nothing, so a result with all three null yields only the html and body tags.
	 */
	private String _renderResponse(ActivationResult result) {

		ImmutableExecutionDescriptor ed = result.getImmutableExecutionDescriptor();
		UploadedData ud = result.getUploadedData();
		UID uid = result.getUID();

		StringBuffer sb = new StringBuffer();
		sb.append("<html> <body>"); //$NON-NLS-1$

		sb.append(render(ed));

		sb.append(render(ud));

		sb.append(render(uid));

		sb.append("</body> </html>"); //$NON-NLS-1$
		return sb.toString();
	}

	private String render(UID uid) {

		// A missing UID drops the whole section, including its rule.
		if (uid == null) {
			return "";
		}
		String title = MsgHandler.getString("516", //$NON-NLS-1$
				"UID"); //$NON-NLS-1$

		StringBuffer sb = new StringBuffer();
		// The rule separates this section from the ones before it.
		sb.append("<hr>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(title);
		sb.append("</b>: "); //$NON-NLS-1$
		sb.append(uid.toString());

		return sb.toString();
	}

	private String render(UploadedData ud) {

		// A missing UploadedData drops the whole section, including its rule.
		if (ud == null)
			return ""; //$NON-NLS-1$

		String title = MsgHandler.getString("517", //$NON-NLS-1$
				"Uploaded Data");

		StringBuffer sb = new StringBuffer();
		sb.append("<hr>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(title);
		sb.append("</b>: "); //$NON-NLS-1$

		sb.append(ud.toString());

		return sb.toString();
	}

	/**
	 * Unlike the other two sections, this one starts without a rule and ends with a line break. A
	 * null description, stdout or stderr prints as empty text, and standard output is listed
	 * before standard error.
	 */
	private String render(ImmutableExecutionDescriptor ed) {

		if (ed == null)
			return ""; //$NON-NLS-1$

		String title = MsgHandler.getString("518", //$NON-NLS-1$
				"ExecutionDescriptor");
		String majorCode = MsgHandler.getString("395", "Major Code");
		String minorCode = MsgHandler.getString("396", "Minor Code");
		String desc = MsgHandler.getString("247", "Description");
		String stderr = MsgHandler.getString("397", "Standard Error");
		String stdout = MsgHandler.getString("398", "Standard Output");

		StringBuffer sb = new StringBuffer();
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(title);
		sb.append("</b>:"); //$NON-NLS-1$

		sb.append("<br>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(majorCode);
		sb.append("</b>: "); //$NON-NLS-1$

		// Codes are turned into text with ExecutionDescriptor's static helpers rather than printed
		// as numbers.
		sb
				.append(ExecutionDescriptor.majorCodeToString(ed.getMajorCode()));

		sb.append("<br>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(minorCode);
		sb.append("</b>: "); //$NON-NLS-1$

		sb
				.append(ExecutionDescriptor.minorCodeToString(ed.getMinorCode()));

		sb.append("<br>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(desc);
		sb.append("</b>: "); //$NON-NLS-1$
		sb.append(ed.getDescription() == null ? "" : ed.getDescription());

		sb.append("<br>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(stdout);
		sb.append("</b>: "); //$NON-NLS-1$
		sb.append(ed.getStdout() == null ? "" : ed.getStdout());
		
		sb.append("<br>"); //$NON-NLS-1$
		sb.append("<b>"); //$NON-NLS-1$
		sb.append(stderr);
		sb.append("</b>: "); //$NON-NLS-1$
		sb.append(ed.getStderr() == null ? "" : ed.getStderr());

		sb.append("<br>"); //$NON-NLS-1$

		return sb.toString();
	}    
}
