/*
 * Sends a file or a serializable object to the activation server's deployer over HTTP and reads
 * back one Java-serialized answer. Host, port, proxy and credentials come from the history model
 * when the object is built. sendObject tries each deployer base URL in turn and moves on only when
 * a URL is not found. _sendObject does one POST and decodes the reply through a class filter. A
 * reply whose first object is the InputStreamNext marker hands the open response stream to the
 * caller.
 */
package com.hp.ov.activator.servicebuilder.io;

import com.hp.ov.activator.servicebuilder.model.MasterModel;
import com.hp.ov.activator.servicebuilder.widget.MessageManager;
import com.hp.ov.activator.servicebuilderNLS.MsgHandler;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ListIterator;
import java.util.Properties;

import javax.swing.ProgressMonitorInputStream;

/**
 * Class that handles the HTTP communication with the deployer servlet.
 */
public class HttpIO
{
	/**
	 * Charset name that URLEncoder uses for every query parameter value.
	 */
	public final String ENCODING = "UTF-8";
	private final String proxyHost;
	private final String host;
	private final int proxyPort;
	private final int port;
	private final MessageManager mm;
	/**
	 * Text for the progress dialog shown while the reply is read, with parent as the dialog's
	 * owner; null means the reply is read without a dialog.
	 */
	private final String message;
	private final String username, password;
	private final Component parent;
	private final MasterModel masterModel;
	
	public HttpIO(MasterModel masterModel)
	{
		// Passes a null message and parent, so replies are read without a progress dialog.
		this(masterModel.getHistoryModel().getActivationServerHost(), masterModel.getHistoryModel().getActivationServerPort(), masterModel.getHistoryModel().getProxyHost(), masterModel.getHistoryModel().getProxyPort(), masterModel.getHistoryModel().getUsername(), masterModel.getHistoryModel().getPassword(), masterModel, null, null);
	}
	
	public HttpIO(MasterModel masterModel, String message, Component parent)
	{
		this(masterModel.getHistoryModel().getActivationServerHost(), masterModel.getHistoryModel().getActivationServerPort(), masterModel.getHistoryModel().getProxyHost(), masterModel.getHistoryModel().getProxyPort(), masterModel.getHistoryModel().getUsername(), masterModel.getHistoryModel().getPassword(), masterModel, message, parent);
	}

	private HttpIO(String host, int port, String proxyHost, int proxyPort, String username, String password, MasterModel masterModel, String message, Component parent)
	{
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.host = host;
		this.port = port;
		this.mm = masterModel.getMessageManager();
		this.username = username;
		this.password = password;
		this.masterModel = masterModel;
		this.message = message;
		this.parent = parent;
		
		// The proxy goes into JVM-wide system properties, so it reaches every later HTTP
		// connection in the process. This class never clears them, so a null proxyHost leaves any
		// earlier setting in place.
		if (proxyHost != null)
		{
			Properties p = System.getProperties();
			p.setProperty("http.proxyHost", proxyHost);
			p.setProperty("http.proxyPort", "" + proxyPort);
		}
	}
	
