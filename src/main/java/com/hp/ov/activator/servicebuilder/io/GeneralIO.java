package com.hp.ov.activator.servicebuilder.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Static helpers to read and write local files: Java-serialized objects and UTF-8 text files.
 */
public class GeneralIO
{
	private static final String ENCODING = "UTF-8";

	/**
	 * Reads back the single object serialized in the given file. A missing file or a corrupt
	 * stream throws, so callers can fall back to a default in their catch.
	 * @param fileName path of the file holding the serialized object.
	 * @return the deserialized object.
	 */
	public static Object read(String fileName) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = null;
		try
		{
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			return ois.readObject();
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Writes the whole text to the file as UTF-8, creating or truncating it. Missing parent
	 * directories are created first.
	 * @param file the file to write.
	 * @param text the text to write; null writes an empty file.
	 */
	public static void writeUTF8TextFile(File file, String text) throws IOException
	{
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}

		Writer w = null;
		try
		{
			w = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
			if (text != null)
			{
				w.write(text);
			}
			w.flush();
		}
		finally
		{
			if (w != null)
			{
				w.close();
			}
		}
	}

	/**
	 * Reads the whole file decoded as UTF-8. Line breaks are kept as they are in the file.
	 * @param file the file to read.
	 * @return the text of the file.
	 */
	public static StringBuffer readUTF8TextFile(File file) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
			char[] buff = new char[4096];
			int read;
			while ((read = br.read(buff)) >= 0)
			{
				sb.append(buff, 0, read);
			}
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return sb;
	}
}
