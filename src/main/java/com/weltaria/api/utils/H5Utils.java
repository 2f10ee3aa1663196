/*
 * Turns ad markup into a full HTML page. Input with neither the doctype nor an "<html>" tag is
 * wrapped in a page with a fixed, non-zoomable viewport, and any result still lacking the doctype
 * gets it prepended. For example, "<img>" becomes the whole template with "<img>" in its body.
 */
package com.weltaria.api.utils;

public class H5Utils
{
    private static String jsOrHtmlFragment = "<!DOCTYPE html><html><head><title></title><meta name=\"viewport\" content=\"user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body>%s</body></html>";
	private static String DOCTYPE = "<!DOCTYPE html>";
	public static String getHtmlData(String htmlData)
	{
		if (isJsOrHtmlFragment(htmlData))
		{
			htmlData = String.format(jsOrHtmlFragment, htmlData);
		}
		
		if (!htmlData.contains(DOCTYPE)) 
		{
			htmlData = DOCTYPE + htmlData;
		}
		
		return htmlData;
	}
	
	private static boolean isJsOrHtmlFragment(String htmlFragment)
	{
		return !htmlFragment.contains(DOCTYPE) && !htmlFragment.contains("<html>");
	}
}
