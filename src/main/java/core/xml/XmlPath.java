package core.xml;

import core.CoreException;
import core.util.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** @noinspection ALL*/
public class XmlPath {

    private String rootTagName;
    private XPath xpath;
    private Element rootElement;
    private FileReader fileReader;
    private StringReader stringReader;
    private String source;
    private Document document;
    private boolean documentMode;

    private XmlPath() {
        setRootTagName("");
        setXPath(XPathFactory.newInstance().newXPath());
    }

    public XmlPath(File file) {
        this(file, false);
    }

    public XmlPath(File file, boolean documentMode) {
        this();
        setDocumentMode(documentMode);
        loadFile(file);
    }

    private void loadFile (File file) {
        // The bytes are decoded with the platform's default charset.
        String source = new String(FileUtils.readBytes(file));
        parse(source);
    }

    private void parse(String source) {
        try {
            if(isDocumentMode()) {
                InputSource is = new InputSource(new StringReader(source));
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setNamespaceAware(false);
                Document document = documentBuilderFactory.newDocumentBuilder().parse(is);
                setDocument(document);
                setRootTagName(getDocument().getDocumentElement().getTagName());
            } else {
                InputSource is = new InputSource(new StringReader(source));
                Node node = (Node) getXPath().evaluate("/*", is, XPathConstants.NODE);
                setRootTagName(node.getNodeName());
                setRootElement((Element) node);
            }
            // The source is stored only after a successful parse, and toString returns it as the
            // XML text.
            setSource(source);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CoreException(e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Returns the XPath string value with surrounding whitespace removed; an expression that
     * matches nothing yields an empty string.
     */
    public String evaluate(String xpath) {
        String value;
        try {
            if(isDocumentMode()) {
                XPathExpression xpathExpression = getXPath().compile(xpath);
                value = (String) xpathExpression.evaluate(getDocument(), XPathConstants.STRING);
            } else {
                // Outside document mode, relative expressions resolve against the root element
                // instead of the document.
                value = getXPath().evaluate(xpath, getRootElement());
            }
        } catch (Exception e) {
            throw new CoreException(e.getMessage(), e.getStackTrace());
        }
        return value.trim();
    }

    /**
     * Wraps the expression as count(...): count("//item") evaluates "count(//item)", and an XPath
     * number such as 3 converts to the string "3", which parseInt reads.
     */
    public int count(String xpath) {
        return Integer.parseInt(evaluate(new StringBuilder().append("count(").append(xpath).append(")").toString()));
    }

    @Override
    public String toString() {
        return getSource() != null ? getSource() : super.toString();
    }

    private void setRootTagName(String rootTagName) {
        this.rootTagName = rootTagName;
    }

    private Element getRootElement() {
        return rootElement;
    }

    private void setRootElement(Element rootElement) {
        this.rootElement = rootElement;
    }

    private XPath getXPath() {
        return xpath;
    }

    private void setXPath(XPath xpath) {
        this.xpath = xpath;
    }

    private FileReader getFileReader() {
        return fileReader;
    }

    private void setFileReader(FileReader fileReader) {
        this.fileReader = fileReader;
    }

    /**
     * Closes whichever readers are set, ignoring their errors, then nulls the XPath and root
     * references, so evaluate cannot run after this call.
     */
    public void close() {
        if(getFileReader() != null) {
            try {
                getFileReader().close();
            } catch (Exception e) {}
            setFileReader(null);
        }
        if(getStringReader() != null) {
            try {
                getStringReader().close();
            } catch (Exception e) {}
            setStringReader(null);
        }
        setXPath(null);
        setRootElement(null);
        setRootTagName(null);
    }

    /**
     * close runs first, with its exceptions ignored, so that a failure there never stops Object's
     * finalize from running.
     */
    @Override
    protected void finalize() {
        try {
            close();
        } catch (Exception e) {}
        try {
            super.finalize();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private StringReader getStringReader() {
        return stringReader;
    }

    private void setStringReader(StringReader stringReader) {
        this.stringReader = stringReader;
    }

    private String getSource() {
        return source;
    }

    private void setSource(String source) {
        this.source = source;
    }

    private boolean isDocumentMode() {
        return documentMode;
    }

    private void setDocumentMode(boolean documentMode) {
        this.documentMode = documentMode;
    }

    private Document getDocument() {
        return document;
    }

    private void setDocument(Document document) {
        this.document = document;
    }

}