	public Object sendObject(String action, String subaction, boolean rawResult, Object o) throws HttpIOException, IOException 
	{
		File f = null;
		String message = MessageFormat.format(MsgHandler.getString("603", "opening HTTP connection to: {0} : {1}"), new Object[] {this.host, Integer.toString(this.port)});
		this.mm.addMessageInfo(message);

		// A File is reopened for each deployer attempt below; any other object that is not a
		// stream is sent as the payload unchanged.
		if (o instanceof File)
		{
			f = (File) o;
		}
		else if (o instanceof InputStream)
		{
			String s = MessageFormat.format(MsgHandler.getString("604", "Error sending object of type: {0}"), new Object[] {o.getClass().toString()});
			throw new HttpIOException(s);
		}

		// Base URLs are read from the history model on each call, unlike host and port, which were
		// fixed in the constructor.
		ListIterator li = masterModel.getHistoryModel().getDeployerBaseUrls().listIterator();

		// let's loop through the list of base_urls
		while (li.hasNext())
		{
			String baseUrl = (String) li.next();
			if (baseUrl == null)
			{
				continue;
			}

			InputStream fis = null;
			Object payload;
			if (f != null)
			{
				// This is opened outside the try, so a missing local file leaves sendObject as
				// FileNotFoundException instead of being taken for an absent deployer. A fresh
				// stream for each URL means a failed attempt that read the file does not leave the
				// next one with a half-read stream.
				payload = fis = new BufferedInputStream(new FileInputStream(f));
			}
			else
			{
				payload = o;
			}
			try
			{
				// HttpURLConnection reports a 404 reply as FileNotFoundException, so that case
				// falls through to the next base URL. The two subclasses are caught before
				// IOException so that handler does not take them.
				return _sendObject(action, subaction, baseUrl, masterModel.getHistoryModel().getDeployerTailUrl(), rawResult, payload);
			}
			catch (FileNotFoundException fnfe)
			{
				// try the next deployer
			}
			catch (StreamCorruptedException sce)
			{
					// ObjectInputStream raises StreamCorruptedException when the reply does not
					// begin with a serialization header, for example when an HTML error page comes
					// back.
					throw new HttpIOException(MsgHandler.getString("32", "Error communicating with deployer servlet.\n  This may mean the deployer servlet failed to properly initialize.\n  Please consult the $ACTIVATOR_VAR/log/depeng_active.log.xml logfile for details."));
			}
			catch (IOException ioe)
			{
				// ConnectException, such as a refused connection, gets its own message. Other IO
				// failures get the general one, including an InvalidClassException from the class
				// filter.
				if (ioe instanceof ConnectException)
				{
					String s = MessageFormat.format(MsgHandler.getString("605", "Error connecting to Activation server: {0}"), new Object[] {ioe.getMessage()});
					throw new HttpIOException(s);
				}
				String s = MessageFormat.format(MsgHandler.getString("606", "Error communicating with Activation server: {0}"), new Object[] {ioe.getMessage()});
				throw new HttpIOException(s);
			}
			catch(Exception e)
			{
				String s = MessageFormat.format(MsgHandler.getString("607", "Error communicating with activation server: {0}"), new Object[] {e.toString()});
				throw new HttpIOException(s);
			}
			finally
			{
				// Only the file stream opened in this loop is closed here; a stream returned by
				// _sendObject stays open for the caller.
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		
		// No deployer available which works with the activator_base_url
		throw new HttpIOException(MsgHandler.getString("34", "Error communicating with Activation server: deployer not available"));
	}


	private Object _sendObject(String action, String subaction, String url, String dirDepeng, boolean rawResult, Object o) throws Exception
	{
		boolean inputStreamReturned = false;
		Object r = null;
		OutputStream os = null;
		InputStream is = null;
		try
		{
			URL dest = new URL("http://"
					+ host
					+ ":"
					+ port
					+ url
					+ dirDepeng
					+ "?"
					+ "hpia_action="
					+ URLEncoder.encode(action, ENCODING)
					+ (subaction == null ? "" : "&hpia_subaction=" + URLEncoder.encode(subaction, ENCODING))
					+ (username == null ? "" : "&hpia_u=" + URLEncoder.encode(username, ENCODING))
					+ (password == null ? "" : "&hpia_p=" + URLEncoder.encode(password, ENCODING)));
			URLConnection connection = dest.openConnection();

			// Enabling output makes the HttpURLConnection send a POST; with caches off, each call
			// reaches the server.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			os = connection.getOutputStream();

			mm.addMessageInfo(MsgHandler.getString("30", "HTTP connection opened"));

			if (o instanceof InputStream)
			{
				InputStream bis = (InputStream) o;
				byte[] buff = new byte[4096];
				int read;
				// Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
				while ((read = bis.read(buff)) > 0)
				{
					os.write(buff, 0, read);
				}
			}
			else
			{
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(o);
			}
			os.flush();
			// The request body is closed before getInputStream so the request is complete before
			// the reply is read.
			os.close();

			if (message == null)
			{
				is = connection.getInputStream();
			}
			else
			{
				ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(parent, message, connection.getInputStream());
				// Zero delays show the progress dialog at once instead of after the monitor's
				// default wait.
				pmis.getProgressMonitor().setMillisToDecideToPopup(0);
				pmis.getProgressMonitor().setMillisToPopup(0);
				is = pmis;
			}
			ObjectInputStream ois = new ObjectInputStream(is);
			// The answer may hold only the JDK's classes and the activation server's own ones.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;javax.**;org.w3c.**;org.xml.**;com.hp.ov.activator.**;!*"));
			// Because the filter ends in !*, any class outside the listed patterns makes
			// readObject throw InvalidClassException.
			r = ois.readObject();

			// With rawResult, the first object is returned even when it is the marker, and the
			// stream is then closed. Otherwise the marker makes the method return the reply
			// stream, positioned just after it, and the caller must close it.
			if (rawResult)
			{
				return r;
			}
			else if (inputStreamNext(r))
			{
				inputStreamReturned = true;
				return is;
			}
			else
			{
				return r;
			}
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ioe)
				{
				}
			}
			// Skipped when the reply stream was returned, because closing it would cut off the
			// data the caller is about to read.
			if ((!inputStreamReturned) && (is != null))
			{
				try
				{
					is.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
	}
	
	private boolean inputStreamNext(Object o)
	{
		return o instanceof InputStreamNext;
	}
}
