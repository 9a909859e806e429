/*
 * Static helpers for app data: reading a raw resource into a string, deleting and writing files,
 * writing and parsing XML DOM documents, checking a file's MD5 against an expected value, and
 * making a grayscale copy of a bitmap. The methods share no state and need no call order. Several
 * catch their I/O or XML errors, log them through LogUtil and return null or nothing, while
 * createDocument passes parse errors on to its caller.
 */
package com.core.engine.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.andengine.util.StreamUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ResourceUtil {

	public static String readRawTextResource(final Context pContext, final String res) {
		String result = null;
		final Resources resource = pContext.getResources();
		// The resource is found by name in the app's raw folder; getIdentifier returns 0 when no
		// resource has that name.
		final int id = resource.getIdentifier(res, "raw", pContext.getPackageName());
		LogUtil.d(ResourceUtil.class, MessageFormat.format("Resource: {0}, ID: {1}", res, id));
		final InputStream is = resource.openRawResource(id);
		try {
			// The buffer is sized from available() and filled by one read; on IOException the
			// method returns null.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// Bytes are decoded with the platform's default charset.
			result = new String(buffer);
		} catch (IOException e) {
			LogUtil.e(ResourceUtil.class, MessageFormat.format("Error extracting resource {0}", res), e);
		} finally {
			// Closing in finally runs on both the success and the error path.
			StreamUtils.close(is);
		}
		return result;
	}

	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			// Children go first because File.delete only removes an empty directory.
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static void createTextFile(String path, String fileName, String content) {
		final File dir = new File(path);
		// The result of mkdirs is not checked; if the folder cannot be made, opening the stream
		// below throws FileNotFoundException, which is logged.
		dir.mkdirs();
		// The path is the folder, a separator and the name, so "/data/x" and "a.txt" give
		// "/data/x/a.txt".
		final File file = new File(MessageFormat.format("{0}{1}{2}", dir, File.separator, fileName));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
		} catch (FileNotFoundException e) {
			LogUtil.e(ResourceUtil.class, MessageFormat.format("Cannot write to file {0}", file.getAbsolutePath()), e);
		} catch (IOException e) {
			LogUtil.e(ResourceUtil.class, MessageFormat.format("Cannot write to file {0}", file.getAbsolutePath()), e);
		} finally {
			StreamUtils.close(fos);
		}
	}

	public static void writeXmlFile(Document doc, String filename) {
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource(doc);
			// Prepare the output file
			File file = new File(filename);
			Result result = new StreamResult(file);
			// Write the DOM document to the file
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			LogUtil.e(ResourceUtil.class, e);
		} catch (TransformerException e) {
			LogUtil.e(ResourceUtil.class, e);
		}
	}

	public static Document createDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// External entities are switched off; a parser without these features keeps its
			// defaults and parsing still goes on.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(in);
	}

	public static boolean verifyFile(String localPath, String originalMD5) {
		String destCsum = StringUtil.md5fromFile(localPath);
		LogUtil.d(ResourceUtil.class, MessageFormat.format("Downloaded file md5: {0} (passed) - {1} (calculated)", originalMD5, destCsum));
		// The match is exact and case-sensitive, so an upper-case hash never equals a lower-case
		// one.
		return destCsum.equals(originalMD5);
	}

	public static Bitmap grayBitmap(Bitmap bitmap) {

		// The copy has the source's size and config; the source bitmap is not changed.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int color = bitmap.getPixel(x, y);
				int A = Color.alpha(color);
				// The weights sum to 1, so pure red (255,0,0) gives 76.5, cast to 76, and alpha is
				// kept.
				float r = Color.red(color) * 0.3F;
				float g = Color.green(color) * 0.59F;
				float b = Color.blue(color) * 0.11F;
				int gray_scale = (int) (r + g + b);
				color = Color.argb(A, gray_scale, gray_scale, gray_scale);
				result.setPixel(x, y, color);
			}
		}
		return result;
	}
}
