package com.prilano.library.xml;

import android.text.TextUtils;

import com.prilano.library.util.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XmlParser must be subclassed and will use the Android
 * implementation of {@link XmlPullParser} during parsing.
 * 
 * @see {@link XmlPullParser}
 */
public abstract class XmlParser {

	/** private member variables */
	private boolean isRunning;
	private volatile boolean isCancelled;
	private XmlPullParser xmlPullParser = null;
	private final boolean ignoreNamespaces;
	private final InputStream stream;

	/**
	 * 
	 * @param stream
	 *            InputStream
	 * @param enableNamespace
	 *            boolean
	 * @throws NullPointerException
	 */
	public XmlParser(final InputStream stream, final boolean enableNamespace)
			throws NullPointerException {
		this.stream = stream;
		// The value passed here goes straight to setNamespaceAware in parse(), so true turns
		// namespace processing on.
		this.ignoreNamespaces = enableNamespace;
	}

	/**
	 * 
	 * @param xml
	 *            String
	 * @param encoding
	 *            Charset
	 * @param enableNamespace
	 *            boolean
	 * @throws NullPointerException
	 */
	public XmlParser(final String xml, final Charset encoding,
			final boolean enableNamespace) throws NullPointerException {
		this.stream = Strings.toInputStream(xml, encoding);
		this.ignoreNamespaces = enableNamespace;
	}

	/**
	 * This enables the cancel operation on the next cycle in the loop
	 */
	public void cancel() {
		// This is only checked between events, so it takes effect after the current callback
		// returns. Calling it before parse() has no effect, because parse() resets the flag.
		isCancelled = true;
	}

	/**
	 * Whether this is actively running
	 * 
	 * @return boolean
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * When this method is in process, this will <b>BLOCK</b> the calling thread
	 * until the process finishes. To call this method asynchronously, wrap the
	 * entire object instance inside an AsyncTask implementation.
	 * 
	 * @return {@link XmlParser} instance handle
	 */
	public XmlParser parse() {
		try {

			final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
					.newInstance();
			xmlPullParserFactory.setNamespaceAware(ignoreNamespaces);
			xmlPullParser = xmlPullParserFactory.newPullParser();
			// With a null encoding, the parser works out the encoding from the document itself.
			xmlPullParser.setInput(stream, null);

			int eventType = -1;
			String name = null;
			// The open elements, innermost first, so text after a child's close goes to its parent.
			final java.util.ArrayDeque<String> openTags = new java.util.ArrayDeque<>();
			int depth = -1;

			isRunning = true;
			isCancelled = false;

			/** run loop */
			while ((eventType = xmlPullParser.getEventType()) != XmlPullParser.END_DOCUMENT
					&& !isCancelled) {
				name = xmlPullParser.getName();
				depth = xmlPullParser.getDepth();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (!TextUtils.isEmpty(name)) {
						onOpenTag(name, depth);
						int attrCount = xmlPullParser.getAttributeCount();
						if (attrCount > 0) {
							for (int counter = 0; counter < attrCount; counter++) {
								if (!TextUtils.isEmpty(xmlPullParser
										.getAttributeName(counter))) {
									// Double quotes are removed from every attribute value, so a
									// value of a"b" is reported as ab.
									onAttribute(
											name,
											depth,
											xmlPullParser
													.getAttributeName(counter),
											xmlPullParser.getAttributeValue(
													counter).replaceAll("\"",
													""));
								}
							}
						}
						// In <A><B>x</B>y</A>, the text "y" is reported under A.
						openTags.push(name);
					}
					break;

				case XmlPullParser.END_TAG:
					if (!TextUtils.isEmpty(name)) {
						onCloseTag(name, depth);
						openTags.poll();
					}
					break;

				case XmlPullParser.TEXT:
					final String lastTag = openTags.peek();
					if (!TextUtils.isEmpty(lastTag)) {
						// Whitespace-only text, such as indentation between tags, is dropped.
						String text = xmlPullParser.getText().trim();
						if (!TextUtils.isEmpty(text)) {
							onText(lastTag, depth, text);
						}
					}
					break;
				}

				xmlPullParser.next();
			}

			// This point is also reached after cancel(), so onComplete fires for a cancelled parse
			// too. On an exception it does not fire.
			isRunning = false;
			isCancelled = false;
			onComplete();

		} catch (XmlPullParserException e) {
			onError(e);
		} catch (IOException e) {
			onError(e);
		} finally {
			// A failed parse is not running either.
			isRunning = false;
			try {
				// The stream is closed on every path, including one the caller supplied. A second
				// parse() therefore reads from a closed stream.
				stream.close();
			} catch (Exception ignore) {}
		}

		return this;
	}

	/**
	 * This method sets several of the member objects to their null/default
	 * values.
	 */
	public void destroy() {
		isCancelled = true;
		xmlPullParser = null;
		isRunning = false;
	}

	/**
	 * Called when the open tag value has been set
	 * 
	 * @param tagName
	 *            String current tag name
	 * @param tagDepth
	 *            int current tag depth value
	 */
	public abstract void onOpenTag(final String tagName, final int tagDepth);

	/**
	 * Called when the close tag value has been set
	 * 
	 * @param tagName
	 *            String tag name
	 * @param tagDepth
	 *            int tag depth value
	 */
	public abstract void onCloseTag(final String tagName, final int tagDepth);

	/**
	 * Called when the attribute value has been set
	 * 
	 * @param tagName
	 *            String containing name of current open tag {@code <name> }
	 *            {@code <name attribute="value"} {@code ...> }
	 * @param tagDepth
	 *            int containing depth level of current {@code <tag} from root
	 *            level
	 * @param key
	 *            String containing name of current attribute parsed,
	 *            <p>
	 *            ex: {@code <MODEL number="1234" >} Key value: 'number'
	 * @param value
	 *            String containing value of the current attribute parsed,
	 *            <p>
	 *            ex: {@code <MODEL number="12345" >} attribute value: '12345'
	 */
	public abstract void onAttribute(final String tagName,
			final int tagDepth, final String key, final String value);

	/**
	 * 
	 * @param tagName
	 *            String containing name of current open tag {@code <name> }
	 *            {@code <name attribute="value"} {@code ...> }
	 * @param tagDepth
	 *            int containing depth level of current {@code <tag} from root
	 *            level
	 * @param text
	 *            String containing the value parsed.
	 *            <p>
	 *            ex: {@code <MODEL>}Model Value{@code </MODEL} parsed value:
	 *            'Model Value'
	 */
	public abstract void onText(final String tagName, final int tagDepth,
			final String text);

	/**
	 * Called when there was any error
	 * 
	 * @param e
	 *            Exception instance handle
	 */
	public abstract void onError(final Exception e);

	/**
	 * Called when the {@link XmlParser} has finished processing entire document
	 * and no further callbacks will be generated
	 */
	public abstract void onComplete();

}
