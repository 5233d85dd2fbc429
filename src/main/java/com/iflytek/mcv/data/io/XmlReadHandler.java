/*
 * A SAX handler that adds nothing, so every callback keeps DefaultHandler's behaviour.
 */
package com.iflytek.mcv.data.io;

import org.xml.sax.helpers.DefaultHandler;

public class XmlReadHandler extends DefaultHandler {
}
