// Small working replacement for the outside library class com.hp.ov.activator.util.XMLHelper,
// written from what the Service Builder code needs. The JDK's javax.xml does the work.
package com.hp.ov.activator.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads and writes DOM documents. Parsing is not namespace aware. Parse errors are thrown as
 * the parser's own SAXParseException.
 */
public class XMLHelper {

    /**
     * Parses a file. The exceptions of a parse error carry the file's URI as system id.
     */
    public static Document parse(File file, boolean validate, EntityResolver resolver,
            ErrorHandler handler) throws SAXException, IOException {
        return newBuilder(validate, resolver, handler).parse(file);
    }

    /**
     * Parses a stream. The stream is not closed here.
     */
    public static Document parse(InputStream in, boolean validate, EntityResolver resolver,
            ErrorHandler handler) throws SAXException, IOException {
        return newBuilder(validate, resolver, handler).parse(in);
    }

    /**
     * An empty document; comments may be added before the root element.
     */
    public static Document newDocument() throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IOException("Cannot create an XML document: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the document with a UTF-8 declaration and no added whitespace, so every text reads
     * back unchanged. The flag is accepted for callers but output is always plain (the JDK's
     * indenting adds blank lines each time a parsed document is written again). The writer is
     * flushed, not closed.
     */
    public static void write(Document doc, Writer writer, boolean indent) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "no");
            t.transform(new DOMSource(doc), new StreamResult(writer));
            writer.flush();
        } catch (TransformerException e) {
            throw new IOException("Cannot write XML: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the document to a file in UTF-8, replacing its contents.
     */
    public static void write(Document doc, File file, boolean indent) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            write(doc, writer, indent);
        } finally {
            writer.close();
        }
    }

    private static DocumentBuilder newBuilder(boolean validate, EntityResolver resolver,
            ErrorHandler handler) throws SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(validate);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        if (resolver != null) {
            builder.setEntityResolver(resolver);
        }
        // Without a handler, errors are thrown rather than printed to the console.
        builder.setErrorHandler(handler != null ? handler : new ErrorHandler() {
            public void warning(SAXParseException e) {
            }

            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        return builder;
    }
}
