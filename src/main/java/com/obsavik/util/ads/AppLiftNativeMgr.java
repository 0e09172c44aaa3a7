package com.obsavik.util.ads;

import com.obsavik.util.HLLog;
import com.obsavik.util.NativeMain;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an AppLift native ad reply. The format is plain XML, the same for StartApp:
 * <ads><ad><title/><description/><impression/><click/><image/></ad>...</ads>
 * (text of each element: title, description, impression URL, click URL, image URL).
 * Each ad goes to the engine with its index in reply order; a missing element gives null.
 */
public class AppLiftNativeMgr {
	public static void OnReceiveAdResponse(String szXMLContent) {
		ParseAds(NativeMain.APPLIFT, szXMLContent);
	}
	
	/**
	 * The whole reply is parsed before the first ad is handed on, so a reply that doesn't parse
	 * hands nothing on.
	 */
	static void ParseAds(int nNetworkID, String szXMLContent) {
		NodeList cAds;
		try {
			cAds = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(szXMLContent)))
					.getElementsByTagName("ad");
		} catch (Exception e) {
			HLLog.Log("Ad reply not parsed:" + e.getMessage());
			return;
		}
		
		for (int nIndex = 0; cAds.getLength() > nIndex; ++nIndex) {
			Element cAd = (Element)cAds.item(nIndex);
			NativeMain.OnReceiveNativeAd(nNetworkID, nIndex, GetText(cAd, "title"), GetText(cAd, "description"),
					GetText(cAd, "impression"), GetText(cAd, "click"), GetText(cAd, "image"));
		}
	}
	
	private static String GetText(Element cAd, String szName) {
		NodeList cNodes = cAd.getElementsByTagName(szName);
		return (0 < cNodes.getLength()) ? cNodes.item(0).getTextContent() : null;
	}
}
