/*
 * Parses a response given as stream, string or bytes, then exposes the typed result through
 * getResult.
 */
package org.obdezo.agility.net.parser;

import java.io.InputStream;

/**
 * 解析器接口
 * 
 * @param <T>
 */
public interface IResponseParser<T> {
	/** 解析流数据 */
	void parse(InputStream inputStream) throws Exception;

	void parse(String responseStr) throws Exception;

	void parse(byte[] responseByteArray) throws Exception;

	/** 得出解析结果 */
	T getResult();
}
