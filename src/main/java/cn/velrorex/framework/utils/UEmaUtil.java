/*
 * Two stateless static helpers that inspect the app's own package. readConfigXml opens the
 * developer config asset, parses it with DOM and returns the attributes of its first channel
 * element. needToActivite opens the installed APK as a zip and reports whether it contains a
 * META-INF/activate entry.
 */
package cn.velrorex.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

public class UEmaUtil {
	private static final String TAG = "UEmaUtil";

	/**
	 * Returns null instead of throwing when the asset can't be opened or parsed, so callers must
	 * check for null before reading attributes.
	 */
	public static NamedNodeMap readConfigXml(Context context) {
		NamedNodeMap namedNodeMap = null;
		// 读取XML
		try (InputStream inputStream = context.getAssets().open(
					PropertyField.FILE_NAME_CONFIG)) {
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			Document document = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				LOG.d(TAG, "readConfigXml factory创建失败");
				e.printStackTrace();
			}
			try {
				document = builder.parse(inputStream);
				Element root = document.getDocumentElement();
				// Only the first channel element is used; any later ones are ignored.
				Element e = (Element) root.getElementsByTagName("channel")
						.item(0);
				namedNodeMap = e.getAttributes();

			} catch (SAXException e) {
				LOG.e(TAG, "解析developerInfo.xml失败", e);
			}
		} catch (IOException e) {
			LOG.e(TAG, "读取developerInfo出错！！！", e);
		}
		return namedNodeMap;
	}

	/**
	 * 判断SDK是否需要激活
	 * 
	 * @param context
	 * @return true--> 需要激活 ；false-->不需要激活
	 */
	public static boolean needToActivite(Context context) {
		// sourceDir is the path of the installed APK, which is a zip archive, so its entries can
		// be listed directly.
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				if (entry.getName().equals("META-INF/activate")) {
					// Only the entry's presence matters, never its content. Returning inside try
					// still runs finally, so the zip is closed on this path too.
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An APK that can't be opened is treated as not needing activation.
		return false;
	}
}
