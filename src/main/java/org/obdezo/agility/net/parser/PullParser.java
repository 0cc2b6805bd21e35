/*
 * Drives an XmlPullParser over a response and hands every event to the subclass. Each of the three
 * parse entry points sets the parser's input, reading the stream and the bytes as UTF-8. It then
 * runs one loop that calls onParse with the current tag name, event type and parser until
 * END_DOCUMENT. The subclass builds its result inside onParse and returns it from getResult.
 */
package org.obdezo.agility.net.parser;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * @param <T> 解析的目标数据类型
 */
public abstract class PullParser<T> implements IResponseParser<T> {
    /**
     * One parser per instance, reused by every parse call.
     */
    private final XmlPullParser mParser = Xml.newPullParser();

    protected PullParser() {
    }

    @Override
    public final void parse(InputStream inputStream) throws Exception {
        mParser.setInput(inputStream, "UTF-8");
        parse();
    }

    @Override
    public final void parse(String responseStr) throws Exception {
        mParser.setInput(new StringReader(responseStr));
        parse();
    }

    @Override
    public final void parse(byte[] responseByteArray) throws Exception {
        mParser.setInput(new StringReader(new String(responseByteArray, "UTF-8")));
        parse();
    }

    /**
     * Copies every attribute of the current element into container; a repeated name overwrites the
     * earlier value.
     */
    protected final void saveAttribute2Map(Map<String, String> container, XmlPullParser element) {
        int size = element.getAttributeCount();
        for (int i = 0; i < size; i++) {
            container.put(element.getAttributeName(i), element.getAttributeValue(i));
        }
    }

    private void parse() throws Exception {
        int event = mParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for events without a tag, such as text, so onParse can receive a
            // null tag.
            String tag = mParser.getName();
            onParse(tag, event, mParser);
            event = mParser.next();
        }
    }

    /**
     * 对每一条数据进行解析，由子类实现
     *
     * @param tag  当前解析的元素标签
     * @param type 当前解析的元素类型
     * @param node 当前解析的ValueElement
     * @throws Exception 由解析过程抛出的异常
     */
    protected abstract void onParse(String tag, int type, XmlPullParser node) throws Exception;
}
