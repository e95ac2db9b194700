/*
 * Dialplan plist parser that supplies "/v2/" as its API version to the base parser.
 */
package com.dortevik.android.asl.utils;

import java.io.InputStream;

public class DialplanPListParser extends AbsDialplanPListParser
{
	public DialplanPListParser(InputStream input)
	{
		super(input);
	}

	@Override
	String getApiVersion()
	{
		return "/v2/";
	}
}
