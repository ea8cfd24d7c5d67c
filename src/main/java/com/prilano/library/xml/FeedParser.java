package com.prilano.library.xml;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FeedParser must be subclassed and will use its abstract callback methods to
 * return each {@link org.w3c.dom.Node} matching the xpathExpression. The parsing
 * occurs synchronously, (not asynchronously), so the calling thread will not return
 * until computations complete.
 * 
 * @see {@link org.w3c.dom.Node}
 */
public abstract class FeedParser {
	/**
	 * 
	 * @param inputStream
	 *            InputStream is used to parse the Document
	 * @param xpathExpression
	 *            String containing desired expression to parse nodes
	 *            <p>
	 *            Ex: "/RESULTS/RESULT" or "/RESULTS/RESULT[2]" or "RESULT"
	 * @param xpathExpressions
	 *            String is the key in AbstractMap for each entry <p>
	 *            It should represent the name of the node/content to parse. <p>
	 *            ex: "/RESULTS/RESULT/VALUE" or
	 *            "//RESULTS/RESULT/SHORT/MODEL_NUMBER"
	 * @param enableNamespaceAware
	 *            boolean true or false to enable Namespace support
	 * @throws IllegalArgumentException
	 */
	public FeedParser(final InputStream inputStream,
			final String xpathExpression,
			final Map<String, QName> xpathExpressions,
			final boolean enableNamespaceAware)
			throws IllegalArgumentException {
		// Every argument is checked before any parsing, so a bad argument throws and no callback
		// runs.
		if (null == inputStream) {
			throw new IllegalArgumentException(
					"FeedParser constructor :: 'inputStream' cannot be null");
		}
		if (TextUtils.isEmpty(xpathExpression)) {
			throw new IllegalArgumentException(
					"FeedParser constructor :: 'itemXpathExpression' cannot be null or empty");
		}
		// At least one per-item expression is required. Each key is evaluated against every
		// matched node, and its QName picks the result type.
		if (null == xpathExpressions || xpathExpressions.size() == 0) {
			throw new IllegalArgumentException(
					"FeedParser constructor :: 'xpathExpressions' cannot be null or empty");
		}
		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// This decides how prefixed names in both kinds of expression match the document.
		documentBuilderFactory.setNamespaceAware(enableNamespaceAware);
		try {
			// These stop the parser from resolving external entities. If the implementation
			// rejects a feature, the exception is ignored and parsing continues with that
			// implementation's defaults.
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignore) {
			// feature not supported by this parser implementation
		}
		// All callbacks run inside this constructor, before any subclass field initializers or
		// constructor body have run.
		try {
			final Document document = documentBuilderFactory
					.newDocumentBuilder().parse(inputStream);
			final XPath xpath = XPathFactory.newInstance().newXPath();
			/**
			 * nodeList - retrieves and returns all nodes matching given
			 * xpathExpression
			 */
			final NodeList nodeList = (NodeList) xpath.evaluate(
					xpathExpression, document.getDocumentElement(),
					XPathConstants.NODESET);

			// When nothing matches, the method returns with no callback at all, not even
			// onComplete.
			if (null == nodeList || nodeList.getLength() <= 0) {
				return;
			}
			final int elementCount = nodeList.getLength();
			final List<Map<String, Map.Entry<QName, Object>>> elements = new LinkedList<Map<String, Map.Entry<QName, Object>>>();
			for (int zerobasedCount = 0; zerobasedCount < elementCount; zerobasedCount++) {
				/** node - gets current node from nodeList */
				final Node node = nodeList.item(zerobasedCount);
				// The loop relies on nodeList keeping its indices after a node is removed. If the
				// expression selects nodes without a parent, such as attributes, this throws, and
				// the parse ends through onError(Exception).
				node.getParentNode().removeChild(node);
				/** element - contains current node entry for xpathExpressions */
				final Map<String, Map.Entry<QName, Object>> element = new HashMap<String, Map.Entry<QName, Object>>(
						xpathExpressions.size());
				for (Map.Entry<String, QName> entry : xpathExpressions.entrySet()) {
					try {
						final Object object = xpath.evaluate(entry.getKey(),
								node, entry.getValue());
						element.put(
								entry.getKey(),
								new AbstractMap.SimpleEntry<QName, Object>(
										entry.getValue(), object));
					} catch (XPathExpressionException e) {
						// A failing expression is reported and left out of this item's map. The
						// remaining keys are still evaluated and onItem still fires.
						onError(entry.getKey(), node, xpath,
								zerobasedCount, elementCount, e);
					}
				}
				// The same map instance goes to onItem and into the list later passed to
				// onComplete.
				elements.add(element);
				onItem(xpathExpression, element, node, xpath,
						zerobasedCount, elementCount);
			}
			onComplete(xpathExpression, elements);
		} catch (Exception e) {
			// This also receives exceptions thrown from onItem or onComplete, which stops the
			// remaining items.
			onError(e);
		}
	}

	/**
	 * 
	 * @param xpathExpression
	 *            String containing desired expression
	 * @param elements
	 *            <p>
	 *            {@link List}&lt;{@link Map}&lt;{@link String}
	 *            ,{@link Map.Entry}&lt;{@link QName},{@link Object}&gt;
	 */
	public abstract void onComplete(
			final String xpathExpression,
			final List<Map<String, Map.Entry<QName, Object>>> elements);

	/**
	 * 
	 * @param xpathExpression
	 *            String containing desired expression
	 * @param element
	 *            <p>
	 *            {@link Map}&lt;{@link String}
	 *            ,{@link Map.Entry}&lt;{@link QName},{@link Object}&gt;
	 * @param node
	 *            {@link Node}
	 * @param xpath
	 *            {@link XPath}
	 * @param current
	 *            int
	 * @param total
	 *            int
	 */
	public abstract void onItem(
			final String xpathExpression,
			final Map<String, Map.Entry<QName, Object>> element, final Node node,
			final XPath xpath, final int current, final int total);

	/**
	 * 
	 * @param exception
	 *            {@link Exception}
	 */
	public abstract void onError(Exception exception);

	/**
	 * 
	 * @param xpathExpression
	 *            String containing desired expression
	 * @param node
	 *            {@link Node}
	 * @param xpath
	 *            {@link XPath}
	 * @param current
	 *            int
	 * @param total
	 *            int
	 * @param exception
	 *            {@link Exception}
	 */
	public abstract void onError(String xpathExpression, Node node,
			XPath xpath, int current, int total, Exception exception);
}
