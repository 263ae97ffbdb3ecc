/*
 * Checks the util rules that project, task and PAR reading and writing rely on: path lookups with
 * XMLItem.getItem, XMLHelper write-then-parse round trips, ServiceParams packing, ArgParser
 * splitting and Validate name checks. Each test builds its own input, and the parse helper feeds
 * XML strings to the parser from memory.
 */
package com.hp.ov.activator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rules of the util package that reading and writing projects, tasks and PARs rely on.
 */
public class UtilRulesTest {

    /**
     * Encodes the string as UTF-8 bytes, so non-ASCII text such as é reaches the parser unchanged.
     */
    private static Document parse(String xml) throws Exception {
        return XMLHelper.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), false, null, null);
    }

    @Test
    public void getItemFollowsChildPathsBelowTheStartElement() throws Exception {
        // One document covers a plain child, an attribute, a nested path, an element with both
        // text and an attribute, and a Description that sits two levels down.
        Document doc = parse("<Plugin><Name>p1</Name><Version major=\"2\"/>"
                + "<AtomicTasks><Task><Description>task</Description></Task></AtomicTasks>"
                + "<NameSpace type=\"PRIVATE\">ns</NameSpace><a><b><c> x </c></b></a></Plugin>");
        assertEquals("p1", XMLItem.getItem(doc, "Name"));
        // Text comes back untrimmed, so the surrounding blanks of " x " stay.
        assertEquals(" x ", XMLItem.getItem(doc, "a/b/c"));
        // A "|" splits the element path from an attribute name, so "Version|major" yields "2".
        assertEquals("2", XMLItem.getItem(doc, "Version|major"));
        assertEquals("PRIVATE", XMLItem.getItem(doc, "NameSpace|type"));
        assertEquals("ns", XMLItem.getItem(doc, "NameSpace"));
        // Only direct children count: a task's Description is not the PAR's.
        assertNull(XMLItem.getItem(doc, "Description"));
        // Lookups start below the root element, so the root's own name finds nothing.
        assertNull(XMLItem.getItem(doc, "Plugin"));
        // Each path step must be a direct child: c sits under b, not under a.
        assertNull(XMLItem.getItem(doc, "a/c"));
        assertNull(XMLItem.getItem(doc, "Version|minor"));
        assertNull(XMLItem.getItem(doc, "Missing|major"));

        // Starting from an element instead of the document makes paths relative to that element,
        // so Name is no longer reachable.
        Element task = (Element) doc.getElementsByTagName("AtomicTasks").item(0);
        assertEquals("task", XMLItem.getItem(task, "Task/Description"));
        assertNull(XMLItem.getItem(task, "Name"));
    }

    @Test
    public void writtenDocumentsReadBack() throws Exception {
        Document doc = XMLHelper.newDocument();
        // A comment ahead of the root element must not stop the written text from parsing again.
        doc.appendChild(doc.createComment(" header "));
        Element root = doc.createElement("Project");
        doc.appendChild(root);
        Element name = doc.createElement("name");
        // Edge blanks, a non-ASCII letter and the markup characters < & > must all be escaped on
        // write and come back exactly.
        name.appendChild(doc.createTextNode(" a \u00e9<&> "));
        root.appendChild(name);
        root.appendChild(doc.createElement("Lock"));
        Element version = doc.createElement("Version");
        version.setAttribute("major", "3");
        root.appendChild(version);

        StringWriter sw = new StringWriter();
        XMLHelper.write(doc, sw, false);
        Document back = parse(sw.toString());
        assertEquals(" a \u00e9<&> ", XMLItem.getItem(back, "name"));
        assertEquals("3", XMLItem.getItem(back, "Version|major"));
        // An empty element must read back with no child nodes, not even blank text.
        assertFalse(back.getElementsByTagName("Lock").item(0).hasChildNodes());

        // The same round trip through a real file; the finally block removes the temporary file
        // even when an assertion fails.
        File f = File.createTempFile("utilrules", ".xml");
        try {
            XMLHelper.write(back, f, false);
            Document fromFile = XMLHelper.parse(f, false, null, null);
            assertEquals(" a \u00e9<&> ",
                    fromFile.getElementsByTagName("name").item(0).getFirstChild().getNodeValue());
        } finally {
            f.delete();
        }
    }

    @Test
    public void serviceParamsPackAndUnpack() {
        // A bare name means no compound task name and no value.
        assertEquals("p", ServiceParams.getParamName("p"));
        assertNull(ServiceParams.getCTparamName("p"));
        assertNull(ServiceParams.getParamValue("p"));
        assertEquals("p", ServiceParams.getCallingTaskParamName("p"));

        // Empty strings (absent XML attributes, cleared cells) count as missing.
        assertEquals("p", ServiceParams.buildparamName("p", null, null));
        assertEquals("p", ServiceParams.buildparamName("p", "", ""));

        // With only a compound task name, getCallingTaskParamName returns that name; for a bare
        // name it returns the name itself.
        String withCT = ServiceParams.buildparamName("p", "ct", "");
        assertEquals("p", ServiceParams.getParamName(withCT));
        assertEquals("ct", ServiceParams.getCTparamName(withCT));
        assertNull(ServiceParams.getParamValue(withCT));
        assertEquals("ct", ServiceParams.getCallingTaskParamName(withCT));

        // A value may hold "|" and commas and still unpack intact.
        String withValue = ServiceParams.buildparamName("p", null, "a|b, c");
        assertEquals("p", ServiceParams.getParamName(withValue));
        assertNull(ServiceParams.getCTparamName(withValue));
        assertEquals("a|b, c", ServiceParams.getParamValue(withValue));

        // Unpacking and rebuilding must give back the identical packed string.
        String both = ServiceParams.buildparamName("p", "ct", "v");
        assertEquals(both, ServiceParams.buildparamName(ServiceParams.getParamName(both),
                ServiceParams.getCTparamName(both), ServiceParams.getParamValue(both)));
        assertEquals("v", ServiceParams.getParamValue(both));
    }

    @Test
    public void argParserSplitsOnBlanksAndCommas() {
        // The cases below show that runs of blanks and a single comma separate tokens, and that
        // either quote character groups text.
        ArgParser p = new ArgParser(" ", ",", "'\"");
        assertArrayEquals(new String[] { "a", "b", "c", "d" }, p.parse(" a, b,c  d "));
        // Quoted text keeps its blanks, commas and the other quote character, and "" gives an
        // empty token.
        assertArrayEquals(new String[] { "a b", "x,'y", "", "z" },
                p.parse("\"a b\", \"x,'y\", \"\", z"));
        assertArrayEquals(new String[] { "say \"hi\"" }, p.parse("'say \"hi\"'"));
        // Two commas in a row produce an empty token between them.
        assertArrayEquals(new String[] { "a", "", "b" }, p.parse("a,,b"));
        assertArrayEquals(new String[] { "" }, p.parse("''"));
        // Null input, empty input, input of only separators and an unclosed quote all give null
        // rather than an empty array.
        assertNull(p.parse(null));
        assertNull(p.parse(""));
        assertNull(p.parse("  , "));
        assertNull(p.parse("a, \"b"));
    }

    @Test
    public void validateAcceptsPlainNamesOnly() {
        // Letters, digits, underscores and hyphens pass; null, empty text, blanks, dots and
        // slashes fail.
        assertTrue(Validate.isValidString("GLOBAL"));
        assertTrue(Validate.isValidString("my_task-2"));
        assertFalse(Validate.isValidString(null));
        assertFalse(Validate.isValidString(""));
        assertFalse(Validate.isValidString(" "));
        assertFalse(Validate.isValidString("a b"));
        assertFalse(Validate.isValidString("ns.name"));
        assertFalse(Validate.isValidString("a/b"));
    }
}
